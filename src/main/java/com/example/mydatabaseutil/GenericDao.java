package com.example.mydatabaseutil;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Table access by column name. A map of field values is an AND of equalities; list queries return
 * an empty list when nothing matches.
 */
public interface GenericDao<T, ID> {

    List<T> queryForFieldValues(Map<String, Object> fieldValues);

    List<T> queryForFieldValuesOrderBy(Map<String, Object> fieldValues, String orderColumnName, boolean ascending);

    /** The first matching row, or null. */
    T queryForFieldValuesAndFirst(Map<String, Object> fieldValues);

    /** The first row of the whole table in the given order, or null. */
    T queryForFieldValuesAndFirstOrderBy(String orderColumnName, boolean ascending);

    /** Rows matching fieldValues whose columnName lies between low and high, both included. */
    List<T> between(Map<String, Object> fieldValues, String columnName, Object low, Object high);

    List<T> betweenOrderBy(Map<String, Object> fieldValues, String columnName, Object low, Object high,
            String orderColumnName, boolean ascending);

    /** Rows matching fieldValues whose columnName is strictly below value. */
    List<T> lt(Map<String, Object> fieldValues, String columnName, Object value, String orderColumnName,
            boolean ascending);

    /** Updates the row with the same id, or inserts a new one. */
    Dao.CreateOrUpdateStatus createOrUpdate(T t);

    /** All rows in one transaction. */
    void createOrUpdate(List<T> list) throws SQLException;

    int delete(T t);

    int deleteById(ID id);
}
