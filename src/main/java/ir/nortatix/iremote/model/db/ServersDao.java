/*
 * Maps Servers objects to rows of the SERVERS table and back, for greenDAO's AbstractDao, which
 * owns the statements, cursors and identity handling. On write, bindValues puts the entity's
 * fields into statement positions 1 to 5. On read, readKey and readEntity take cursor columns
 * offset+0 to offset+4 in that same order. Properties, createTable, bindValues and readEntity all
 * depend on one column order, so a column change must be made in all four. The static factories
 * setServers and searchServers each open the ServersDB database through a new DevOpenHelper and
 * DaoMaster, then return the DAO of a fresh DaoSession.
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

public class ServersDao extends AbstractDao<Servers, Long> {

    /**
     * createTable and dropTable spell "SERVERS" literally, so this constant and those SQL strings
     * must agree.
     */
    public static final String TABLENAME = "SERVERS";
    /**
     * File name given to DevOpenHelper by both factory methods, so both open the same database.
     */
    public static final String DB_NAME = "ServersDB";


    /**
     * Each Property's ordinal (0 to 4) is its cursor offset in readEntity and one less than its
     * bind position in bindValues. Only Id is flagged as primary key and maps to the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WifiName = new Property(1, String.class, "wifiName", false, "WIFI_NAME");
        public final static Property ServerName = new Property(2, String.class, "serverName", false, "SERVER_NAME");
        public final static Property FirstPassword = new Property(3, String.class, "firstPassword", false, "FIRST_PASSWORD");
        public final static Property SecondPassword = new Property(4, String.class, "secondPassword", false, "SECOND_PASSWORD");
    }


    public ServersDao(DaoConfig config) {
        super(config);
    }

    public ServersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SERVERS", so it
        // can run against an existing schema without a SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite assign the key when the id is left unbound on insert;
        // that new row id comes back through updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVERS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WIFI_NAME\" TEXT," + // 1: wifiName
                "\"SERVER_NAME\" TEXT," + // 2: serverName
                "\"FIRST_PASSWORD\" TEXT," + // 3: firstPassword
                "\"SECOND_PASSWORD\" TEXT);"); // 4: secondPassword
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVERS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Servers entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a value left from the previous entity would stay at that position; cleared
        // positions bind as NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so an insert lets SQLite pick the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(2, wifiName);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(3, serverName);
        }
 
        String firstPassword = entity.getFirstPassword();
        if (firstPassword != null) {
            stmt.bindString(4, firstPassword);
        }
 
        String secondPassword = entity.getSecondPassword();
        if (secondPassword != null) {
            stmt.bindString(5, secondPassword);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Servers entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String wifiName = entity.getWifiName();
        if (wifiName != null) {
            stmt.bindString(2, wifiName);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(3, serverName);
        }
 
        String firstPassword = entity.getFirstPassword();
        if (firstPassword != null) {
            stmt.bindString(4, firstPassword);
        }
 
        String secondPassword = entity.getSecondPassword();
        if (secondPassword != null) {
            stmt.bindString(5, secondPassword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when this table's columns do not start at cursor column
        // 0; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Servers readEntity(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong and getString do not report NULL, so
        // every NULL column arrives as null in the matching constructor argument.
        Servers entity = new Servers(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wifiName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serverName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstPassword
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // secondPassword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Servers entity, int offset) {
        // Refills an existing instance in place with the same offsets and null rules as the
        // constructor variant above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWifiName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSecondPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(Servers entity, long rowId) {
        // Example: an insert that gets row id 7 stores 7 on the entity, so later update or delete
        // calls on that object address row 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Servers entity) {
        // A null entity yields a null key here, while hasKey below calls getId on its argument
        // directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Servers entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity.
        return true;
    }

    public static ServersDao setServers(Context context) {
        // greenDAO's DevOpenHelper drops and recreates the tables on a schema version upgrade, so
        // stored servers do not survive a schema change.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                DB_NAME, null);
        // A writable handle lets the returned DAO insert, update and delete rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        ServersDao serversDao = daoSession.getServersDao();

        return serversDao;
    }

    public static ServersDao searchServers(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                DB_NAME, null);
        // Same wiring as setServers but with getReadableDatabase; each call still builds its own
        // helper and session, so entities loaded through DAOs from separate calls are not shared.
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        ServersDao serversDao = daoSession.getServersDao();
        return serversDao;
    }


}
