/*
 * Records music files a user picked locally in the local_select_mp3_infos table of
 * jft_db_native.db, matched by phone. insert adds one row per pick, getNativeMusicEntitysByPhone
 * turns that phone's rows into NativeMusicEntity objects, and delete removes one row by id. Each
 * method opens the writable database and closes it before returning, and the table is created on
 * first use.
 */
package com.quasarix.androidpeiyin.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarix.androidpeiyin.util.entity.NativeMusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * ****************************************************
 * 本地选择音乐文件的
 * *****************************************************
 */
public class DBNativeHelper {



    private DBOpenHelper helper;
    private SQLiteDatabase db;
    private Context mContext;
    private final static String name = "jft_db_native.db" ;
    private final static int version = 1 ;



    public DBNativeHelper(Context context) {
        mContext = context ;
        if (helper == null) {
            // helper is always null for a new instance, so one open helper is made per
            // DBNativeHelper.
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


            //本地选择的音乐列表
//            id | phone | musicUrl | musicName | musicLength
            db.execSQL("create table local_select_mp3_infos(id Integer primary key," +
                    "phone varchar(64)," +
                    "musicUrl varchar(256)," +
                    "musicName varchar(256)," +
                    "musicLength varchar(36)," +
                    "remark1 varchar(256)," +
                    "remark2 varchar(256)," +
                    "remark3 varchar(256))");




        }

        /**
         * Empty, so a schema change in onCreate only reaches newly created database files.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }



    //数据库开启并插入
    public void insert(String phone, String musicUrl, String musicName, String musicLength){

        db = helper.getWritableDatabase() ;


        ContentValues cv = new ContentValues() ;

        cv.put("phone",phone) ;

        cv.put("musicUrl",musicUrl) ;
        cv.put("musicName",musicName) ;
        // The length is stored as whatever string the caller passes, in a varchar column.
        cv.put("musicLength",musicLength) ;


        // The three remark columns are always filled with empty strings.
        cv.put("remark1","") ;
        cv.put("remark2","") ;
        cv.put("remark3","") ;


        // Nothing checks for an existing row, so picking the same musicUrl again for the same
        // phone stores a new row.
        db.insert("local_select_mp3_infos",null,cv) ;

        db.close() ;
    }




    //根据手机号查询
    public List<NativeMusicEntity> getNativeMusicEntitysByPhone(String phone){

        db = helper.getWritableDatabase() ;

        List<NativeMusicEntity> datas = new ArrayList<NativeMusicEntity>() ;

        Cursor cursor = db.
                rawQuery("select * from local_select_mp3_infos where phone = ?",
                        new String[]{ phone }) ;

        // A phone with no rows gives an empty list.
        while (cursor.moveToNext()){


            //赋值
            NativeMusicEntity entity = new NativeMusicEntity();

//          id | phone | musicUrl | musicName | musicLength
            entity.setId( cursor.getString( cursor.getColumnIndex("id") ) );

            // Only id, length, name and url are copied into the entity; phone and the remark
            // columns are not.
            entity.setFileLength( cursor.getString( cursor.getColumnIndex("musicLength") ) );
            entity.setFileName( cursor.getString( cursor.getColumnIndex("musicName") ) );
            entity.setFileUrl( cursor.getString( cursor.getColumnIndex("musicUrl") ) );


            //添加
            datas.add(entity) ;

        }

        cursor.close() ;

        db.close() ;


        return datas ;

    }





    //根据id 删除
    public void delete(String  id) {
        db = helper.getWritableDatabase();

        // The id string is matched against the integer primary key.
        db.delete("local_select_mp3_infos","id=?",new String[]{id}) ;

        db.close() ;
    }


}
