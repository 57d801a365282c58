package com.obtetix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives a UUID that stays the same for the device: a name-based UUID of ANDROID_ID where the device
 * has one, else a random UUID kept in the app's preferences, so later calls and launches return it
 * again.
 */
public class DeviceUUIDFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_uuid";
	
	private Context mContext;
	
	public DeviceUUIDFactory(Context context) {
		mContext = context;
	}
	
	public UUID getDeviceUUID() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId != null && androidId.length() > 0) {
			return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
		}
		
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if(id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		return UUID.fromString(id);
	}
}
