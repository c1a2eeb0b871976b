/*
 * Static access to custom-key rows through the session returned by GDUSDKManager.getDaoSession().
 * If there is no session, writes are skipped silently and reads return null. Query failures are
 * caught and also return null, so callers cannot tell an error from a missing session.
 */
package com.evralix.sdk.customkey;

import android.util.Log;

import com.evralix.sdk.manager.GDUSDKManager;

import java.util.List;

public class RcCustomKeyDaoHelper {

    public static void insertData(RcCustomKeyBean data) {
        DaoSession daoSession = GDUSDKManager.getDaoSession();
        if (daoSession != null && daoSession.getRcCustomKeyBeanDao() != null) {
            // insertOrReplace overwrites any row with the same id instead of failing.
            daoSession.getRcCustomKeyBeanDao().insertOrReplace(data);
        }
    }

    public static RcCustomKeyBean query(int id) {
        // An id of 0 is treated as no record and never reaches the database.
        if (id == 0)
            return null;
        DaoSession daoSession = GDUSDKManager.getDaoSession();
        if (daoSession != null) {
            try {
                // Because id is the primary key, at most one row can match; each match is logged
                // before the first is returned.
                List<RcCustomKeyBean> list = daoSession.queryBuilder(RcCustomKeyBean.class).where(RcCustomKeyBeanDao.Properties.Id.eq(id)).build().list();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Log.i("RcCustomKeyBean", " i = " + i + "; id = " + list.get(i).getId() + "; MenuType = " + list.get(i).getMenuType());

                    }
                    return list.get(0);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static List<RcCustomKeyBean> queryAll() {
        DaoSession daoSession = GDUSDKManager.getDaoSession();
        if (daoSession != null) {
            try {
                // An empty table gives an empty list, while a missing session or an exception
                // gives null.
                List<RcCustomKeyBean> list = daoSession.queryBuilder(RcCustomKeyBean.class).build().list();
                return list;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static List<RcCustomKeyBean> queryCombKeyList() {
        DaoSession daoSession = GDUSDKManager.getDaoSession();
        if (daoSession != null) {
            try {
                // Returns only rows with ids above 100, in ascending id order; the four custom-key
                // bindings, stored under ids 3 to 6, never appear here.
                return daoSession.queryBuilder(RcCustomKeyBean.class).where(RcCustomKeyBeanDao.Properties.Id.gt(100)).orderAsc(RcCustomKeyBeanDao.Properties.Id).build().list();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static void delData(RcCustomKeyBean bean) {
        DaoSession daoSession = GDUSDKManager.getDaoSession();
        if (daoSession != null && bean != null) {
            // The row is deleted by the bean's id through the session's DAO lookup for
            // RcCustomKeyBean.
            daoSession.delete(bean);
        }
    }
}
