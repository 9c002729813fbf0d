/*
 * Connection, service, bonding and error events of one GATT link; since they arrive off the main
 * thread, implementers must post any UI work to it.
 */
package com.ixrerex.ble.ble.listener;

import java.util.UUID;

/**
 * GATT connection events from BleManagerImpl (called on a binder thread).
 */
public interface BleListener {

    public void onDeviceConnected();

    public void onDeviceDisconnected();

    public void onLinklossOccur();

    public void onServicesDiscovered(boolean optionalServicesFound);

    public void onDescriptorWrite(UUID descriptorUuid);

    public void onBondingRequired();

    public void onBonded();

    public void onError(String message, int errorCode);

    public void onDeviceNotSupported();
}
