package app.election;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galviza.android.model.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only location data bundled as assets/PU.sqlite: states, LGAs, wards, polling units and the
 * registered-voter totals. copyDatabase puts the asset in place of the database file.
 */
public class ElectionDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PU.sqlite";
    // Equal to the bundled file's PRAGMA user_version, so onCreate/onUpgrade never run on it.
    private static final int DATABASE_VERSION = 1;

    // voters_total.level values
    private static final int LEVEL_STATE = 1;
    private static final int LEVEL_LGA = 2;
    private static final int LEVEL_WARD = 3;
    private static final int LEVEL_PU = 4;

    public ElectionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the bundled file (copyDatabase).
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A new bundled file is installed by copyDatabase (DatabasePrefs decides when).
    }

    /**
     * Copies assets/PU.sqlite over the database file. The open connection is closed first and any
     * journal files are removed. Returns false when the copy fails.
     */
    public boolean copyDatabase(Context context) {
        close();
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        new File(dbFile.getPath() + "-journal").delete();
        new File(dbFile.getPath() + "-wal").delete();
        new File(dbFile.getPath() + "-shm").delete();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(DATABASE_NAME);
            out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e("ElectionDbHelper", "copyDatabase: " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private List<State> readList(String sql, String[] args) {
        List<State> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                State state = new State();
                state.set_id(cursor.getString(cursor.getColumnIndex("_id")));
                state.setName(cursor.getString(cursor.getColumnIndex("name")));
                list.add(state);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<State> getStates() {
        return readList("SELECT _id, name FROM state ORDER BY name", null);
    }

    public List<State> getLgas(String stateId) {
        return readList("SELECT _id, name FROM lga WHERE state_id = ? ORDER BY name", new String[]{stateId});
    }

    public List<State> getWards(String lgaId) {
        return readList("SELECT _id, name FROM ward WHERE lga_id = ? ORDER BY name", new String[]{lgaId});
    }

    /**
     * Polling units of a ward or of an LGA: id may be either (ids are unique across levels).
     */
    public List<State> getPollingUnits(String id) {
        return readList("SELECT _id, name FROM polling_unit WHERE ward_id = ? OR lga_id = ? ORDER BY name",
                new String[]{id, id});
    }

    /**
     * Registered voters of one place for one election type (1 presidential, 2 governorship), as
     * text; "0" when the database has no figure.
     */
    private String readTotal(int level, String levelId, int totalType) {
        String total = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT total FROM voters_total WHERE level = ? AND level_id = ? AND total_type = ?",
                new String[]{String.valueOf(level), levelId, String.valueOf(totalType)});
        if (cursor.moveToFirst()) {
            total = String.valueOf(cursor.getLong(0));
        }
        cursor.close();
        return total;
    }

    public String getVotersTotal(String stateId, int totalType) {
        return readTotal(LEVEL_STATE, stateId, totalType);
    }

    public String getLgaVotersTotal(String lgaId, int totalType) {
        return readTotal(LEVEL_LGA, lgaId, totalType);
    }

    public String getWardVotersTotal(String wardId, int totalType) {
        return readTotal(LEVEL_WARD, wardId, totalType);
    }

    public String getPuVotersTotal(String puId, int totalType) {
        return readTotal(LEVEL_PU, puId, totalType);
    }
}
