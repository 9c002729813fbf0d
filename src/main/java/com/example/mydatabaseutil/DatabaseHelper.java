/*
 * Builds the schema from the entity classes handed to the constructor. The open helper calls
 * onCreate on a new database and onUpgrade when the version number rises. onUpgrade drops each
 * listed table and then reruns onCreate, so stored rows are lost on upgrade.
 */
package com.example.mydatabaseutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite open helper that creates the tables of the given entity classes. An upgrade drops and
 * recreates them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final Class<?>[] tables;

    public DatabaseHelper(Context context, String databaseName, int databaseVersion, Class<?>... tables) {
        // A null cursor factory means the default one is used.
        super(context, databaseName, null, databaseVersion);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables) {
                // IfNotExists keeps a repeated run from failing on a table that is already there.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wrapped unchecked, since the overridden methods cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : tables) {
                // Passing true ignores errors, so a table that does not exist yet does not stop
                // the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
