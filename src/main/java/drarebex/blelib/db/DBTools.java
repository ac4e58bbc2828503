/*
 * Keeps band records in one SQLite table keyed by a 12-digit date string, and reads them back by
 * day or by range. Records arrive through insertHealthSport, which replaces any row with the same
 * date, and come out of selectDataTime sorted by date. getHealthSport only builds the bounds of
 * one day. A single helper is shared across the process through getInstance, which holds the
 * application context.
 */
package drarebex.blelib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import drarebex.blelib.model.HealthSport;

/**
 * Stores the band's records, one row per date ("yyyyMMddHHmm").
 */
public class DBTools extends SQLiteOpenHelper {
    private static final String DB_NAME = "blelib.db";
    private static final String TABLE = "health_sport";

    /**
     * Set once by getInstance and reused from then on.
     */
    public static DBTools dbTools;

    /**
     * Synchronized so that two threads asking at once still create only one helper; the
     * application context keeps the helper from holding a shorter-lived Context.
     */
    public static synchronized DBTools getInstance(Context context) {
        if (dbTools == null)
            dbTools = new DBTools(context.getApplicationContext());
        return dbTools;
    }

    private DBTools(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order in which selectDataTime reads values by index, 0 to
        // 6.
        db.execSQL("CREATE TABLE " + TABLE + " (date TEXT PRIMARY KEY, type INTEGER, step INTEGER, heart INTEGER,"
                + " resting_heart INTEGER, systolic INTEGER, diatolic INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertHealthSport(HealthSport sport) {
        ContentValues values = new ContentValues();
        values.put("date", sport.getDate());
        values.put("type", sport.getType());
        values.put("step", sport.getStep());
        values.put("heart", sport.getHeartValue());
        values.put("resting_heart", sport.getRestingHeartValue());
        values.put("systolic", sport.getSystolicValue());
        values.put("diatolic", sport.getDiatolicValue());
        // CONFLICT_REPLACE makes a second record for the same date overwrite the first rather than
        // fail on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<HealthSport> getHealthSport(int year, int month, int day) {
        // Digits are zero-padded to a fixed width, so comparing keys as strings follows time
        // order; one day spans "yyyyMMdd0000" to "yyyyMMdd2359".
        String dayStr = String.format(Locale.US, "%04d%02d%02d", year, month, day);
        return selectDataTime(dayStr + "0000", dayStr + "2359");
    }

    public List<HealthSport> selectDataTime(String from, String to) {
        List<HealthSport> list = new ArrayList<>();
        // Both bounds are inclusive. The null projection returns every column in table order,
        // which the index reads below rely on; no match gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "date >= ? AND date <= ?",
                new String[]{from, to}, null, null, "date");
        try {
            while (cursor.moveToNext()) {
                list.add(new HealthSport(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)));
            }
        } finally {
            // Closed in finally so that a failing read doesn't leak the cursor.
            cursor.close();
        }
        return list;
    }
}
