/*
 * SQLiteOpenHelper that takes its schema from arrays. When the database file is new, onCreate runs
 * each statement in createSqls in order. A higher version number triggers onUpgrade, which drops
 * every table in tableNames and then calls onCreate, so all rows in those tables are lost.
 * createSqls must create whatever tableNames lists for the rebuild to match.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the given tables; an upgrade drops the named tables and creates them again.
 */
public class DbHelper extends SQLiteOpenHelper {
    public final String[] createSqls;
    public final String[] tableNames;

    public DbHelper(Context context, String dbName, int version, String[] createSqls, String[] tableNames) {
        super(context, dbName, null, version);
        this.createSqls = createSqls;
        this.tableNames = tableNames;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createSqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : tableNames) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }
}
