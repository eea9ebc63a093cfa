package app.transfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivio.anydroid.MainApplication;

/**
 * Opens the app database and creates the tables the DAOs use. getDatabase and releaseDatabase are
 * counted, so the database is closed only when the last user releases it.
 */
public class DatabaseProvider extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "anydroid.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseProvider helper;
    private static SQLiteDatabase database;
    private static int openCount;

    private DatabaseProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DatabaseProvider(MainApplication.getAppContext());
        }
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public static synchronized void releaseDatabase(SQLiteDatabase sQLiteDatabase) {
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && sQLiteDatabase != null && sQLiteDatabase.isOpen()) {
            sQLiteDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists historytable_1 (_id integer primary key autoincrement,groupId text,memberId text,size long,time long,name text,path text,downloadUrl text,send integer,state integer,thumbnail)");
        db.execSQL("create table if not exists sessiontable_1 (_id integer primary key autoincrement,groupId text,name text,count long,size long,time long,deviceId text,taskCategroy text)");
        db.execSQL("create table if not exists devicetable_1 (_id integer primary key autoincrement,deviceId text,platform text,deviceName text,modifytime long)");
        db.execSQL("create table if not exists keyvaluetable_1 (name text primary key,value text)");
        db.execSQL("create table if not exists clouduploadtable_1 (taskId text primary key,data text,state integer,createTime long)");
        db.execSQL("create table if not exists clouddownloadtable_1 (taskId text primary key,data text,state integer,createTime long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
