/*
 * Holds one DAO per entity, each built from its own clone of the config registered in DaoMaster,
 * so the identity-scope cache belongs to this session alone. registerDao lets generic session
 * calls such as queryBuilder and delete find the right DAO from an entity class. clear empties
 * both caches.
 */
package com.evralix.sdk.customkey;

import com.evralix.sdk.noflyzone.NoFlyZoneBean;
import com.evralix.sdk.noflyzone.NoFlyZoneBeanDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig rcCustomKeyBeanDaoConfig;
    private final DaoConfig noFlyZoneBeanDaoConfig;


    private final RcCustomKeyBeanDao rcCustomKeyBeanDao;
    private final NoFlyZoneBeanDao noFlyZoneBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache separate from other sessions created from the same
        // map; the requested identity scope type is then applied to the copy.
        rcCustomKeyBeanDaoConfig = daoConfigMap.get(RcCustomKeyBeanDao.class).clone();
        rcCustomKeyBeanDaoConfig.initIdentityScope(type);

        noFlyZoneBeanDaoConfig = daoConfigMap.get(NoFlyZoneBeanDao.class).clone();
        noFlyZoneBeanDaoConfig.initIdentityScope(type);

        rcCustomKeyBeanDao = new RcCustomKeyBeanDao(rcCustomKeyBeanDaoConfig, this);
        noFlyZoneBeanDao = new NoFlyZoneBeanDao(noFlyZoneBeanDaoConfig, this);


        registerDao(RcCustomKeyBean.class, rcCustomKeyBeanDao);
        registerDao(NoFlyZoneBean.class, noFlyZoneBeanDao);
    }

    public void clear() {
        rcCustomKeyBeanDaoConfig.clearIdentityScope();
        noFlyZoneBeanDaoConfig.clearIdentityScope();
    }

    public RcCustomKeyBeanDao getRcCustomKeyBeanDao() {
        return rcCustomKeyBeanDao;
    }

    public NoFlyZoneBeanDao getNoFlyZoneBeanDao() {
        return noFlyZoneBeanDao;
    }

}
