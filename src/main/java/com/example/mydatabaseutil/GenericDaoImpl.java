/*
 * Funnels every query method into builder, which assembles a QueryBuilder from equality filters,
 * an optional range condition on one column and an optional order. query runs the result as a
 * list, and the first-row methods call queryForFirst on it. Writes go straight to the ORMLite DAO,
 * and the list form of createOrUpdate runs inside one transaction. The Dao is obtained once in the
 * constructor and shared by all calls.
 */
package com.example.mydatabaseutil;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * GenericDao on the ORMLite DAO of one entity class. Values are bound as arguments. A failing
 * statement is printed and gives an empty list, null or 0.
 */
public class GenericDaoImpl<T, ID> implements GenericDao<T, ID> {
    /**
     * Fetched once; its connection source also drives the transaction in the list form of
     * createOrUpdate.
     */
    private final Dao<T, ID> dao;

    public GenericDaoImpl(Context context, DatabaseHelper helper, Class<T> clazz) {
        try {
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            // An entity class the helper cannot map fails construction rather than each later
            // call.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<T> queryForFieldValues(Map<String, Object> fieldValues) {
        return query(fieldValues, null, null, null, null, null, true);
    }

    @Override
    public List<T> queryForFieldValuesOrderBy(Map<String, Object> fieldValues, String orderColumnName, boolean ascending) {
        return query(fieldValues, null, null, null, null, orderColumnName, ascending);
    }

    @Override
    public T queryForFieldValuesAndFirst(Map<String, Object> fieldValues) {
        try {
            // No order is given, so which matching row comes first depends on the database.
            return builder(fieldValues, null, null, null, null, null, true).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public T queryForFieldValuesAndFirstOrderBy(String orderColumnName, boolean ascending) {
        try {
            // With null filters and no operator, builder adds no WHERE, so this is the first row
            // of the whole table in that order.
            return builder(null, null, null, null, null, orderColumnName, ascending).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<T> between(Map<String, Object> fieldValues, String columnName, Object low, Object high) {
        // Unordered: rows come back in the database's order.
        return query(fieldValues, columnName, "between", low, high, null, true);
    }

    @Override
    public List<T> betweenOrderBy(Map<String, Object> fieldValues, String columnName, Object low, Object high,
            String orderColumnName, boolean ascending) {
        return query(fieldValues, columnName, "between", low, high, orderColumnName, ascending);
    }

    @Override
    public List<T> lt(Map<String, Object> fieldValues, String columnName, Object value, String orderColumnName,
            boolean ascending) {
        // Only value1 is used for lt; value2 stays null.
        return query(fieldValues, columnName, "lt", value, null, orderColumnName, ascending);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T t) {
        try {
            // Returns null on failure rather than a status.
            return dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void createOrUpdate(final List<T> list) throws SQLException {
        // If any row throws, the transaction is rolled back and the exception reaches the caller,
        // unlike the single-row form.
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (T t : list) {
                    dao.createOrUpdate(t);
                }
                return null;
            }
        });
    }

    @Override
    public int delete(T t) {
        try {
            return dao.delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteById(ID id) {
        try {
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private List<T> query(Map<String, Object> fieldValues, String columnName, String operator, Object value1,
            Object value2, String orderColumnName, boolean ascending) {
        try {
            return builder(fieldValues, columnName, operator, value1, value2, orderColumnName, ascending).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // Returns a fresh empty list, so callers may modify it.
            return new ArrayList<T>();
        }
    }

    /**
     * The equalities of fieldValues (a null value matches NULL), ANDed with columnName's "between"
     * or "lt" condition when given.
     */
    private QueryBuilder<T, ID> builder(Map<String, Object> fieldValues, String columnName, String operator,
            Object value1, Object value2, String orderColumnName, boolean ascending) throws SQLException {
        QueryBuilder<T, ID> queryBuilder = dao.queryBuilder();
        // The order is set before any WHERE, so it also applies when builder returns early with no
        // conditions.
        if (orderColumnName != null) {
            queryBuilder.orderBy(orderColumnName, ascending);
        }
        // Counts the conditions to join; e.g. two field values plus a between give 3.
        int clauses = (fieldValues == null ? 0 : fieldValues.size()) + (operator == null ? 0 : 1);
        if (clauses == 0) {
            return queryBuilder;
        }
        // Each condition is pushed onto ORMLite's where stack, and and(clauses) later joins that
        // many of them.
        Where<T, ID> where = queryBuilder.where();
        if (fieldValues != null) {
            for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
                if (entry.getValue() == null) {
                    where.isNull(entry.getKey());
                } else {
                    where.eq(entry.getKey(), new SelectArg(entry.getValue()));
                }
            }
        }
        if ("between".equals(operator)) {
            where.between(columnName, new SelectArg(value1), new SelectArg(value2));
        } else if ("lt".equals(operator)) {
            where.lt(columnName, new SelectArg(value1));
        }
        // A single condition stands alone, with nothing to join.
        if (clauses > 1) {
            where.and(clauses);
        }
        return queryBuilder;
    }
}
