package com.fentalix.losnumerosquedanlossuenos;

import android.content.Context;

/**
 * A server answer of the form "WORD|message" or "OK|record|record...". The parse is Transporte's:
 * getResp gives the first word and getMsg the text after the first "|".
 */
public class ServerResponses extends Transporte {
    private final String respComp;
    private final Context cxt;

    public ServerResponses(String respComp, Context cxt) {
        this.respComp = respComp;
        this.cxt = cxt;
        setResponse(respComp);
    }

    /**
     * The whole answer, status record included.
     */
    String getRespComp() {
        return respComp;
    }

    /**
     * Title for the dialog that shows getMsg.
     */
    String getSmsResp() {
        return cxt.getString(R.string.app_name);
    }
}
