/*
 * Keeps one lazily created instance that wraps a greenDAO DevOpenHelper for the user table. Each
 * query or write method opens the database through that helper, builds a fresh DaoMaster and
 * DaoSession, and runs one operation on UserEntityDao. insertUser stamps the entity with the token
 * from SPUtils and the current time, then inserts or updates it depending on the username.
 * queryUser finds rows by that same token, and queryRecentUser sorts by the timestamp to return
 * the newest row.
 */
package com.qw.game.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qw.game.application.ConstantConfig;
import com.qw.game.model.entity.DaoMaster;
import com.qw.game.model.entity.DaoSession;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.model.entity.UserEntityDao;
import com.qw.game.util.SPUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {//数据库操作封装类
    //单例模式
    private static DBManager mInstance;
    /**
     * Kept for the object's lifetime so the database getters can rebuild the helper from it.
     */
    private Context context;
    //打开辅助对象
    private DaoMaster.DevOpenHelper openHelper;

    DBManager(Context context) {
        this.context = context;
        //数据库名称
        openHelper = new DaoMaster.DevOpenHelper(context, ConstantConfig.DB_NAME, null);
    }

    /**
     * Double-checked lock: the outer null check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances. The context
     * passed on any later call is ignored.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null)
                    mInstance = new DBManager(context);
            }
        }
        return mInstance;
    }

    //获取可读数据库
    private SQLiteDatabase getReadableDatabase() {
        // The constructor always sets the helper, so this rebuild only runs if the field has been
        // cleared to null.
        if (openHelper == null)
            openHelper = new DaoMaster.DevOpenHelper(context, ConstantConfig.DB_NAME, null);
        return openHelper.getReadableDatabase();
    }

    //获取可写数据库
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null)
            openHelper = new DaoMaster.DevOpenHelper(context, ConstantConfig.DB_NAME, null);
        return openHelper.getWritableDatabase();
    }

    //获取实体类对应的dao对象
    private UserEntityDao getUserDao() {
        // A new DaoMaster and DaoSession are built on every call, so no session or its identity
        // cache is shared between calls.
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        return daoSession.getUserEntityDao();
    }

    private String getToken() {
        // This is a chained call, so if SPUtils has no token object stored, getToken() returns
        // null here and the call fails with a NullPointerException.
        return SPUtils.getInstance().getToken().getToken();
    }

    //单条插入或修改
    public void insertUser(UserEntity entity) {
        // The token and timestamp on the passed entity are overwritten before saving, so any
        // values the caller set for them are lost. The timestamp is what queryRecentUser sorts by.
        entity.setToken(getToken());
        entity.setDatetime(System.currentTimeMillis());
        UserEntityDao userEntityDao = getUserDao();
        //查询数据库，找出用户名相同项目
        List<UserEntity> userEntityList = userEntityDao.queryBuilder().where(UserEntityDao.Properties.Username.eq(entity.getUsername())).list();
        if (userEntityList.size() == 0)
            //插入新对象
            userEntityDao.insert(entity);
        else {
            //修改原对象
            userEntityDao.update(entity);
        }
    }

    //查找所有用户对象
    public List<UserEntity> queryAllUser() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        //构建查询对象。查询条件未输入，则查询所有用户对象
        QueryBuilder<UserEntity> qb = userEntityDao.queryBuilder();
        // With no where clause, list() returns every row in the table.
        List<UserEntity> list = qb.list();
        //返回查询结果
        return list;
    }

    //根据token查询一个用户对象
    public UserEntity queryUser(String token) {
        UserEntityDao userEntityDao = getUserDao();
        //查询数据库，找出token相同项目
        List<UserEntity> userEntityList = userEntityDao.queryBuilder().where(UserEntityDao.Properties.Token.eq(token)).list();
        if (userEntityList.size() > 0)
            return userEntityList.get(0);
        else
            return null;//找不到该用户
    }

    //查询最近的一个用户
    public UserEntity queryRecentUser() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        //按时间倒序，取第一个
        List<UserEntity> list = userEntityDao.queryBuilder().orderDesc(UserEntityDao.Properties.Datetime).list();
        if (list.size()>0)
            return list.get(0);
            else return null;
    }
}
