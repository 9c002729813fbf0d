package com.ixrerex.jone.callback;

import org.json.JSONObject;

/**
 * Result of a server request, called on the thread that ran it
 */
public interface RequestCallback {

    /** the whole answer of the server, its code "OK" */
    void onSuccess(JSONObject result);

    /** 50001 no connection, 50000 any other failure, else the operation's own fail code */
    void onFail(int errorCode);
}
