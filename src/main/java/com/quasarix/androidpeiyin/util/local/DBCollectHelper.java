/*
 * Stores and reads a user's saved anchor entries in the collect_zhubo_infos2 table of the
 * xy_local.db SQLite file, matched by phone and zhuboId. The nested open helper creates the table
 * the first time a method asks for a writable database. Each public method then opens the
 * database, runs one insert, query or delete, and closes it before returning. The db field holds
 * only the connection of the call in progress, so no connection stays open between calls.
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
public class DBCollectHelper {



    /**
     * Set once in the constructor; every public method gets its database through it.
     */
    private DBOpenHelper helper;
    /**
     * Replaced at the start of each public method and closed before that method returns.
     */
    private SQLiteDatabase db;
    private Context mContext;
    private final static String name = "xy_local.db" ;
    private final static int version = 1 ;



    /**
     * helper is an instance field and is still null here, so each instance builds its own open
     * helper; no database file is touched until the first method call.
     */
    public DBCollectHelper(Context context) {
        mContext = context ;
        if (helper == null) {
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


            //收藏的主播的列表
//                    id | phone | zhuboId | zhuboVoice | zhuboName | zhuboImageUrl | zhuboIntro |
//                    remark5 | remark6 | remark7 | remark4 | remark1 | remark2 | remark3
            db.execSQL("create table collect_zhubo_infos2(id Integer primary key,phone varchar(64),zhuboId varchar(36),zhuboVoice varchar(136),zhuboName varchar(136),zhuboImageUrl varchar(256),zhuboIntro varchar(256),remark5 varchar(256),remark6 varchar(256),remark7 varchar(256),remark4 varchar(256),remark1 varchar(256),remark2 varchar(256),remark3 varchar(256))");




        }

        /**
         * Runs only when version is raised above the stored one and does nothing, so a schema
         * change made in onCreate would not reach a database file that already exists.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }



    //数据库开启并插入
    public void insertCollect(String phone, String zhuboId, String zhuboVoice,
                              String zhuboName, String zhuboImageUrl,
                              String zhuboIntro,
                              String remark1, String remark2, String remark3, String remark4){

        // On the very first call this creates xy_local.db and runs onCreate.
        db = helper.getWritableDatabase() ;


        ContentValues cv = new ContentValues() ;

        cv.put("phone",phone) ;
        //Id | phone | zhuboId | zhuboVoice | zhuboName | zhuboImageUrl |
        // zhuboIntro |
        // remark1 | remark2 | remark3 | remark4 | remark5 | remark6 | remark7
        cv.put("zhuboId",zhuboId) ;
        cv.put("zhuboVoice",zhuboVoice) ;
        cv.put("zhuboName",zhuboName) ;
        cv.put("zhuboImageUrl",zhuboImageUrl) ;
        cv.put("zhuboIntro",zhuboIntro) ;

        cv.put("remark1",remark1) ;
        cv.put("remark2",remark2) ;
        cv.put("remark3",remark3) ;
        cv.put("remark4",remark4) ;
        // remark5 to remark7 have no parameter and are always stored as empty strings; remark1 to
        // remark4 come from the caller.
        cv.put("remark5","") ;
        cv.put("remark6","") ;
        cv.put("remark7","") ;


        // There is no unique constraint on phone and zhuboId, so calling again with the same pair
        // adds a second row; the returned row id, or -1 on failure, is ignored.
        db.insert("collect_zhubo_infos2",null,cv) ;

        db.close() ;
    }



    //收藏记录是否存在
    public boolean isExistsCollect(String phone, String zhuboId){

        db = helper.getWritableDatabase() ;

        Cursor cursor = db.
                rawQuery("select * from collect_zhubo_infos2 where phone=? and zhuboId=? ",
                        new String[]{ phone, zhuboId }) ;


        // Counts matching rows: one or more, duplicates included, gives true, and an empty result
        // gives false.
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

        // Removes every row with this phone and zhuboId, duplicates included; nothing happens when
        // none match.
        db.delete("collect_zhubo_infos2","phone=? and zhuboId=?",
                new String[]{phone, zhuboId}) ;

        db.close() ;
    }


    //根据手机号查询
    public List<CollectEntity> getCollectsByPhone(String phone){

        db = helper.getWritableDatabase() ;

        List<CollectEntity> datas = new ArrayList<CollectEntity>() ;

        // The query has no ORDER BY, so rows come back in no set order; a phone with no rows
        // yields an empty list.
        Cursor cursor = db.
                rawQuery("select * from collect_zhubo_infos2 where phone = ?",
                        new String[]{ phone }) ;

        while (cursor.moveToNext()){


            //赋值
            CollectEntity entity = new CollectEntity();

            // The integer primary key is read as text, so a key of 7 becomes "7".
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
            // remark5 to remark7 are not read into the entity.
            entity.setRemark4( cursor.getString( cursor.getColumnIndex("remark4") ) );


            //添加
            datas.add(entity) ;

        }

        cursor.close() ;

        db.close() ;


        return datas ;

    }



}
