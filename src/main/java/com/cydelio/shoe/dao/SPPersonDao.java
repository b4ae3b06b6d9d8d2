/*
 * Region table (province 1, city 2, district 3, town 4) kept in an SQLite database the app creates.
 * On first use the helper's onCreate fills the table from the asset region.csv (id,name,parentId,
 * level with a header line); later queries read the database only. Queries bind their values as
 * selection args and keep the file's row order.
 */
package com.cydelio.shoe.dao;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cydelio.shoe.data.SPRegionModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据：省、市、区、镇
 */
public class SPPersonDao {
    /**
     * Raising DB_VERSION makes the helper call onUpgrade, which drops the table and imports it
     * again.
     */
    private static final String DB_NAME = "region.db";
    private static final int DB_VERSION = 1;
    /**
     * Read only inside onCreate. Changing the asset has no effect on a database that already
     * exists until the version is raised.
     */
    private static final String REGION_ASSET = "region.csv";

    private static final String TABLE_REGION = "region";
    private static final String COL_ID = "id";
    private static final String COL_NAME = "name";
    private static final String COL_PARENT_ID = "parent_id";
    private static final String COL_LEVEL = "level";

    /**
     * One shared instance, replaced under the class lock in getInstance.
     */
    private static SPPersonDao inst;

    private final Context appContext;
    private final RegionDbHelper dbHelper;

    private SPPersonDao(Context appContext) {
        this.appContext = appContext;
        this.dbHelper = new RegionDbHelper(appContext);
    }

    /**
     * One instance per application context; a new application gets a new instance, so no helper
     * outlives the application it was opened for.
     */
    public static synchronized SPPersonDao getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null. The comparison
        // below is by identity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (inst == null || inst.appContext != app) {
            inst = new SPPersonDao(app);
        }
        return inst;
    }

    /**
     * 按级别查询，如 1 为全部省份
     */
    public List<SPRegionModel> queryRegionByLevel(int level) {
        // For example, level 1 gives the selection "level = ?" with the arg "1", and returns the
        // provinces in file order.
        return query(COL_LEVEL + " = ?", new String[]{String.valueOf(level)});
    }

    /**
     * 查询某地区的下级地区
     */
    public List<SPRegionModel> queryRegionByParentID(String parentId) {
        // A null parent id is bound as an empty string, so it matches only rows stored with an
        // empty parent_id.
        return query(COL_PARENT_ID + " = ?", new String[]{parentId == null ? "" : parentId});
    }

    private List<SPRegionModel> query(String selection, String[] selectionArgs) {
        List<SPRegionModel> regions = new ArrayList<>();
        // The first call here opens the database and runs onCreate, which imports the whole CSV on
        // the caller's thread.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordering by rowid returns rows in insert order, which is the CSV line order.
        Cursor cursor = db.query(TABLE_REGION, new String[]{COL_ID, COL_NAME, COL_PARENT_ID, COL_LEVEL},
                selection, selectionArgs, null, null, "rowid");
        try {
            // With no matches, the result is an empty list, not null.
            while (cursor.moveToNext()) {
                SPRegionModel region = new SPRegionModel();
                region.setId(cursor.getString(0));
                region.setName(cursor.getString(1));
                region.setParentId(cursor.getString(2));
                // The column indexes 0 to 3 follow the order of the projection above.
                region.setLevel(cursor.getInt(3));
                regions.add(region);
            }
        } finally {
            cursor.close();
        }
        return regions;
    }

    private static class RegionDbHelper extends SQLiteOpenHelper {
        private final Context context;

        RegionDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs inside the helper's transaction, so a failed import leaves no table
            // and the next open tries again.
            db.execSQL("CREATE TABLE " + TABLE_REGION + " ("
                    + COL_ID + " TEXT PRIMARY KEY, "
                    + COL_NAME + " TEXT NOT NULL, "
                    + COL_PARENT_ID + " TEXT NOT NULL, "
                    + COL_LEVEL + " INTEGER NOT NULL)");
            // One index for each query shape: lookup by parent and lookup by level.
            db.execSQL("CREATE INDEX idx_region_parent ON " + TABLE_REGION + " (" + COL_PARENT_ID + ")");
            db.execSQL("CREATE INDEX idx_region_level ON " + TABLE_REGION + " (" + COL_LEVEL + ")");
            importRegions(db, context.getAssets());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // In SQLite, dropping the table also drops its two indexes, so onCreate can create
            // them again without a clash.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGION);
            onCreate(db);
        }

        private void importRegions(SQLiteDatabase db, AssetManager assets) {
            // Compiled once and rebound for each line, which avoids a new statement for every row.
            SQLiteStatement insert = db.compileStatement("INSERT INTO " + TABLE_REGION
                    + " (" + COL_ID + ", " + COL_NAME + ", " + COL_PARENT_ID + ", " + COL_LEVEL + ") VALUES (?, ?, ?, ?)");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(assets.open(REGION_ASSET), StandardCharsets.UTF_8));
                String line;
                boolean header = true;
                while ((line = reader.readLine()) != null) {
                    if (header) {
                        // 第一行为列名
                        header = false;
                        continue;
                    }
                    // Lines are trimmed and blank lines skipped, so trailing empty lines in the
                    // asset are accepted.
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    // split drops trailing empty fields. "1,a,0," gives 3 columns and a name with
                    // a comma gives 5, so both abort the import.
                    String[] cols = line.split(",");
                    if (cols.length != 4) {
                        // The exception reaches the caller of the first getReadableDatabase, in
                        // query.
                        throw new IllegalStateException("region.csv: bad line: " + line);
                    }
                    insert.clearBindings();
                    insert.bindString(1, cols[0].trim());
                    insert.bindString(2, cols[1].trim());
                    insert.bindString(3, cols[2].trim());
                    // A non-numeric level throws NumberFormatException, which aborts the import in
                    // the same way.
                    insert.bindLong(4, Integer.parseInt(cols[3].trim()));
                    insert.executeInsert();
                }
            } catch (IOException e) {
                // Wrapped as unchecked because onCreate cannot throw IOException.
                throw new IllegalStateException("region.csv: cannot read", e);
            } finally {
                // The statement is closed even when the import fails. An error while closing the
                // reader is ignored.
                insert.close();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
