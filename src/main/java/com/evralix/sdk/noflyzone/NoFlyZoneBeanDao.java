package com.evralix.sdk.noflyzone;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evralix.sdk.customkey.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NoFlyZoneBeanDao extends AbstractDao<NoFlyZoneBean, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "NO_FLY_ZONE_BEAN";

    public NoFlyZoneBeanDao(DaoConfig config) {
        super(config);
    }

    public NoFlyZoneBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals, the 1-based bind indexes and the
        // 0-based cursor offsets. Changing one means changing all four.
        db.execSQL("CREATE TABLE " + constraint + "\"NO_FLY_ZONE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LEVEL\" INTEGER NOT NULL ," + // 2: level
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 4: longitude
                "\"RADIUS\" REAL NOT NULL );"); // 5: radius
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NO_FLY_ZONE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoFlyZoneBean entity) {
        // Clearing first stops a previous entity's id or name from staying bound when this
        // entity's is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the INTEGER PRIMARY KEY gets a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getLevel());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRadius());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoFlyZoneBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getLevel());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRadius());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets these columns sit anywhere in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoFlyZoneBean readEntity(Cursor cursor, int offset) {
        NoFlyZoneBean entity = new NoFlyZoneBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // level
            cursor.getDouble(offset + 3), // latitude
            cursor.getDouble(offset + 4), // longitude
            cursor.getDouble(offset + 5) // radius
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoFlyZoneBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLevel(cursor.getInt(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setRadius(cursor.getDouble(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoFlyZoneBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoFlyZoneBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoFlyZoneBean entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Each ordinal is the column index used in readEntity and in the bind indexes minus one.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Level = new Property(2, int.class, "level", false, "LEVEL");
        public static final Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public static final Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        public static final Property Radius = new Property(5, double.class, "radius", false, "RADIUS");
    }

}
