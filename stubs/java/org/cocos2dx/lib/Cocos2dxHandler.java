package org.cocos2dx.lib;

import android.os.Handler;

/**
 * Stand-in for the Cocos2d-x engine's UI handler (the engine is not rebuilt here): its two message
 * codes, and a Handler on the activity's main looper that does nothing with them.
 */
public class Cocos2dxHandler extends Handler {
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		super(activity.getMainLooper());
	}
}
