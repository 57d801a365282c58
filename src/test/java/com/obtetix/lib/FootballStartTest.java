/*
 * Starts the game activity through Robolectric and checks what its start leaves behind: the GL
 * view and web container in the content frame, and the identity values that PlatformFunc reports
 * afterwards. The Wi-Fi MAC is faked on the shadow WifiManager before the activity starts. The
 * device UUID must keep its value when the activity starts a second time. A second test sets
 * ANDROID_ID before starting and expects the UUID to be derived from it.
 */
package com.obtetix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obtetix.pocketfootball.football;

/**
 * Robolectric starts the game activity, which shows the engine's GL view with the web
 * container above it and initialises PlatformFunc with the device's identity.
 */
@RunWith(RobolectricTestRunner.class)
public class FootballStartTest {

	/**
	 * setup() drives the activity through create, start and resume, so football.onCreate runs
	 * PlatformFunc.init before the caller reads anything.
	 */
	private football start() {
		return Robolectric.buildActivity(football.class).setup().get();
	}

	@Test
	public void startShowsTheGameAndReadsTheDeviceIdentity() {
		// The MAC is set on the Wi-Fi shadow before start(), so it is in place whenever
		// PlatformFunc reads it.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
		shadowOf(wifi).setConnectionInfo(info);

		football game = start();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Child 0 must be the engine's GL view and child 1 the web container laid over it.
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		ViewGroup.LayoutParams web = ((FrameLayout) content.getChildAt(1)).getLayoutParams();
		assertEquals(800, web.width);
		assertEquals(640, web.height);

		assertEquals("12:34:56:78:9a:bc", PlatformFunc.getMacAddress());
		String uuid = PlatformFunc.getDeviceUUID();
		// Parsing the string and printing it again gives back the same string only when the UUID
		// is in canonical lowercase form.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		// A second start re-runs init, and the id must not change, so it has to be kept between
		// inits rather than drawn afresh.
		start();
		assertEquals(uuid, PlatformFunc.getDeviceUUID());
	}

	@Test
	public void deviceUUIDComesFromAndroidIdWhereThereIsOne() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c01d3e5b7a8");
		start();
		// nameUUIDFromBytes gives the MD5-based (version 3) UUID of the UTF-8 bytes of the id, so
		// the same ANDROID_ID always maps to the same UUID.
		assertEquals(UUID.nameUUIDFromBytes("4f2a9c01d3e5b7a8".getBytes(StandardCharsets.UTF_8)).toString(), PlatformFunc.getDeviceUUID());
	}
}
