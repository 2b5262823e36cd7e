/*
 * Keeps incident reports and election results in a local SQLite file, with one table for each.
 * SQLiteOpenHelper builds both tables in onCreate the first time the file is opened. When the
 * stored schema version is lower than DATABASE_VERSION, onUpgrade drops the tables and calls
 * onCreate again, which loses every saved row. The insert and update methods copy a model object's
 * fields into ContentValues keyed by the column constants. The two get methods read every row back
 * into new model objects, and the delete methods remove one row by id. Each method opens the
 * database itself, so constructing the helper is the only setup a call needs.
 */
package app.election;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galviza.android.model.CreateIncident;
import com.galviza.android.model.CreateResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * This is a file name inside the app's private databases directory. Changing it starts a new,
     * empty database instead of reading the old file.
     */
    private static final String DATABASE_NAME = "AppDB.sqlite";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes both tables. Lowering it
     * makes opening fail with the helper's default downgrade error.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * onCreate builds its schema from these constants, so changing a column value only reaches
     * existing installs after DATABASE_VERSION rises and onUpgrade recreates the tables.
     */
    public static final String TABLE_NAME_INCIDENT = "incident";
    public static final String ID_INCIDENT = "id";
    public static final String STATE_ID_INCIDENT = "state_id";
    public static final String STATE_NAME_INCIDENT = "state_name";
    public static final String LGA_ID_INCIDENT = "lga_id";
    public static final String LGA_NAME_INCIDENT = "lga_name";
    public static final String WARD_ID_INCIDENT = "ward_id";
    public static final String WARD_NAME_INCIDENT = "ward_name";
    public static final String POLLING_UNIT_ID_INCIDENT = "polling_unit_id";
    public static final String POLLING_UNIT_NAME_INCIDENT = "polling_unit_name";
    public static final String INCIDENT_TYPE_ID = "incident_type_id";
    public static final String SUB_INCIDENT_TYPE_ID = "sub_incident_type_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_PATH_INCIDENT = "media_path";
    public static final String NOTE_INCIDENT = "note";
    /**
     * IsAnonymous and IsReady are stored in INTEGER columns and read back with getInt.
     */
    public static final String IS_ANONYMOUS_INCIDENT = "IsAnonymous";
    public static final String IS_READY = "IsReady";
    public static final String CREATED_AT_INCIDENT = "created_at";

    /**
     * Several result column names repeat the incident ones, such as id, state_name and media_path.
     * This causes no clash because every query here touches a single table.
     */
    public static final String TABLE_NAME_RESULT = "result";
    public static final String ID_RESULT = "id";
    public static final String ELECTION_TYPE = "election_type";
    public static final String STATE_ID_RESULT = "state_id";
    public static final String STATE_NAME_RESULT = "state_name";
    public static final String LGA_ID_RESULT = "lga_id";
    public static final String LGA_NAME_RESULT = "lga_name";
    public static final String WARD_ID_RESULT = "ward_id";
    public static final String WARD_NAME_RESULT = "ward_name";
    public static final String POLLING_UNIT_ID_RESULT = "polling_unit_id";
    public static final String POLLING_UNIT_NAME_RESULT = "polling_unit_name";
    /**
     * Holds all per-party figures as one TEXT value, which this class stores and returns without
     * parsing.
     */
    public static final String PARTIES_DATA = "parties_data";
    /**
     * The vote figures sit in TEXT columns, so they come back as the same strings that were saved.
     * Any SQL ordering on them would be textual, for example "10" sorts before "9".
     */
    public static final String TOTAL_PARTY_VOTES = "total_party_votes";
    public static final String TOTAL_REGISTERED_VOTERS = "total_registered_voters";
    public static final String ACCREDITED_VOTERS = "accredited_voters";
    public static final String TOTAL_VOTES = "total_votes";
    public static final String MEDIA_PATH_RESULT = "media_path";
    public static final String NOTE_RESULT = "note";
    public static final String IS_READY_RESULT = "IsReady";
    public static final String CREATED_AT_RESULT = "created_at";

    private Context context;
    /**
     * Creating the helper does not open the file. The first getWritableDatabase or
     * getReadableDatabase call opens it, and that is when onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Local device time, e.g. "yyyy-MM-dd HH:mm:ss" gives 19 characters such as
     * 2000-01-01 09:05:00; the digits are ASCII whatever the device locale.
     */
    private String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logged at error level each time the tables are built, which includes every run triggered
        // by onUpgrade.
        Log.e("onCreate DB","YES");
        //create db
        String CREATE_INCIDENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_INCIDENT + "("
                + ID_INCIDENT + " INTEGER PRIMARY KEY,"
                + STATE_ID_INCIDENT + " TEXT,"
                + STATE_NAME_INCIDENT + " TEXT,"
                + LGA_ID_INCIDENT + " TEXT,"
                + LGA_NAME_INCIDENT + " TEXT,"
                + WARD_ID_INCIDENT + " TEXT,"
                + WARD_NAME_INCIDENT + " TEXT,"
                + POLLING_UNIT_ID_INCIDENT + " TEXT,"
                + POLLING_UNIT_NAME_INCIDENT + " TEXT,"
                + INCIDENT_TYPE_ID + " TEXT,"
                + SUB_INCIDENT_TYPE_ID + " TEXT,"
                + MEDIA_TYPE + " INTEGER,"
                + MEDIA_PATH_INCIDENT + " TEXT,"
                + NOTE_INCIDENT + " TEXT,"
                + IS_ANONYMOUS_INCIDENT + " INTEGER,"
                + IS_READY + " INTEGER,"
                + CREATED_AT_INCIDENT + " DATETIME" +")";

        String CREATE_RESULT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RESULT + "("
                + ID_RESULT + " INTEGER PRIMARY KEY,"
                + ELECTION_TYPE + " INTEGER,"
                + STATE_ID_RESULT + " TEXT,"
                + STATE_NAME_RESULT + " TEXT,"
                + LGA_ID_RESULT + " TEXT,"
                + LGA_NAME_RESULT + " TEXT,"
                + WARD_ID_RESULT + " TEXT,"
                + WARD_NAME_RESULT + " TEXT,"
                + POLLING_UNIT_ID_RESULT + " TEXT,"
                + POLLING_UNIT_NAME_RESULT + " TEXT,"
                + PARTIES_DATA + " TEXT,"
                + TOTAL_PARTY_VOTES + " TEXT,"
                + TOTAL_REGISTERED_VOTERS + " TEXT,"
                + ACCREDITED_VOTERS + " TEXT,"
                + TOTAL_VOTES + " TEXT,"
                + MEDIA_PATH_RESULT + " TEXT,"
                + NOTE_RESULT + " TEXT,"
                + IS_READY_RESULT + " INTEGER,"
                + CREATED_AT_RESULT + " DATETIME" +")";

        // Both statements use IF NOT EXISTS, so running onCreate on a file that already has a
        // table leaves that table and its rows untouched.
        db.execSQL(CREATE_INCIDENT_TABLE);
        db.execSQL(CREATE_RESULT_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("onUpgrade DB","YES");
        //drop tables if they exist and run onCreate
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INCIDENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_RESULT);
        // The party and incident_type tables are dropped as well, but onCreate does not recreate
        // them, so after an upgrade the file holds only incident and result.
        db.execSQL("DROP TABLE IF EXISTS " + "party");
        db.execSQL("DROP TABLE IF EXISTS " + "incident_type");
        // This rebuilds the two tables empty; every report and result saved before the upgrade is
        // gone at this point.
        onCreate(db);
    }

    /*
     * Creating incidents
     */
    public long insertIncident(CreateIncident incident) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // Only the location name columns are written here. state_id, lga_id, ward_id and
        // polling_unit_id stay NULL in incident rows. The method returns the new row id, which is
        // the INTEGER PRIMARY KEY value, or -1 if the insert fails.
        ContentValues values = new ContentValues();
        // `id` will be inserted automatically.
        // no need to add it
        values.put(STATE_NAME_INCIDENT, incident.getState_name());
        values.put(LGA_NAME_INCIDENT, incident.getLga_name());
        values.put(WARD_NAME_INCIDENT, incident.getWard_name());
        values.put(POLLING_UNIT_NAME_INCIDENT, incident.getPolling_unit_name());
        values.put(INCIDENT_TYPE_ID, incident.getIncident_type_id());
        values.put(SUB_INCIDENT_TYPE_ID, incident.getSub_incident_type_id());
        values.put(MEDIA_TYPE, incident.getMedia_type());
        values.put(MEDIA_PATH_INCIDENT, incident.getMedia_path());
        values.put(NOTE_INCIDENT, incident.getNote());
        values.put(IS_ANONYMOUS_INCIDENT, incident.getIsAnnonymous());
        values.put(IS_READY, incident.getIsReady());
        // created_at is set only on insert, in device-local time, and updateIncident leaves it
        // alone. It therefore records when the row was first saved.
        values.put(CREATED_AT_INCIDENT, getCurrentTimeStamp());

        // insert row
        return db.insert(TABLE_NAME_INCIDENT, null, values);
    }

    /*
     * Creating results
     */
    public long insertResult(CreateResult result) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // Unlike insertIncident, this writes both the id and the name for each location level. The
        // return value follows the same rule: the new row id, or -1 on failure.
        ContentValues values = new ContentValues();
        // `id` will be inserted automatically.
        // no need to add it
        values.put(ELECTION_TYPE, result.getElection_type());

        values.put(STATE_NAME_RESULT, result.getState_name());
        values.put(STATE_ID_RESULT, result.getState_id());
        values.put(LGA_NAME_RESULT, result.getLga_name());
        values.put(LGA_ID_RESULT, result.getLga_id());
        values.put(WARD_NAME_RESULT, result.getWard_name());
        values.put(WARD_ID_RESULT, result.getWard_id());
        values.put(POLLING_UNIT_NAME_RESULT, result.getPolling_unit_name());
        values.put(POLLING_UNIT_ID_RESULT, result.getPolling_unit_id());

        values.put(PARTIES_DATA, result.getParties_data());

        values.put(TOTAL_PARTY_VOTES, result.getTotal_party_votes());
        // The model's getTotal_reg_voters value goes into the total_registered_voters column, and
        // getResults maps it back through setTotal_reg_voters.
        values.put(TOTAL_REGISTERED_VOTERS, result.getTotal_reg_voters());
        values.put(ACCREDITED_VOTERS, result.getAccredited_voters());
        values.put(TOTAL_VOTES, result.getTotal_votes());
        values.put(MEDIA_PATH_RESULT, result.getMedia_path());
        values.put(NOTE_RESULT, result.getNote());
        values.put(IS_READY_RESULT, result.getIsReady());
        // Same timestamp rule as incidents: set once here and kept by updateResult.
        values.put(CREATED_AT_RESULT, getCurrentTimeStamp());

        // insert row
        return db.insert(TABLE_NAME_RESULT, null, values);
    }

    /*
     * update incident
     */
    public int updateIncident(CreateIncident incident) {
        // Rewrites every editable column of the row whose id equals incident.getId() and returns
        // how many rows changed, which is 0 when no row has that id. The id is bound as text, and
        // the column's INTEGER affinity converts it for the comparison, so id 7 matches "7".
        // created_at is left as stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(STATE_NAME_INCIDENT, incident.getState_name());
        values.put(LGA_NAME_INCIDENT, incident.getLga_name());
        values.put(WARD_NAME_INCIDENT, incident.getWard_name());
        values.put(POLLING_UNIT_NAME_INCIDENT, incident.getPolling_unit_name());
        values.put(INCIDENT_TYPE_ID, incident.getIncident_type_id());
        values.put(SUB_INCIDENT_TYPE_ID, incident.getSub_incident_type_id());
        values.put(MEDIA_TYPE, incident.getMedia_type());
        values.put(MEDIA_PATH_INCIDENT, incident.getMedia_path());
        values.put(NOTE_INCIDENT, incident.getNote());
        values.put(IS_ANONYMOUS_INCIDENT, incident.getIsAnnonymous());
        values.put(IS_READY, incident.getIsReady());

        // updating row
        return db.update(TABLE_NAME_INCIDENT, values, ID_INCIDENT + " = ?",
                new String[]{String.valueOf(incident.getId())});
    }

    /*
     * update result
     */
    public int updateResult(CreateResult result) {
        // Follows the same pattern as updateIncident for the result table. Every column except id
        // and created_at is rewritten, including election_type, and the return value is the count
        // of rows changed.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ELECTION_TYPE, result.getElection_type());
        values.put(STATE_NAME_RESULT, result.getState_name());
        values.put(STATE_ID_RESULT, result.getState_id());
        values.put(LGA_NAME_RESULT, result.getLga_name());
        values.put(LGA_ID_RESULT, result.getLga_id());
        values.put(WARD_NAME_RESULT, result.getWard_name());
        values.put(WARD_ID_RESULT, result.getWard_id());
        values.put(POLLING_UNIT_NAME_RESULT, result.getPolling_unit_name());
        values.put(POLLING_UNIT_ID_RESULT, result.getPolling_unit_id());

        values.put(PARTIES_DATA, result.getParties_data());

        values.put(TOTAL_PARTY_VOTES, result.getTotal_party_votes());
        values.put(TOTAL_REGISTERED_VOTERS, result.getTotal_reg_voters());
        values.put(ACCREDITED_VOTERS, result.getAccredited_voters());
        values.put(TOTAL_VOTES, result.getTotal_votes());
        values.put(MEDIA_PATH_RESULT, result.getMedia_path());
        values.put(NOTE_RESULT, result.getNote());
        values.put(IS_READY_RESULT, result.getIsReady());

        // updating row
        return db.update(TABLE_NAME_RESULT, values, ID_RESULT + " = ?",
                new String[]{String.valueOf(result.getId())});
    }

    /**
     * Deletes the row with this id. The deleted-row count is not returned, so an unknown id
     * deletes nothing and reports nothing.
     */
    public void deleteIncident(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_INCIDENT, ID_INCIDENT + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Works like deleteIncident for the result table, with the same match on id.
     */
    public void deleteResult(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_RESULT, ID_RESULT + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Loads every incident row into a new list. The query has no ORDER BY, so rows come in
     * whatever order SQLite returns them. An empty table gives an empty list, never null.
     */
    public List<CreateIncident> getIncidents() {
        List<CreateIncident> incidents = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME_INCIDENT;
        // Logs the query text at error level on every call.
        Log.e("DataBaseHelper", selectQuery);

        // getReadableDatabase normally hands back the same writable connection that the insert and
        // update methods use.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all records and adding to incidents list
        if (cursor.moveToFirst()) {
            // If moveToFirst returns false, the table is empty and the loop is skipped. Otherwise
            // the do-while reads the current row before moveToNext advances.
            do {
                CreateIncident incident = new CreateIncident();
                // Each column is found by name with getColumnIndex, so the column order of SELECT
                // * does not matter.
                incident.setId(cursor.getInt(cursor.getColumnIndex(ID_INCIDENT)));
                // For incidents only the location names are read back; the id columns are skipped,
                // matching insertIncident, which never writes them.
                incident.setState_name((cursor.getString(cursor.getColumnIndex(STATE_NAME_INCIDENT))));
                incident.setLga_name((cursor.getString(cursor.getColumnIndex(LGA_NAME_INCIDENT))));
                incident.setWard_name((cursor.getString(cursor.getColumnIndex(WARD_NAME_INCIDENT))));
                incident.setPolling_unit_name((cursor.getString(cursor.getColumnIndex(POLLING_UNIT_NAME_INCIDENT))));
                incident.setIncident_type_id((cursor.getString(cursor.getColumnIndex(INCIDENT_TYPE_ID))));
                incident.setSub_incident_type_id((cursor.getString(cursor.getColumnIndex(SUB_INCIDENT_TYPE_ID))));
                // media_type, IsAnonymous and IsReady are read with getInt to match their INTEGER
                // columns.
                incident.setMedia_type(cursor.getInt(cursor.getColumnIndex(MEDIA_TYPE)));
                incident.setMedia_path((cursor.getString(cursor.getColumnIndex(MEDIA_PATH_INCIDENT))));
                incident.setNote((cursor.getString(cursor.getColumnIndex(NOTE_INCIDENT))));
                incident.setIsAnnonymous(cursor.getInt(cursor.getColumnIndex(IS_ANONYMOUS_INCIDENT)));
                incident.setIsReady(cursor.getInt(cursor.getColumnIndex(IS_READY)));
                // created_at comes back as the text written by getCurrentTimeStamp.
                incident.setCreated_at((cursor.getString(cursor.getColumnIndex(CREATED_AT_INCIDENT))));

                incidents.add(incident);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed. The helper keeps the database connection open for later
        // calls.
        cursor.close();

        return incidents;
    }

    /**
     * Reads the result table the same way getIncidents reads incidents, but here the four location
     * ids are restored as well as the names.
     */
    public List<CreateResult> getResults() {
        List<CreateResult> results = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME_RESULT;
        Log.e("DataBaseHelper", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all records and adding to result list
        if (cursor.moveToFirst()) {
            do {
                CreateResult result = new CreateResult();
                result.setId(cursor.getInt(cursor.getColumnIndex(ID_RESULT)));
                // Apart from id and IsReady, election_type is the only result column read as an
                // int.
                result.setElection_type(cursor.getInt(cursor.getColumnIndex(ELECTION_TYPE)));
                result.setState_name((cursor.getString(cursor.getColumnIndex(STATE_NAME_RESULT))));
                result.setLga_name((cursor.getString(cursor.getColumnIndex(LGA_NAME_RESULT))));
                result.setWard_name((cursor.getString(cursor.getColumnIndex(WARD_NAME_RESULT))));
                result.setPolling_unit_name((cursor.getString(cursor.getColumnIndex(POLLING_UNIT_NAME_RESULT))));
                result.setState_id((cursor.getString(cursor.getColumnIndex(STATE_ID_RESULT))));
                result.setLga_id((cursor.getString(cursor.getColumnIndex(LGA_ID_RESULT))));
                result.setWard_id((cursor.getString(cursor.getColumnIndex(WARD_ID_RESULT))));
                result.setPolling_unit_id((cursor.getString(cursor.getColumnIndex(POLLING_UNIT_ID_RESULT))));
                result.setParties_data((cursor.getString(cursor.getColumnIndex(PARTIES_DATA))));

                // The vote figures are read with getString, matching their TEXT columns.
                result.setTotal_party_votes((cursor.getString(cursor.getColumnIndex(TOTAL_PARTY_VOTES))));
                result.setTotal_reg_voters((cursor.getString(cursor.getColumnIndex(TOTAL_REGISTERED_VOTERS))));
                result.setAccredited_voters((cursor.getString(cursor.getColumnIndex(ACCREDITED_VOTERS))));
                result.setTotal_votes((cursor.getString(cursor.getColumnIndex(TOTAL_VOTES))));
                result.setMedia_path((cursor.getString(cursor.getColumnIndex(MEDIA_PATH_RESULT))));
                result.setNote((cursor.getString(cursor.getColumnIndex(NOTE_RESULT))));
                result.setIsReady(cursor.getInt(cursor.getColumnIndex(IS_READY_RESULT)));
                result.setCreated_at((cursor.getString(cursor.getColumnIndex(CREATED_AT_RESULT))));

                results.add(result);
            } while (cursor.moveToNext());
        }
        // Closed after the loop so the cursor's resources are freed before the list is returned.
        cursor.close();

        return results;
    }
}
