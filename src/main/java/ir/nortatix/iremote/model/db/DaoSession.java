/*
 * Builds, for one session, a DAO per table from the master's registered configurations. Each DAO
 * is registered under its entity class so that generic session calls can find it.
 */
package ir.nortatix.iremote.model.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own identity scope, for one session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serversDaoConfig;
    private final DaoConfig remotesDaoConfig;
    private final DaoConfig keysDaoConfig;

    private final ServersDao serversDao;
    private final RemotesDao remotesDao;
    private final KeysDao keysDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session sets the identity scope on a clone of the registered config rather than on
        // the map's entry. A DAO class missing from the map makes get return null, and this line
        // then throws.
        serversDaoConfig = daoConfigMap.get(ServersDao.class).clone();
        serversDaoConfig.initIdentityScope(type);

        remotesDaoConfig = daoConfigMap.get(RemotesDao.class).clone();
        remotesDaoConfig.initIdentityScope(type);

        keysDaoConfig = daoConfigMap.get(KeysDao.class).clone();
        keysDaoConfig.initIdentityScope(type);

        serversDao = new ServersDao(serversDaoConfig, this);
        remotesDao = new RemotesDao(remotesDaoConfig, this);
        keysDao = new KeysDao(keysDaoConfig, this);

        // The key is the entity class, so session-level calls that take an entity are routed to
        // the DAO by the object's class.
        registerDao(Servers.class, serversDao);
        registerDao(Remotes.class, remotesDao);
        registerDao(Keys.class, keysDao);
    }

    public ServersDao getServersDao() {
        return serversDao;
    }

    public RemotesDao getRemotesDao() {
        return remotesDao;
    }

    public KeysDao getKeysDao() {
        return keysDao;
    }

}
