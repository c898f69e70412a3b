/*
 * Maps Remotes objects to and from the REMOTES table for greenDAO. The Properties ordinals, the
 * CREATE column order, the bind positions (one higher) and the cursor offsets all follow one
 * order: id, remoteID, name, serverID. Inserts bind each non-null field and store the generated
 * row id on the entity. The two static factories open the shared database through
 * DaoMaster.DevOpenHelper and return the REMOTES DAO of a new session.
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
 * DAO mapping Remotes entities to the REMOTES table. The key is the Long "_id" column. The table
 * lives in the same database as SERVERS (ServersDao.DB_NAME).
 */
public class RemotesDao extends AbstractDao<Remotes, Long> {

    public static final String TABLENAME = "REMOTES";


    /**
     * Ordinals equal the cursor offsets and the CREATE column order, and the property names equal
     * the Remotes field names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteID = new Property(1, Long.class, "remoteID", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ServerID = new Property(3, String.class, "serverID", false, "SERVER_ID");
    }


    public RemotesDao(DaoConfig config) {
        super(config);
    }

    public RemotesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SERVER_ID is TEXT, so a server's numeric id is stored and compared as a string;
        // AUTOINCREMENT stops the _id of a deleted remote from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"REMOTES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteID
                "\"NAME\" TEXT," + // 2: name
                "\"SERVER_ID\" TEXT);"); // 3: serverID
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMOTES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Remotes entity) {
        // Clearing earlier bindings means any null field stays unbound and is stored as SQL NULL.
        stmt.clearBindings();
 
        // With no id, position 1 stays unbound and SQLite picks the next _id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long remoteID = entity.getRemoteID();
        if (remoteID != null) {
            stmt.bindLong(2, remoteID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String serverID = entity.getServerID();
        if (serverID != null) {
            stmt.bindString(4, serverID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Remotes entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; a
        // change to one must go into both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long remoteID = entity.getRemoteID();
        if (remoteID != null) {
            stmt.bindLong(2, remoteID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String serverID = entity.getServerID();
        if (serverID != null) {
            stmt.bindString(4, serverID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column; with offset 0 that is _id at column 0, and
        // SERVER_ID is column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Remotes readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because the getters do not give null for a NULL
        // value; a row without REMOTE_ID yields remoteID null.
        Remotes entity = new Remotes(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // serverID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Remotes entity, int offset) {
        // Updates the given object in place, so any holder of that reference sees the re-read
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(Remotes entity, long rowId) {
        // The generated row id is set on the entity so a later update or delete of that object
        // finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Remotes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Remotes entity) {
        // An entity with no id is taken as not yet inserted; this method needs a non-null entity,
        // while getKey accepts null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * A new helper, DaoMaster and session are made on each call, so the returned DAOs do not share
     * an identity scope.
     */
    public static RemotesDao setRemotes(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                ServersDao.DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        RemotesDao remotesDao = daoSession.getRemotesDao();

        return remotesDao;
    }

    public static RemotesDao searchRemotes(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                ServersDao.DB_NAME, null);
        // Only this getReadableDatabase call differs from setRemotes.
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        RemotesDao remotesDao = daoSession.getRemotesDao();
        return remotesDao;
    }


}
