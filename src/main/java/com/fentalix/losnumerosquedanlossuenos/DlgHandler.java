/*
 * Lets other threads update or close a dialog on the thread that owns this handler's Looper.
 * Message 0 dismisses the dialog, and message 1 shows the text in mensa. doMsg stores the text
 * first and then posts 1, so the text is read only when the message is handled.
 */
package com.fentalix.losnumerosquedanlossuenos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

class DlgHandler extends Handler {
    String mensa;
    Dialog dialog = null;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setMsg(String mensa) {
        this.mensa = mensa;
    }

    public void doMsg(String mensajeNew) {
        setMsg(mensajeNew);
        sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                // Values other than 0 and 1 are ignored, and a dialog that is not an AlertDialog
                // keeps its text.
                if (msg.what == 1) {
                    if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).setMessage(mensa);
                    }
                }
                break;
        }
    }
}
