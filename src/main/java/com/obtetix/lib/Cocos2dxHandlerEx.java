/*
 * Shows alert dialogs with up to three buttons and reports the pressed button. Cocos2dxActivityEx
 * packs the texts and a tag into a DialogWithButtonsMessage and posts it with what set to
 * HANDLER_SHOW_DIALOG_WITH_BUTTONS. handleMessage builds the dialog for that message, forwards the
 * base class's dialog and edit box messages to Cocos2dxHandler, and drops every other message. A
 * click calls PlatformFunc.setDialogWithButtonsClickResult with the button's index and the tag.
 */
package com.obtetix.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;

public class Cocos2dxHandlerEx extends Cocos2dxHandler {
    
    public static final int HANDLER_SHOW_DIALOG_WITH_BUTTONS   = 3;

    /**
     * Weak, so queued messages do not keep the activity from being collected.
     */
    private WeakReference<Cocos2dxActivity> mActivity;

    public Cocos2dxHandlerEx(Cocos2dxActivity activity) {
        super(activity);
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case HANDLER_SHOW_DIALOG:
        case HANDLER_SHOW_EDITBOX_DIALOG: {
            super.handleMessage(msg);
            return;
        }
      
        case HANDLER_SHOW_DIALOG_WITH_BUTTONS: {
        	showDialogWithButtons(msg);
        	return;
        }  
        default:
            break;
        }
    }
    
    /**
     * Click results are 1 for positive, 2 for negative and 3 for neutral. The positive button is
     * always present and is labelled "OK" when its text is null or empty. For example, texts ("",
     * "No", null) give the buttons "OK" and "No" only. The dialog is not cancelable, so the back
     * key cannot close it without a click result.
     */
    private void showDialogWithButtons(Message msg) {

        final Cocos2dxActivity theActivity = mActivity.get();
        final DialogWithButtonsMessage dialogWithBtnsMsg = (DialogWithButtonsMessage)msg.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(theActivity);

        builder.setTitle(dialogWithBtnsMsg.title).setMessage(dialogWithBtnsMsg.message).setCancelable(false);

        String positiveBtnText;
        if(dialogWithBtnsMsg.positiveBtn != null && dialogWithBtnsMsg.positiveBtn.length() > 0) {
           positiveBtnText = dialogWithBtnsMsg.positiveBtn;
        } else {
           positiveBtnText = "OK";
        }
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	PlatformFunc.setDialogWithButtonsClickResult(1, dialogWithBtnsMsg.delegateTag);
            }
        });

        if(dialogWithBtnsMsg.negativeBtn != null && dialogWithBtnsMsg.negativeBtn.length() > 0) {
            builder.setNegativeButton(dialogWithBtnsMsg.negativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlatformFunc.setDialogWithButtonsClickResult(2, dialogWithBtnsMsg.delegateTag);
                }
            });
        }

        if(dialogWithBtnsMsg.neutralBtn != null && dialogWithBtnsMsg.neutralBtn.length() > 0) {
            builder.setNeutralButton(dialogWithBtnsMsg.neutralBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	PlatformFunc.setDialogWithButtonsClickResult(3, dialogWithBtnsMsg.delegateTag);
                }
            });
        }
        
        AlertDialog dlg = builder.create();
        // The search key is consumed so it does nothing while the dialog is up; returning false
        // leaves every other key to the dialog's normal handling.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH))
                {
                    return true; // pretend we've processed it
                }
                else
                    return false; // any other keys are still processed as normal
            }
        });


        dlg.show();
    }
    
    /**
     * Holder carried in Message.obj. delegateTag comes back unchanged with the click result, so
     * the receiving side can tell which request the answer belongs to.
     */
    public static class DialogWithButtonsMessage {
        public String title;
        public String message;
        public String positiveBtn;
        public String negativeBtn;
        public String neutralBtn;
        public int delegateTag;
    
        public DialogWithButtonsMessage(String title, String message, String positiveBtn, String negativeBtn, String neutralBtn, int delegateTag){
            this.title = title;
            this.message = message;
            this.positiveBtn = positiveBtn;
            this.negativeBtn = negativeBtn;
            this.neutralBtn = neutralBtn;
            this.delegateTag = delegateTag;
        }
    }
    
}
