/*
 * Forwards a subset of BLE callbacks to a list of registered MyBleListener objects, reached
 * through one shared instance. Connection, disconnection and descriptor-write events are passed to
 * each registered listener in list order, and the remaining callbacks do nothing. The list is a
 * CopyOnWriteArrayList, so a listener may be added or removed while a dispatch loop walks its own
 * snapshot. Registration keeps each listener in the list at most once, and adding one again moves
 * it instead of duplicating it.
 */
package com.ixrerex.jone.Interceptor;

import com.ixrerex.ble.ble.listener.BleListener;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorManager implements BleListener {

    /**
     * Created eagerly when the class loads. The constructor is still public, so a separately built
     * manager would have its own empty list.
     */
    private static InterceptorManager instance = new InterceptorManager();
    private List<MyBleListener> globalInterceptors = new CopyOnWriteArrayList<> ();

    public static InterceptorManager getInstance() {
        return instance;
    }

    public InterceptorManager() {

    }

    /**
     * The view is backed by the live list, so later registrations show through it, while any
     * attempt to change it throws UnsupportedOperationException.
     */
    public List<MyBleListener> getInterceptors() {
        return Collections.unmodifiableList(this.globalInterceptors);
    }

    public void addInterceptor(MyBleListener interceptor) {
        if(interceptor == null) {
            throw new NullPointerException("Parameter interceptor was null.");
        } else {
            // Removing an existing entry first moves a re-added listener to the end, so it is
            // still called only once per event.
            if(this.globalInterceptors.contains(interceptor)) {
                this.globalInterceptors.remove(interceptor);
            }

            this.globalInterceptors.add(interceptor);
        }
    }

    public void addInterceptor(int index, MyBleListener interceptor) {
        // An index equal to the size appends. The range is checked before the null check, so a bad
        // index with a null listener reports the index.
        if(index >= 0 && index <= this.globalInterceptors.size()) {
            if(interceptor == null) {
                throw new NullPointerException("Parameter interceptor was null.");
            } else {
                if(this.globalInterceptors.contains(interceptor)) {
                    int oldIndex = this.globalInterceptors.indexOf(interceptor);
                    // Removing the old entry shifts later items left by one, so the target index
                    // is reduced to match. Example: for [A,B,C] and addInterceptor(3, A), oldIndex
                    // 0 < 3 gives index 2, removal leaves [B,C], and insertion yields [B,C,A].
                    if(oldIndex < index) {
                        --index;
                    }

                    this.globalInterceptors.remove(interceptor);
                }

                this.globalInterceptors.add(index, interceptor);
            }
        } else {
            throw new IndexOutOfBoundsException("Index " + index + " invalid.");
        }
    }

    public boolean removeInterceptor(MyBleListener interceptor) {
        // Returns false when the listener was not registered.
        return this.globalInterceptors.remove(interceptor);
    }

    @Override
    public void onDeviceConnected() {
        if(!this.globalInterceptors.isEmpty()) {
            for(MyBleListener interceptor : this.globalInterceptors) {
                interceptor.onDeviceConnected();
            }
        }
    }

    @Override
    public void onLinklossOccur() {

    }

    @Override
    public void onServicesDiscovered(boolean optionalServicesFound) {

    }

    @Override
    public void onDeviceDisconnected() {
        if(!this.globalInterceptors.isEmpty()) {
            for(MyBleListener interceptor : this.globalInterceptors) {
                interceptor.onDeviceDisconnected();
            }
        }
    }

    @Override
    public void onBondingRequired() {

    }

    @Override
    public void onBonded() {

    }

    @Override
    public void onError(String message, int errorCode) {

    }

    @Override
    public void onDeviceNotSupported() {

    }

    @Override
    public void onDescriptorWrite(UUID descriptorUuid) {
        if(!this.globalInterceptors.isEmpty()) {
            for(MyBleListener interceptor : this.globalInterceptors) {
                interceptor.onDescriptorWrite(descriptorUuid);
            }
        }
    }
}
