/*
 * Pushes locally stored temperature records to the server one at a time and marks each accepted
 * record as synced in the local database. No callback is involved. A record that is rejected or
 * throws is left unchanged, and the loop moves on to the next one.
 */
package com.ixrerex.jone.runnable;

import android.content.Context;

import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 上传数据到云的线程
 *
 */
public class UploadDataToCloudRunnable implements Runnable {

    List<TemperatureData> temperatureDatas;
    Context mContext;

    public UploadDataToCloudRunnable(List<TemperatureData> temperatureDatas, Context mContext) {
        this.temperatureDatas = temperatureDatas;
        this.mContext = mContext;
    }

    @Override
    public void run() {
        // Each record has its own try, so an exception on one record, such as a reply with no
        // "code" key, skips only that record. An empty list does nothing.
        for (int i = 0; i < temperatureDatas.size(); i++) {
            try {
                TemperatureData temperatureData = temperatureDatas.get(i);
                // Account and token are read from AppCache for each record, so a change made while
                // the loop runs applies to the records that remain.
                JSONObject jsonObject = MyHttp.getInstance().uploadDataToCloud(AppCache.getInstance().getAccount(), AppCache.getInstance().getToken(), temperatureData);

                if (jsonObject.getString("code").equalsIgnoreCase(ResultCode.OK)) {
                    // Only an OK reply sets the sync flag to CodeUtil.IS_SYN, and the next line
                    // saves that change to the database.
                    temperatureData.setSynCloud(CodeUtil.IS_SYN);
                    DatabaseCache.getInstance(mContext).createOrUpdateTemperatureData(temperatureData);
                }
            } catch (Exception e) {
            }
        }
    }

}
