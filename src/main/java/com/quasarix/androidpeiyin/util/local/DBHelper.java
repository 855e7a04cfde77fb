/*
 * Keeps two tables in the jft_local.db SQLite file: local_infos, which holds a per-phone makeTimes
 * count as text, and collect_zhubo_infos, which holds saved anchor entries matched by phone and
 * zhuboId. The open helper creates both tables the first time a writable database is requested.
 * Each public method opens the database, runs one insert, update, query or delete, and closes it
 * before returning, so the db field only holds the current call's connection. The collect methods
 * work on the second table, and the others work on local_infos.
 */
package com.quasarix.androidpeiyin.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarix.androidpeiyin.util.entity.CollectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * ****************************************************
 * 数据库
 * *****************************************************
 */
public class DBHelper {



    /**
     * Built in the constructor and shared by every method below.
     */
    private DBOpenHelper helper;
    /**
     * Reassigned at the start of each method and closed at its end.
     */
    private SQLiteDatabase db;
    private Context mContext;
    private final static String name = "jft_local.db" ;
    private final static int version = 1 ;



    public DBHelper(Context context) {
        mContext = context ;
        if (helper == null) {
            // Always null here because the field belongs to the new instance, so each DBHelper has
            // its own open helper.
            helper = new DBOpenHelper(mContext) ;
        }

    }




    //数据库Open
    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(final Context context) {
            super(context, name, null, version);
        }

        /**
         * Runs once, when the file does not yet exist, and creates both tables in one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {


            //制作次数
            db.execSQL("create table local_infos(id Integer primary key,phone varchar(64),makeTimes varchar(36),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");



            //收藏的主播的列表
//                    id | phone | zhuboId | zhuboVoice | zhuboName | zhuboImageUrl | zhuboIntro |
//                    remark1 | remark2 | remark3
            db.execSQL("create table collect_zhubo_infos(id Integer primary key,phone varchar(64),zhuboId varchar(36),zhuboVoice varchar(136),zhuboName varchar(136),zhuboImageUrl varchar(256),zhuboIntro varchar(256),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");




        }

        /**
         * Left empty; because onCreate runs only for a new file, a table added there would not
         * appear in an existing jft_local.db unless code here adds it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }



    //数据库开启并插入
    public void insertCollect(String phone, String zhuboId, String zhuboVoice,
                              String zhuboName, String zhuboImageUrl,
                              String zhuboIntro,
                              String remark1, String remark2, String remark3){

        db = helper.getWritableDatabase() ;


        ContentValues cv = new ContentValues() ;

        cv.put("phone",phone) ;
        //Id | phone | zhuboId | zhuboVoice | zhuboName | zhuboImageUrl |
        // zhuboIntro |
        // remark1 | remark2 | remark3
        cv.put("zhuboId",zhuboId) ;
        cv.put("zhuboVoice",zhuboVoice) ;
        cv.put("zhuboName",zhuboName) ;
        cv.put("zhuboImageUrl",zhuboImageUrl) ;
        cv.put("zhuboIntro",zhuboIntro) ;

        // This table has only remark1 to remark3, and all three come from the caller.
        cv.put("remark1",remark1) ;
        cv.put("remark2",remark2) ;
        cv.put("remark3",remark3) ;


        // Duplicate phone and zhuboId pairs are stored as separate rows because the table has no
        // unique constraint; the insert result is ignored.
        db.insert("collect_zhubo_infos",null,cv) ;

        db.close() ;
    }



    //收藏记录是否存在
    public boolean isExistsCollect(String phone, String zhuboId){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from collect_zhubo_infos where phone=? and zhuboId=? ",
                        new String[]{ phone, zhuboId }) ;


        // True for one or more matching rows, false for none.
        int temp = 0 ;

        //判断
        while (cursor.moveToNext()){
            temp ++ ;
        }

        cursor.close() ;

        db.close();

        return temp > 0 ;


    }


    //根据手机号和主播Id 删除
    public void deleteCollect(String  phone, String zhuboId) {
        db = helper.getWritableDatabase();

        // Deletes all rows for the pair, duplicates included.
        db.delete("collect_zhubo_infos","phone=? and zhuboId=?",
                new String[]{phone, zhuboId}) ;

        db.close() ;
    }


    //根据手机号查询
    public List<CollectEntity> getCollectsByPhone(String phone){

        db = helper.getWritableDatabase() ;

        List<CollectEntity> datas = new ArrayList<CollectEntity>() ;

        // Rows come back unordered, and a phone with no matches returns an empty list.
        Cursor cursor = db.
                rawQuery("select * from collect_zhubo_infos where phone = ?",
                        new String[]{ phone }) ;

        while (cursor.moveToNext()){


            //赋值
            CollectEntity entity = new CollectEntity();

            // id is read as text, so a key of 12 becomes "12".
            entity.setId( cursor.getString( cursor.getColumnIndex("id") ) );
            entity.setPhone( cursor.getString( cursor.getColumnIndex("phone") ) );
            entity.setZhuboId( cursor.getString( cursor.getColumnIndex("zhuboId") ) );
            entity.setZhuboVoice( cursor.getString( cursor.getColumnIndex("zhuboVoice") ) );
            entity.setZhuboName( cursor.getString( cursor.getColumnIndex("zhuboName") ) );
            entity.setZhuboImageUrl( cursor.getString( cursor.getColumnIndex("zhuboImageUrl") ) );
            entity.setZhuboIntro( cursor.getString( cursor.getColumnIndex("zhuboIntro") ) );

            entity.setRemark1( cursor.getString( cursor.getColumnIndex("remark1") ) );
            entity.setRemark2( cursor.getString( cursor.getColumnIndex("remark2") ) );
            entity.setRemark3( cursor.getString( cursor.getColumnIndex("remark3") ) );


            //添加
            datas.add(entity) ;

        }

        cursor.close() ;

        db.close() ;


        return datas ;

    }





    //数据库开启并插入
    public void insert(String phone){

        db = helper.getWritableDatabase() ;


        ContentValues cv = new ContentValues() ;

        cv.put("phone",phone) ;
        // makeTimes starts at the string "1"; nothing checks for an existing row for the phone.
        cv.put("makeTimes","1") ;

        cv.put("remark1","") ;
        cv.put("remark2","") ;
        cv.put("remark3","") ;

        db.insert("local_infos",null,cv) ;

        db.close() ;


    }


    //数据库更新
    public void updateMakeTimes(String phone, String makeTimes){

        db = helper.getWritableDatabase() ;

        // Changes makeTimes on every row for the phone to the caller's value, which replaces
        // rather than adds, e.g. passing "3" stores "3".
        db.execSQL("update local_infos set makeTimes=? where phone=? ",
                new Object[]{
                        makeTimes,
                        phone
                }) ;

        db.close();

    }


    //记录是否存在
    public boolean isExists(String phone){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from local_infos where phone=? ",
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


    //查询制作次数
    public String getCount(String phone){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from local_infos where phone=? ",
                        new String[]{ phone }) ;


        // Returned as "0" when the phone has no row; if several rows match, the last one read
        // wins.
        String count = "0" ;

        //判断
        while (cursor.moveToNext()){
            count = cursor.getString(cursor.getColumnIndex("makeTimes")) ;
        }

        cursor.close() ;

        db.close();

        return count ;
    }






    //根据id 删除
    public void delete(String  id) {
        db = helper.getWritableDatabase();

        // Deletes by primary key only; phone is not checked.
        db.delete("local_infos","id=?",new String[]{id}) ;

        db.close() ;
    }


}
