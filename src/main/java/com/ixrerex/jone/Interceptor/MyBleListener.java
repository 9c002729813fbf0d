/*
 * Declares the three BLE events that InterceptorManager forwards to listeners.
 */
package com.ixrerex.jone.Interceptor;

import java.util.UUID;

public interface MyBleListener {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onDescriptorWrite(UUID descriptorUuid);

}
