/*
 * Extends the cocos2d-x activity with a button dialog and a web view shown over the game, both
 * requested through the interface methods below. Dialog requests become messages queued to a
 * Cocos2dxHandlerEx, which builds the dialog when it handles them. Web view requests run on the UI
 * thread and reuse one FrameLayout, added in onCreate, as the container. m_webView holds the one
 * current web view, shared by showWebView and hideWebView.
 */
package com.obtetix.lib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dxActivityEx extends Cocos2dxActivity implements PlatformFunc.Cocos2dxHelperListenerEx  {
	
	private Cocos2dxHandlerEx mHandler;
	
	private FrameLayout m_webLayout;
	private WebView m_webView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHandler = new Cocos2dxHandlerEx(this);
        
        m_webLayout = new FrameLayout(this);
        // Starts at 800 by 640 pixels; showWebView later resizes and moves the container by
        // changing these same layout params.
        FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(800, 640);
        addContentView(m_webLayout, lytp);
    }
	
	 public void showDialogWithButtons(String pTitle, String pMessage, String pPositiveBtn, String pNegativeBtn, String pNeutralBtn, int delegateTag) {
         Message msg = mHandler.obtainMessage();
         msg.what = Cocos2dxHandlerEx.HANDLER_SHOW_DIALOG_WITH_BUTTONS;
         msg.obj = new Cocos2dxHandlerEx.DialogWithButtonsMessage(pTitle, pMessage, pPositiveBtn, pNegativeBtn, pNeutralBtn, delegateTag);
         mHandler.sendMessage(msg);
    }
	
	/**
	 * x and y become the container's left and top margins and w and h its size, all in pixels, so
	 * the page shows in that rectangle over the game.
	 */
	public void showWebView(final int x, final int y, final int w, final int h, final String url){
		runOnUiThread(new Runnable() {

            @SuppressLint("SetJavaScriptEnabled")
			@Override
            public void run() {				
				
				FrameLayout.LayoutParams lytp = (FrameLayout.LayoutParams) m_webLayout.getLayoutParams();
				lytp.width  = w;
				lytp.height = h;
				lytp.leftMargin = x;
				lytp.topMargin  = y;
				// A web view still shown from an earlier call is taken down before the new one.
				if(m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
				}
				m_webView = new WebView(Cocos2dxActivityEx.this);
				m_webView.getSettings().setJavaScriptEnabled(true); //可用JS 
				m_webView.loadUrl(url);
				m_webView.requestFocus();  			     
				m_webView.setWebViewClient(new WebViewClient() {
					// Returning true keeps every link inside this view: a URL containing "tel:" is
					// not loaded at all, and any other URL is loaded here.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if(url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						} 
						return true;
					}
				});
				m_webLayout.addView(m_webView);
            }
        });		
	}
	public void hideWebView(){
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	m_webLayout.removeView(m_webView);
            	m_webView.destroy();
            	// Gives focus back to the game surface inherited from Cocos2dxActivity, which the
            	// web view took with requestFocus in showWebView.
            	mGLSurfaceView.requestFocus();
            }
    	});
	}
}
