/*
 * Maps UserEntity to the USER_ENTITY table. It creates and drops the table, binds an entity's
 * fields to insert and update statements, and rebuilds entities from cursor rows. greenDAO's
 * AbstractDao drives these hooks during insert, update, load and delete. It passes the offset at
 * which this table's columns start in a cursor and manages statements and the identity cache
 * itself.
 */
package com.qw.game.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO-generated form for table "USER_ENTITY", written by hand: no generator runs.
 * Column order = property ordinal = bind index - 1 = cursor offset.
 */
public class UserEntityDao extends AbstractDao<UserEntity, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; renaming one without the
     * others breaks every query.
     */
    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; its column "_id" is the INTEGER PRIMARY KEY
         * below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        public final static Property Portrait = new Property(4, String.class, "portrait", false, "PORTRAIT");
        public final static Property IdCard = new Property(5, String.class, "idCard", false, "ID_CARD");
        public final static Property RealName = new Property(6, String.class, "realName", false, "REAL_NAME");
        public final static Property Mobile = new Property(7, String.class, "mobile", false, "MOBILE");
        public final static Property Birthday = new Property(8, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Token = new Property(9, String.class, "token", false, "TOKEN");
        /**
         * long.class matches the primitive field and the NOT NULL column, unlike the boxed Long of
         * Id.
         */
        public final static Property Datetime = new Property(10, long.class, "datetime", false, "DATETIME");
    }

    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS", so an existing table
        // is left alone instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting with a NULL id
        // gets the next free row id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"GENDER\" TEXT," + // 3: gender
                "\"PORTRAIT\" TEXT," + // 4: portrait
                "\"ID_CARD\" TEXT," + // 5: idCard
                "\"REAL_NAME\" TEXT," + // 6: realName
                "\"MOBILE\" TEXT," + // 7: mobile
                "\"BIRTHDAY\" TEXT," + // 8: birthday
                "\"TOKEN\" TEXT," + // 9: token
                "\"DATETIME\" INTEGER NOT NULL );"); // 10: datetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: ifExists true yields DROP TABLE IF EXISTS "USER_ENTITY"; false yields a plain
        // DROP that fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserEntity entity) {
        // clearBindings resets every parameter to NULL. A null field skipped below therefore binds
        // NULL, not a value left from an earlier use of the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1, so each is the column position plus one: username is column 1
        // and binds at 2.
        bindString(stmt, 2, entity.getUsername());
        bindString(stmt, 3, entity.getNickname());
        bindString(stmt, 4, entity.getGender());
        bindString(stmt, 5, entity.getPortrait());
        bindString(stmt, 6, entity.getIdCard());
        bindString(stmt, 7, entity.getRealName());
        bindString(stmt, 8, entity.getMobile());
        bindString(stmt, 9, entity.getBirthday());
        bindString(stmt, 10, entity.getToken());
        // Always bound, because datetime is primitive and its column is NOT NULL; an entity that
        // never set it stores 0.
        stmt.bindLong(11, entity.getDatetime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // Same bindings as above, through greenDAO's wrapper of the Android statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** A null value stays unbound (SQL NULL after clearBindings). */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Maps a NULL column to null explicitly instead of relying on what getString returns for it.
     */
    private static String readString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so the id is read at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing the columns in constructor order; datetime at offset + 10
        // is read without a null check because its column is NOT NULL.
        return new UserEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                readString(cursor, offset + 1), // username
                readString(cursor, offset + 2), // nickname
                readString(cursor, offset + 3), // gender
                readString(cursor, offset + 4), // portrait
                readString(cursor, offset + 5), // idCard
                readString(cursor, offset + 6), // realName
                readString(cursor, offset + 7), // mobile
                readString(cursor, offset + 8), // birthday
                readString(cursor, offset + 9), // token
                cursor.getLong(offset + 10) // datetime
        );
    }

    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns as the other
        // readEntity, so the object keeps its identity in the session cache.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(readString(cursor, offset + 1));
        entity.setNickname(readString(cursor, offset + 2));
        entity.setGender(readString(cursor, offset + 3));
        entity.setPortrait(readString(cursor, offset + 4));
        entity.setIdCard(readString(cursor, offset + 5));
        entity.setRealName(readString(cursor, offset + 6));
        entity.setMobile(readString(cursor, offset + 7));
        entity.setBirthday(readString(cursor, offset + 8));
        entity.setToken(readString(cursor, offset + 9));
        entity.setDatetime(cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // Called after an insert with the new row id; storing it on the entity lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserEntity entity) {
        // Unlike getKey, this needs a non-null entity; after an insert the id is set, so a stored
        // entity answers true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update statements for this entity and in-place refresh from cursors.
        return true;
    }
}
