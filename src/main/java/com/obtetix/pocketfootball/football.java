package com.obtetix.pocketfootball;

import android.os.Bundle;

import com.obtetix.lib.Cocos2dxActivityEx;
import com.obtetix.lib.LocalNotificationReceiver;
import com.obtetix.lib.PlatformFunc;

/**
 * The game activity: the engine's surface with the library's overlays, and PlatformFunc ready for
 * native calls.
 */
public class football extends Cocos2dxActivityEx {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformFunc.init(this, this, LocalNotificationReceiver.class);
	}
}
