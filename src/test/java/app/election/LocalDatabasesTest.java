/*
 * Robolectric tests of the two local SQLite stores. One test checks ElectionDbHelper after its
 * bundled location database is copied in: the state, LGA, ward and polling unit lookups by parent
 * id, and the voter totals at each level. The other checks that DatabaseHelper stores incident and
 * result drafts, reads back their fields, and deletes them by id.
 */
package app.election;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.galviza.android.model.CreateIncident;
import com.galviza.android.model.CreateResult;
import com.galviza.android.model.State;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {
    /**
     * Both helpers open their databases through the Robolectric application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns a query result into a list of names, so a whole answer can be compared as one string
     * such as "[Kano, Lagos]".
     */
    private static List<String> names(List<State> places) {
        List<String> names = new ArrayList<>();
        for (State place : places)
            names.add(place.getName());
        return names;
    }

    @Test
    public void bundledLocationsAreReadAfterCopy() {
        ElectionDbHelper db = new ElectionDbHelper(context);
        db.getWritableDatabase();
        // copyDatabase must report success before any of the lookups below is checked.
        assertTrue(db.copyDatabase(context));
        // The expected order puts Kano first, so the Lagos row, whose id is st01, is at index 1.
        assertEquals("[Kano, Lagos]", names(db.getStates()).toString());
        assertEquals("st01", db.getStates().get(1).get_id());
        assertEquals("[Ikeja, Surulere]", names(db.getLgas("st01")).toString());
        assertEquals("[Fagge Ward A, Fagge Ward B]", names(db.getWards("lg0201")).toString());
        assertEquals("[Ikeja Ward A PU 001, Ikeja Ward A PU 002]", names(db.getPollingUnits("wd010101")).toString());
        // Given an LGA id instead of a ward id, the lookup still returns polling units: four here,
        // against two for a single ward.
        assertEquals(4, db.getPollingUnits("lg0101").size());
        // Totals come back as strings; an unknown state id gives "0", not null or "".
        assertEquals("500", db.getPuVotersTotal("pu01010101", 1));
        assertEquals("900", db.getWardVotersTotal("wd010101", 2));
        assertEquals("1550", db.getLgaVotersTotal("lg0101", 1));
        assertEquals("3000", db.getVotersTotal("st01", 2));
        assertEquals("0", db.getVotersTotal("st99", 1));
    }

    @Test
    public void draftsAreStoredReadAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(context);
        CreateIncident incident = new CreateIncident();
        incident.setState_name("Lagos");
        incident.setIncident_type_id("it01");
        incident.setMedia_type(AppStorage.MEDIA_TYPE_IMAGE);
        incident.setNote("Ballot box snatched");
        incident.setIsReady(1);
        long incidentId = db.insertIncident(incident);
        CreateResult result = new CreateResult();
        result.setElection_type(1);
        result.setPolling_unit_id("pu01010101");
        result.setParties_data("[{\"pty-apc\":120}]");
        result.setTotal_votes("120");
        long resultId = db.insertResult(result);

        CreateIncident storedIncident = db.getIncidents().get(0);
        assertEquals(incidentId, storedIncident.getId());
        // The fields are joined with "|" so one assertion covers them all; MEDIA_TYPE_IMAGE reads
        // back as 1.
        assertEquals("Lagos|it01|1|Ballot box snatched|1", storedIncident.getState_name() + "|" + storedIncident.getIncident_type_id()
                + "|" + storedIncident.getMedia_type() + "|" + storedIncident.getNote() + "|" + storedIncident.getIsReady());
        // The test never sets created_at, so the store fills it in on insert; only its length of
        // 19 is checked.
        assertEquals(19, storedIncident.getCreated_at().length());
        CreateResult storedResult = db.getResults().get(0);
        assertEquals(resultId, storedResult.getId());
        assertEquals("1|pu01010101|[{\"pty-apc\":120}]|120", storedResult.getElection_type() + "|" + storedResult.getPolling_unit_id()
                + "|" + storedResult.getParties_data() + "|" + storedResult.getTotal_votes());

        db.deleteIncident(incidentId);
        db.deleteResult(resultId);
        // Deleting each draft by the id its insert returned leaves both tables empty.
        assertTrue(db.getIncidents().isEmpty() && db.getResults().isEmpty());
    }
}
