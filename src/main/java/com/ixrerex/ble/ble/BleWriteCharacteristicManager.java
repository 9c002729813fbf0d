/*
 * Serialises GATT requests so only one is outstanding: each request becomes a QueuePackage
 * appended to a FIFO queue, and the head of that queue is the request in flight. Adding to an
 * empty queue sends at once. The caller reports the result through sendPackageSuccessCallback
 * followed by nextPackage, or through error, which drops the head and sends the next. Each send
 * arms a 10-second timeout that calls error(-1002).
 */
package com.ixrerex.ble.ble;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 序列化包的写入类
 */
public class BleWriteCharacteristicManager {

    private static BleWriteCharacteristicManager instance = new BleWriteCharacteristicManager();
    private Handler mHandler = new Handler();
    private QueuePackage curQueuePackage;//当前的写入包对象
    /**
     * Fires 10 s after a send unless removeHandlerCallbacks cancels it first.
     */
    Runnable myTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // response timeout
            error(-1002);
        }
    };
    private Lock queueLock = new ReentrantLock();

    private Queue<QueuePackage> queue = new LinkedList<QueuePackage>();//写入的包队列

    private BleWriteCharacteristicManager() {

    }

    public static synchronized BleWriteCharacteristicManager getInstance() {
        if (instance == null)
            instance = new BleWriteCharacteristicManager();
        return instance;
    }

    /**
     * 错误返回
     *
     * @param errorCode 错误码
     */
    public void error(int errorCode) {
        removeHandlerCallbacks();
        queueLock.lock();
        queue.poll();
        queueLock.unlock();

        if (curQueuePackage.getMyRequestCallback() != null)
            curQueuePackage.getMyRequestCallback().onFail(errorCode);
        nextPackage();
    }

    public void removeHandlerCallbacks() {
        mHandler.removeCallbacks(myTimeoutRunnable);
    }

    /**
     * Cancels the timeout and drops the head but sends nothing; the caller must call nextPackage
     * to continue.
     */
    public void sendPackageSuccessCallback() {
        removeHandlerCallbacks();
        queueLock.lock();
        queue.poll();
        queueLock.unlock();
    }

    /**
     * 取下一个包 (取队列里第一个包)
     */
    public void nextPackage() {
        queueLock.lock();
        curQueuePackage = queue.peek();
        if (curQueuePackage != null) {
            byte[] packet = curQueuePackage.getPackages().get(0);
            if (packet != null) {
                writeRXCharacteristic(packet, curQueuePackage.getCharacteristicUuid());
            }
        }
        queueLock.unlock();
    }

    /**
     * 发送工构器数据(一个包)
     */
    public void addQueue(byte[] packet, UUID characteristicUuid, RequestCallback myRequestCallback) {
        QueuePackage myQueuePackage = new QueuePackage(myRequestCallback);
        myQueuePackage.clearAllPackage();
        myQueuePackage.addPackage(packet);
        myQueuePackage.setCharacteristicUuid(characteristicUuid);
        queueLock.lock();

        queue.add(myQueuePackage);
        // A size of 1 means the queue was empty, so nothing is in flight and this package is sent
        // now; otherwise it waits for nextPackage.
        if (queue.size() == 1) {
            curQueuePackage = queue.peek();
            writeRXCharacteristic(curQueuePackage.getPackages().get(0), curQueuePackage.getCharacteristicUuid());
        }
        queueLock.unlock();
    }

    /**
     * 发送工构器数据(多个包)
     * 把包按照顺序添加到队列中
     */

    public void addQueue(List<byte[]> packets, UUID characteristicUuid, RequestCallback myRequestCallback) {
        QueuePackage myQueuePackage = new QueuePackage(myRequestCallback);
        myQueuePackage.clearAllPackage();
        for (int i = 0; i < packets.size(); i++) {
            myQueuePackage.addPackage(packets.get(i));
        }
        myQueuePackage.setCharacteristicUuid(characteristicUuid);
        queueLock.lock();

        queue.add(myQueuePackage);
        if (queue.size() == 1) {
            curQueuePackage = queue.peek();
            writeRXCharacteristic(curQueuePackage.getPackages().get(0), curQueuePackage.getCharacteristicUuid());
        }
        queueLock.unlock();
    }

    /**
     * 往RX写数据
     */
    public void writeRXCharacteristic(byte[] value, UUID characteristicUuid) {
        // The timeout is armed before dispatch, so reads get it too. For the model-number and
        // battery UUIDs the value is ignored and a read is issued instead.
        mHandler.postDelayed(myTimeoutRunnable, 10 * 1000);
        if (characteristicUuid.equals(BleManagerImpl.BLE_UUID_MODEL_NUMBER_STRING_CHAR))
            BleManagerImpl.getBleManagerImpl().readVersion();
        else if (characteristicUuid.equals(BleManagerImpl.BATTERY_LEVEL_CHARACTERISTIC))
            BleManagerImpl.getBleManagerImpl().readBatteryLevel();
        else
            BleManagerImpl.getBleManagerImpl().writeRXCharacteristic(value);
    }

    /**
     * 当前是否需要发下一个包
     *
     * @return true：有包需要发送；false：没有包需要发送
     */
    public boolean sendNextPackage() {
        // True when another package is waiting behind the one in flight.
        if (queue.size() > 1) {
            return true;
        } else
            return false;
    }

    public QueuePackage getCurQueuePackage() {
        return curQueuePackage;
    }
}
