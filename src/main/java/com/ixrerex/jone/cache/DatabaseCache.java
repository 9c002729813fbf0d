/*
 * Gives the app one shared entry point to its local database. A lazily created singleton builds
 * one GenericDao per table class over the helper from MyDatabaseHelper. It exposes narrow query,
 * save and delete methods for each table. Callers pass maps of column names to values that the DAO
 * matches on, and several methods fix the column to sort by. querySettingForUserId writes a row
 * when none exists, so a read can insert.
 */
package com.ixrerex.jone.cache;

import android.content.Context;

import com.example.mydatabaseutil.DatabaseHelper;
import com.example.mydatabaseutil.GenericDao;
import com.example.mydatabaseutil.GenericDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.ixrerex.jone.db.MyDatabaseHelper;
import com.ixrerex.jone.db.table.BabyHistoryInfo;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.OrderInfo;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.db.table.TemperatureData;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseCache {
	/**
	 * Set by the first getInstance call and never cleared here, so the Context held is the one
	 * from that first call.
	 */
	private static DatabaseCache instance = null;

	private Context mContext;

	private DatabaseHelper dbHelper;

	private GenericDao<BabyInfo, Integer> babyInfoGenericDao;

	private GenericDao<Setting, Integer> settingGenericDao;

	private GenericDao<LoginInfo, Integer> loginInfoGenericDao;

	private GenericDao<BabyHistoryInfo, Integer> babyHistoryInfoGenericDao;

	private GenericDao<TemperatureData, Integer> temperatureDataGenericDao;

	private GenericDao<RelativesInfo, Integer> relativesInfoGenericDao;

	private GenericDao<OrderInfo, Integer> orderInfoGenericDao;

	/**
	 * The whole method is already synchronized, so the inner block and second null check run under
	 * that lock too; later calls return the existing instance and ignore their argument.
	 */
	public static synchronized DatabaseCache getInstance(Context mContext) {
		if (instance == null) {
			synchronized (DatabaseCache.class) {
				if (instance == null) {
					instance = new DatabaseCache(mContext);
				}
			}
		}
		return instance;
	}

	private DatabaseCache(Context context) {
		this.mContext = context;

		// Every DAO below is built on this one helper and the same context, so all tables are
		// reached through the same database helper.
		dbHelper = MyDatabaseHelper.getHelper(context);

		babyInfoGenericDao = new GenericDaoImpl<BabyInfo, Integer>(
				this.mContext, dbHelper, BabyInfo.class);
		settingGenericDao = new GenericDaoImpl<Setting, Integer>(
				this.mContext, dbHelper, Setting.class);
		loginInfoGenericDao = new GenericDaoImpl<LoginInfo, Integer>(
				this.mContext, dbHelper, LoginInfo.class);
		babyHistoryInfoGenericDao = new GenericDaoImpl<BabyHistoryInfo, Integer>(
				this.mContext, dbHelper, BabyHistoryInfo.class);
		temperatureDataGenericDao = new GenericDaoImpl<TemperatureData, Integer>(
				this.mContext, dbHelper, TemperatureData.class);
		
		relativesInfoGenericDao = new GenericDaoImpl<RelativesInfo, Integer>(
				this.mContext, dbHelper, RelativesInfo.class);
		orderInfoGenericDao = new GenericDaoImpl<OrderInfo, Integer>(
				this.mContext, dbHelper, OrderInfo.class);
	}
	
	public List<BabyInfo> queryBabyListForFieldValues(Map<String, Object> map) {
		// Rows matching every entry of map come back sorted on c_monitor, with false given as the
		// order flag.
		return babyInfoGenericDao.queryForFieldValuesOrderBy(map, "c_monitor", false);
	}
	
	public BabyInfo queryBabyInfoForFieldValuesAndFirst(Map<String, Object> map) {
		return babyInfoGenericDao.queryForFieldValuesAndFirst(map);
	}
	
	public BabyInfo queryBabyInfoForBabyId(String babyId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Filters on the c_babyid column only and keeps just the first row the DAO returns.
		map.put("c_babyid", babyId);
		return babyInfoGenericDao.queryForFieldValuesAndFirst(map);
	}
	
	public Dao.CreateOrUpdateStatus createOrUpdateBabyInfo(BabyInfo babyInfo) {
		return babyInfoGenericDao.createOrUpdate(babyInfo);
	}
	
	/**
	 * A SQLException is only printed, so this method returns normally whether or not the rows were
	 * saved.
	 */
	public void createOrUpdateBabyInfo(List<BabyInfo> babyInfos) {
		try {
			babyInfoGenericDao.createOrUpdate(babyInfos);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public int deleteBabyById(int id) {
		return babyInfoGenericDao.deleteById(id);
	}

	/**
	 * Looks up the first Setting whose c_user_id equals userId. If there is none, a new Setting
	 * with that user id set is saved and returned. Callers therefore never get null from this
	 * method, and the first lookup for a user inserts a row.
	 */
	public Setting querySettingForUserId(String userId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_user_id", userId);
		Setting setting = settingGenericDao.queryForFieldValuesAndFirst(map);
		if (null == setting) {
			setting = new Setting();
			setting.setUserId(userId);
			createOrUpdateSetting(setting);
		}
		return setting;
	}

	public Dao.CreateOrUpdateStatus createOrUpdateSetting(Setting setting) {
		return settingGenericDao.createOrUpdate(setting);
	}

	public Dao.CreateOrUpdateStatus createOrUpdateLoginInfo(LoginInfo loginInfo) {
		return loginInfoGenericDao.createOrUpdate(loginInfo);
	}
	
	public LoginInfo queryLoginInfoForFieldValuesAndFirst(Map<String, Object> map) {
		return loginInfoGenericDao.queryForFieldValuesAndFirst(map);
	}
	
	public LoginInfo queryLoginInfoForFieldValuesAndFirstOrderBy() {
		// Takes no filter: returns the first LoginInfo sorted on c_last_login with false as the
		// order flag.
		return loginInfoGenericDao.queryForFieldValuesAndFirstOrderBy("c_last_login", false);
	}
	
	public Dao.CreateOrUpdateStatus createOrUpdateBabyHistoryInfo(BabyHistoryInfo babyHistoryInfo) {
		return babyHistoryInfoGenericDao.createOrUpdate(babyHistoryInfo);
	}

	public List<BabyHistoryInfo> queryBabyHistoryListBetween(Map<String, Object> map, String columnName, Object low, Object high) {
		// Applies the map's matches plus a range on columnName from low to high, and sorts on
		// time_millis with true as the order flag.
		return babyHistoryInfoGenericDao.betweenOrderBy(map, columnName, low, high, "time_millis", true);
	}
	
	public Dao.CreateOrUpdateStatus createOrUpdateTemperatureData(TemperatureData temperatureData) {
		return temperatureDataGenericDao.createOrUpdate(temperatureData);
	}
	
	public TemperatureData queryTemperatureDataForFieldValuesAndFirst(Map<String, Object> map) {
		return temperatureDataGenericDao.queryForFieldValuesAndFirst(map);
	}
	
	public List<TemperatureData> queryTemperatureListForFieldValues(Map<String, Object> map) {
		return temperatureDataGenericDao.queryForFieldValues(map);
	}
	
	public List<TemperatureData> queryTemperatureListForBetween(Map<String, Object> map, String columnName, Object low, Object high) {
		return temperatureDataGenericDao.between(map, columnName, low, high);
	}
	
	public void deleteTemperatureDatas(List<TemperatureData> temperatureList) {
		// Deletes one row per DAO call in list order; an empty list deletes nothing.
		for (int i = 0; i < temperatureList.size(); i++) {
			temperatureDataGenericDao.delete(temperatureList.get(i));
		}
	}
	
	public List<TemperatureData> lt(Map<String, Object> map, String columnName, Object value, String orderColumnName, boolean ascending) {
		return temperatureDataGenericDao.lt(map, columnName, value, orderColumnName, ascending);
	}
	
	public List<RelativesInfo> queryRelativesInfoForFieldValues(Map<String, Object> map) {
		return relativesInfoGenericDao.queryForFieldValues(map);
	}
	
	public Dao.CreateOrUpdateStatus createOrUpdateRelativesInfo(RelativesInfo relativesInfo) {
		return relativesInfoGenericDao.createOrUpdate(relativesInfo);
	}
	
	public int deleteRelativesInfoById(int id) {
		return relativesInfoGenericDao.deleteById(id);
	}
	
	public List<OrderInfo> queryOrderInfoForFieldValues(Map<String, Object> map) {
		// Sorted on c_create_time with false as the order flag.
		return orderInfoGenericDao.queryForFieldValuesOrderBy(map, "c_create_time", false);
	}
	
	public Dao.CreateOrUpdateStatus createOrUpdateOrderInfo(OrderInfo orderInfo) {
		return orderInfoGenericDao.createOrUpdate(orderInfo);
	}
	
	public int deleteOrderInfoById(int id) {
		return orderInfoGenericDao.deleteById(id);
	}
}
