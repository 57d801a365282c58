package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): only the listener
 * interface that the project's code extends.
 */
public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable pRunnable);
	}
}
