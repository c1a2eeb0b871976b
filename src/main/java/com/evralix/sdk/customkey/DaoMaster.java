/*
 * greenDAO entry point for a database holding two tables, custom-key records and no-fly-zone
 * records. The constructor registers both DAO classes so that their configs land in daoConfigMap.
 * newSession passes that map to DaoSession, which builds one DAO per entity from it. OpenHelper
 * creates both tables when the database is first created. DevOpenHelper drops and recreates them
 * on any schema version change, losing stored rows. newDevSession opens a writable database
 * through DevOpenHelper and returns a default session.
 */
package com.evralix.sdk.customkey;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evralix.sdk.noflyzone.NoFlyZoneBeanDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both helpers as the database version; raising it makes a DevOpenHelper database go
     * through onUpgrade and lose all rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        RcCustomKeyBeanDao.createTable(db, ifNotExists);
        NoFlyZoneBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        RcCustomKeyBeanDao.dropTable(db, ifExists);
        NoFlyZoneBeanDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Builds a new helper on every call; getWritableDb creates or upgrades the database as
        // needed, running onCreate or onUpgrade first.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession builds must be registered here, because DaoSession clones the
        // config it finds in daoConfigMap; a missing entry would throw a NullPointerException.
        registerDaoClass(RcCustomKeyBeanDao.class);
        registerDaoClass(NoFlyZoneBeanDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches loaded entities per session, so the same row read
        // twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience subclass of {@link OpenHelper}
     * which drops all tables on Upgrade. Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped before onCreate runs, because onCreate issues CREATE TABLE
            // without IF NOT EXISTS.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Convenience subclass of {@link DatabaseOpenHelper}
     * which creates all tables on Create, but does nothing on upgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
}
