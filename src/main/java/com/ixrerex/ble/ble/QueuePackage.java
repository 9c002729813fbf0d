/*
 * Holds one request for the write queue: the packets to send, the characteristic UUID against
 * which InterceptorManager matches its answer, and the callback that receives it. getPackages
 * returns the list itself, so changes made through it reach this object.
 */
package com.ixrerex.ble.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One queued request: its packets, the characteristic they go to and the callback.
 */
public class QueuePackage {

    private List<byte[]> packages = new ArrayList<byte[]>();
    private UUID characteristicUuid;
    private RequestCallback myRequestCallback;

    public QueuePackage(RequestCallback myRequestCallback) {
        this.myRequestCallback = myRequestCallback;
    }

    public void addPackage(byte[] packet) {
        packages.add(packet);
    }

    public void clearAllPackage() {
        packages.clear();
    }

    public List<byte[]> getPackages() {
        return packages;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setCharacteristicUuid(UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    public RequestCallback getMyRequestCallback() {
        return myRequestCallback;
    }
}
