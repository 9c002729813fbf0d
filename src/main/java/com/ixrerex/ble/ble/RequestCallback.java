package com.ixrerex.ble.ble;

import no.nordicsemi.android.nrftoolbox.dfu.ProgressListener;

/**
 * Answer to one device request; may be called off the main thread.
 */
public interface RequestCallback extends ProgressListener {

    /**
     * A read gives a JSONObject, a command gives the device's reply packet.
     */
    public void onSuccess(Object response);

    /**
     * -1002: the device did not answer in time.
     */
    public void onFail(int responseCode);
}
