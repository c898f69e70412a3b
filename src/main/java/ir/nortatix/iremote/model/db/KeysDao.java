/*
 * Maps Keys objects to and from the KEYS table for greenDAO. The Properties ordinals, the CREATE
 * column order, the bind positions (one higher) and the cursor offsets all follow one order: id,
 * keyID, name, status, remoteID. Inserts bind each non-null field and write the generated row id
 * back into the entity. The two static factories open the shared database through
 * DaoMaster.DevOpenHelper and return the KEYS DAO of a new session.
 */
package ir.nortatix.iremote.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO mapping Keys entities to the KEYS table. The key is the Long "_id" column. The table lives
 * in the same database as SERVERS (ServersDao.DB_NAME).
 */
public class KeysDao extends AbstractDao<Keys, Long> {

    public static final String TABLENAME = "KEYS";


    /**
     * Ordinals equal the cursor offsets and the CREATE column order, and the property names equal
     * the Keys field names; queries name columns through these.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property KeyID = new Property(1, Long.class, "keyID", false, "KEY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property RemoteID = new Property(4, String.class, "remoteID", false, "REMOTE_ID");
    }


    public KeysDao(DaoConfig config) {
        super(config);
    }

    public KeysDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row; KEY_ID is a separate
        // column holding the key's number.
        db.execSQL("CREATE TABLE " + constraint + "\"KEYS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY_ID\" INTEGER," + // 1: keyID
                "\"NAME\" TEXT," + // 2: name
                "\"STATUS\" TEXT," + // 3: status
                "\"REMOTE_ID\" TEXT);"); // 4: remoteID
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEYS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Keys entity) {
        // Bindings left from an earlier entity are cleared first, so a null field stays unbound
        // and is written as SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so on insert SQLite assigns the next _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keyID = entity.getKeyID();
        if (keyID != null) {
            stmt.bindLong(2, keyID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String remoteID = entity.getRemoteID();
        if (remoteID != null) {
            stmt.bindString(5, remoteID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Keys entity) {
        // Repeats the DatabaseStatement overload for the platform SQLiteStatement; the two must
        // stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keyID = entity.getKeyID();
        if (keyID != null) {
            stmt.bindLong(2, keyID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String remoteID = entity.getRemoteID();
        if (remoteID != null) {
            stmt.bindString(5, remoteID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; with offset 0, _id is column 0
        // and REMOTE_ID is column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Keys readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because a Cursor getter does not return null
        // for a NULL value; for example, a row with no KEY_ID yields keyID null, not 0.
        Keys entity = new Keys(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // keyID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // remoteID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Keys entity, int offset) {
        // Refills an existing object in place, so every reference to that object sees the row's
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemoteID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(Keys entity, long rowId) {
        // Copying the new row id into the entity lets a later update or delete of the same object
        // target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Keys entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Keys entity) {
        // An entity without an id counts as not yet stored; unlike getKey, this method
        // dereferences its argument, so it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Each call creates a new helper, DaoMaster and session, so identity scopes are not shared
     * between calls.
     */
    public static KeysDao setKeys(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                ServersDao.DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        KeysDao keysDao = daoSession.getKeysDao();

        return keysDao;
    }

    public static KeysDao searchKeys(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                ServersDao.DB_NAME, null);
        // Differs from setKeys only in opening the database through getReadableDatabase.
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        KeysDao keysDao = daoSession.getKeysDao();
        return keysDao;
    }


}
