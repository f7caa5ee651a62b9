/*
 * Stores and reads PushDoc rows through the AbDBDaoImpl ORM over the database opened by
 * DBInsideHelper. Each public method opens the database, runs its ORM work and closes it again, so
 * callers never manage the connection themselves. Boolean results are true unless the ORM call
 * returns -1.
 */
package com.elneno.yqapp.bean;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.elneno.yqapp.db.DBInsideHelper;

import java.util.List;

/**
 * 
 * @Description: Dao支持层//实现类
 * 
 */
public class PushDocInsideDao extends AbDBDaoImpl<PushDoc> {

    public PushDocInsideDao(Context context) {
        super(new DBInsideHelper(context), PushDoc.class);
    }


     /**执行 插入 PushDoc 方法
     * @param u 
     * @return 成功返回true
     */
    public boolean saveData(PushDoc u) {
        startWritableDatabase(false);
        long flag = this.insert(u);
        this.closeDatabase(false);
        return flag != -1;
    }


     /**执行 插入 PushDoc 列表 方法
     * @param list 
     * @return 全部成功返回true
     */
    public boolean saveList(List<PushDoc> list) {
        // flag stays true unless an insert returns -1. Later rows are still inserted after a
        // failure. A null or empty list returns true.
        boolean flag = true;
        this.startWritableDatabase(false);
        if (list != null) {
            for (PushDoc u : list) {
                long l = this.insert(u);
                if (l == -1) flag = false;
            }
        }
        this.closeDatabase(false);

        return flag;
    }


     /**
      * 执行查询PushDoc表 所有 数据的 方法.
     * @return 
     */
    public List<PushDoc> queryData() {

        startReadableDatabase(false);
        // With no filter arguments, every row comes back, ordered by create_time with the newest
        // first.
        List<PushDoc> userListNew =
                queryList(null, null, null, null, null,
                        "create_time desc", null);
        closeDatabase(false);

        return userListNew;
    }


     /**将此对象更新
     * @param u 
     * @return 
     */
    public boolean updateData(PushDoc u) {
        startWritableDatabase(false);
        long flag = this.update(u);
        this.closeDatabase(false);
        return flag != -1;
    }

    /**
     * Its body matches updateData, so the two behave the same.
     */
    public boolean updateDataNoUpdateTime(PushDoc u) {
        startWritableDatabase(false);
        long flag = this.update(u);
        this.closeDatabase(false);
        return flag != -1;
    }



    /**执行 删除 PushDoc 方法
     * @param id 
     * @return 
     */
    public boolean delData(int id) {
        startWritableDatabase(false);
        long flag = delete(id);
        this.closeDatabase(false);
        return flag != -1;
    }

    public boolean delAll() {
        startWritableDatabase(false);
        long flag = deleteAll();
        this.closeDatabase(false);
        return flag != -1;
    }

}
