/*
 * Maps RcCustomKeyBean to the table RC_CUSTOM_KEY_BEAN with four columns in a fixed order: _id,
 * MENU_TYPE, COMB_KEY1 and COMB_KEY2. Four places must agree on that order: the CREATE TABLE
 * statement, the 1-based parameter positions in bindValues, the 0-based cursor positions in
 * readEntity, and the ordinals in Properties. Changing a column means changing all four. After an
 * insert, the generated row id is written back into the entity.
 */
package com.evralix.sdk.customkey;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RcCustomKeyBeanDao extends AbstractDao<RcCustomKeyBean, Long> {

    public static final String TABLENAME = "RC_CUSTOM_KEY_BEAN";

    public RcCustomKeyBeanDao(DaoConfig config) {
        super(config);
    }

    public RcCustomKeyBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted with a null id
        // receives the next rowid. The other three columns are NOT NULL and map to Java ints.
        db.execSQL("CREATE TABLE " + constraint + "\"RC_CUSTOM_KEY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MENU_TYPE\" INTEGER NOT NULL ," + // 1: menuType
                "\"COMB_KEY1\" INTEGER NOT NULL ," + // 2: combKey1
                "\"COMB_KEY2\" INTEGER NOT NULL );"); // 3: combKey2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RC_CUSTOM_KEY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RcCustomKeyBean entity) {
        // Clearing first matters because a null id skips parameter 1; without the clear, a reused
        // statement would keep the previous entity's id instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, so the column at cursor position 1 binds as parameter
        // 2.
        stmt.bindLong(2, entity.getMenuType());
        stmt.bindLong(3, entity.getCombKey1());
        stmt.bindLong(4, entity.getCombKey2());
    }

    /**
     * Same binding as above, for Android's SQLiteStatement instead of greenDAO's wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RcCustomKeyBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMenuType());
        stmt.bindLong(3, entity.getCombKey1());
        stmt.bindLong(4, entity.getCombKey2());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 0, the id is
        // at 0 and menuType at 1.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RcCustomKeyBean readEntity(Cursor cursor, int offset) {
        RcCustomKeyBean entity = new RcCustomKeyBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // menuType
            cursor.getInt(offset + 2), // combKey1
            cursor.getInt(offset + 3) // combKey2
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RcCustomKeyBean entity, int offset) {
        // Refills an existing object in place, using the same column positions as the
        // constructor-based read above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMenuType(cursor.getInt(offset + 1));
        entity.setCombKey1(cursor.getInt(offset + 2));
        entity.setCombKey2(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RcCustomKeyBean entity, long rowId) {
        // Stores the rowid assigned by SQLite, so after an insert with a null id the entity
        // carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RcCustomKeyBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RcCustomKeyBean entity) {
        // Assumes a non-null entity, unlike getKey above.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updating existing rows by primary key.
        return true;
    }

    public static class Properties {
        /**
         * Ordinals 0 to 3 match the column order. Id is flagged as the primary key and maps to
         * _id; RcCustomKeyDaoHelper builds its where clauses from these constants.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MenuType = new Property(1, int.class, "menuType", false, "MENU_TYPE");
        public static final Property CombKey1 = new Property(2, int.class, "combKey1", false, "COMB_KEY1");
        public static final Property CombKey2 = new Property(3, int.class, "combKey2", false, "COMB_KEY2");
    }

}
