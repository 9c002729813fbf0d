/*
 * Fans each temperature reading out to a process-wide list of listeners: the one instance is
 * itself a TemperatureChangedListener, and onTemperatureChanged passes the value to every
 * registered interceptor in list order.
 */
package com.ixrerex.ifosdk.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every temperature reading on to the registered listeners.
 */
public class TemperatureInterceptorManager implements TemperatureChangedListener {

    private static TemperatureInterceptorManager instance = new TemperatureInterceptorManager();

    /**
     * Copy-on-write, so an interceptor may add or remove others during dispatch; the loop keeps
     * iterating its snapshot.
     */
    private List<TemperatureChangedListener> globalInterceptors = new CopyOnWriteArrayList<TemperatureChangedListener>();

    private TemperatureInterceptorManager() {
    }

    public static TemperatureInterceptorManager getInstance() {
        return instance;
    }

    public void addInterceptor(TemperatureChangedListener interceptor) {
        if (interceptor == null) {
            throw new NullPointerException("Parameter interceptor was null.");
        }
        // Re-adding moves a listener to the end, so each is held once and called once per reading.
        if (globalInterceptors.contains(interceptor)) {
            globalInterceptors.remove(interceptor);
        }
        globalInterceptors.add(interceptor);
    }

    public boolean removeInterceptor(TemperatureChangedListener interceptor) {
        return globalInterceptors.remove(interceptor);
    }

    @Override
    public void onTemperatureChanged(float temperature) {
        for (TemperatureChangedListener interceptor : globalInterceptors) {
            interceptor.onTemperatureChanged(temperature);
        }
    }
}
