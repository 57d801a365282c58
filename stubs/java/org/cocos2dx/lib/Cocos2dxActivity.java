package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here). It loads the
 * native stand-in, shows an empty focusable GL view as its content, and runs GL-thread work on
 * one thread of its own that stands for the GL thread.
 */
public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	static {
		System.loadLibrary("cocos2dcpp");
	}

	protected GLSurfaceView mGLSurfaceView;

	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new GLSurfaceView(this);
		mGLSurfaceView.setFocusableInTouchMode(true);
		setContentView(mGLSurfaceView);
	}

	@Override
	public void runOnGLThread(Runnable pRunnable) {
		mGLThread.execute(pRunnable);
	}
}
