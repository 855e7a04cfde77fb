/*
 * Keeps a per-phone count in the function_free_counts table of its own SQLite file, stored as text
 * in wenanTimes. Callers can check for a row with isExists, add one starting at "1" with insert,
 * change it with updateTimes and read it with getCount. Each method opens the writable database,
 * runs one statement and closes it again.
 */
package com.quasarix.androidpeiyin.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * 功能免费次数的数据库Helper
 *
 */
public class DBFuncHelper {

    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;
    private final static String name = "function_free_counts_db.db" ;
    private final static int version = 1 ;


    //构造器
    public DBFuncHelper(Context context) {
        mContext = context ;
        if (helper == null) {
            // The field is always null at this point, so each instance builds its own open helper.
            helper = new DBOpenHelper(mContext) ;
        }
    }


    //数据库Open
    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(final Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table function_free_counts(id Integer primary key,phone varchar(64),wenanTimes varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    //数据库开启并插入
    public void insert(String phone){

        db = helper.getWritableDatabase() ;


        ContentValues cv = new ContentValues() ;

        cv.put("phone",phone) ;
        // The count starts as the string "1", not a number; insert does not check whether the
        // phone already has a row.
        cv.put("wenanTimes","1") ;

        cv.put("remark1","") ;
        cv.put("remark2","") ;
        cv.put("remark3","") ;

        db.insert("function_free_counts",null,cv) ;

        db.close() ;


    }


    //数据库更新
    public void updateTimes(String phone, String times){

        db = helper.getWritableDatabase() ;

        // Sets the value on every row for this phone; it is stored as given, so callers pass the
        // new total, e.g. "2" after "1".
        db.execSQL("update function_free_counts set wenanTimes=? where phone=? ",
                new Object[]{
                        times,
                        phone
                }) ;

        db.close();

    }


    //记录是否存在
    public boolean isExists(String phone){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from function_free_counts where phone=? ",
                        new String[]{ phone }) ;


        int temp = 0 ;

        //判断
        while (cursor.moveToNext()){
            temp ++ ;
        }

        cursor.close() ;

        db.close();

        return temp > 0 ;


    }


    //查询次数
    public String getCount(String phone){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from function_free_counts where phone=? ",
                        new String[]{ phone }) ;


        // Stays "0" when the phone has no row; when several rows match, the value from the last
        // row the cursor reads is returned.
        String count = "0" ;

        //判断
        while (cursor.moveToNext()){
            count = cursor.getString(cursor.getColumnIndex("wenanTimes")) ;
        }

        cursor.close() ;

        db.close();

        return count ;
    }






    //根据id 删除
    public void delete(String  id) {
        db = helper.getWritableDatabase();

        // Matches the integer id column against the given string.
        db.delete("function_free_counts","id=?",new String[]{id}) ;

        db.close() ;
    }


}
