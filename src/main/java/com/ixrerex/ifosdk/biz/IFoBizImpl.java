/*
 * Turns each device request into an entry on BleWriteCharacteristicManager's queue, tagged with
 * the characteristic that identifies its answer; InterceptorManager later matches the answer and
 * calls the given callback. A firmware update chains steps: the HTTP download reports progress,
 * the saved file is read back and split into packets by Protocol, and sendFirmware sends them.
 * Each packet is queued from the success callback of the one before, so only one firmware packet
 * waits at a time. Progress goes both to the caller and to ProgressListenerManager.
 */
package com.ixrerex.ifosdk.biz;

import android.app.Activity;

import com.belbedor.fiiwatch.http.HttpReqCallback;
import com.belbedor.fiiwatch.http.HttpRequest;
import com.belbedor.fiiwatch.http.HttpRequestImpl;
import com.ixrerex.ble.ble.BleManagerImpl;
import com.ixrerex.ble.ble.BleWriteCharacteristicManager;
import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ble.log.LogUtil;
import com.ixrerex.ifosdk.packages.Protocol;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import no.nordicsemi.android.nrftoolbox.dfu.ProgressListener;
import no.nordicsemi.android.nrftoolbox.dfu.ProgressListenerManager;

/**
 * Device requests through the write queue of BleWriteCharacteristicManager.
 */
public class IFoBizImpl implements IFoBiz {

    /**
     * Name passed to the download and read back by readFirmware from LogUtil.GetPath("file").
     */
    private static final String FIRMWARE_FILE_NAME = "j1.hex";

    /**
     * Eager singleton, created when the class loads.
     */
    private static IFoBizImpl instance = new IFoBizImpl();
    // loaded here, so its Handler binds to the main looper
    private BleWriteCharacteristicManager writeManager = BleWriteCharacteristicManager.getInstance();

    private IFoBizImpl() {
    }

    public static IFoBizImpl getInstance() {
        return instance;
    }

    @Override
    public void getBattery(RequestCallback callback) {
        // a read: the packet is not sent, but the queue needs one
        writeManager.addQueue(new byte[0], BleManagerImpl.BATTERY_LEVEL_CHARACTERISTIC, callback);
    }

    @Override
    public void getDeviceVersion(RequestCallback callback) {
        // The answer is matched on the model number characteristic, and InterceptorManager returns
        // its string as "version".
        writeManager.addQueue(new byte[0], BleManagerImpl.BLE_UUID_MODEL_NUMBER_STRING_CHAR, callback);
    }

    @Override
    public void setTemperatureType(Protocol.TemperatureType type, RequestCallback callback) {
        // Commands go to RX; InterceptorManager accepts a TX notification whose first byte equals
        // this packet's first byte.
        writeManager.addQueue(Protocol.temperatureType(type), BleManagerImpl.RX_CHAR_UUID, callback);
    }

    @Override
    public void firmwareUpdate(final Activity activity, String url, final RequestCallback callback) {
        HttpRequestImpl.getInstance().downFile(FIRMWARE_FILE_NAME, url, new HttpReqCallback() {

            @Override
            public void onProgress(int totalSize, int progressSize) {
                // Download progress as bytes done out of the total, forwarded to both listeners.
                progressChange(callback, progressSize, totalSize, ProgressListener.PROGRESS_TYPE_DOWN_FILE);
            }

            @Override
            public void onResponse(Object response) {
                // Any other response, or a failed read, leaves image null.
                final byte[] image = HttpRequest.EVENT_DOWN_FILE_SUCCESS.equals(response) ? readFirmware() : null;
                if (image == null) {
                    // Reports the download error code, not one from the device.
                    callback.onFail(HttpRequest.EVENT_DOWN_FILE_ERROR);
                    return;
                }
                // the transfer runs on the main thread, like the other requests
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reports -1 of 100 before the first packet, ahead of any real percent.
                        progressChange(callback, -1, 100, ProgressListener.PROGRESS_TYPE_FIRMWARE_UPDATE);
                        sendFirmware(Protocol.firmware(image), 0, callback);
                    }
                });
            }
        });
    }

    private byte[] readFirmware() {
        File file = new File(LogUtil.GetPath("file"), FIRMWARE_FILE_NAME);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // The buffer is sized to the whole file; readFully throws if the file ends early,
            // which gives null.
            byte[] image = new byte[(int) file.length()];
            in.readFully(image);
            return image;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sends packet index once the device has taken the one before.
     */
    private void sendFirmware(final List<byte[]> packets, final int index, final RequestCallback callback) {
        // The next packet is queued from this callback, so each call returns at once.
        writeManager.addQueue(packets.get(index), BleManagerImpl.RX_CHAR_UUID, new RequestCallback() {

            @Override
            public void progressChange(int read, int count, int type) {
            }

            @Override
            public void onSuccess(Object response) {
                // The status in the reply decides whether to go on; a bad status stops the
                // transfer and is passed on as the failure code.
                int status = Protocol.status((byte[]) response);
                if (status != Protocol.STATUS_OK) {
                    callback.onFail(status);
                    return;
                }
                // A percent is reported only when its integer value changes; e.g. with 300
                // packets, index 1 gives 2*100/300 = 0 against 0, so there is no report, while
                // index 2 gives 1 against 0, which is reported.
                int percent = (index + 1) * 100 / packets.size();
                if (percent != index * 100 / packets.size())
                    IFoBizImpl.this.progressChange(callback, percent, 100, ProgressListener.PROGRESS_TYPE_FIRMWARE_UPDATE);
                // After the last packet, the caller gets the final reply as the result.
                if (index + 1 < packets.size())
                    sendFirmware(packets, index + 1, callback);
                else
                    callback.onSuccess(response);
            }

            @Override
            public void onFail(int responseCode) {
                // A timeout or other failure of any packet ends the whole update.
                callback.onFail(responseCode);
            }
        });
    }

    private void progressChange(RequestCallback callback, int read, int count, int type) {
        // The caller is notified first, then the shared manager.
        callback.progressChange(read, count, type);
        ProgressListenerManager.getInstance().progressChange(read, count, type);
    }
}
