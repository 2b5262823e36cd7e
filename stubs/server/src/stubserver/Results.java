// Backend replacement (stand-in) for the app's REST API: election results. Submissions by agents (polling unit) and
// super agents (result_level 1-4), change requests and changes, and the sums the result screens show (api.md §5-7,
// §14-23, §43-46).
package stubserver;

import static stubserver.Store.arr;
import static stubserver.Store.now;
import static stubserver.Store.obj;
import static stubserver.Store.ref;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Res;

final class Results {
    /** Location key of a stored result at level 1 state, 2 LGA, 3 ward, 4 polling unit. */
    static final String[] LEVEL_KEY = {null, "state", "lga", "ward", "polling_unit"};
    private final Store st;

    Results(Store st) {
        this.st = st;
    }

    /** POST result/{election} (agent, role 2, polling unit) and result/super-agent/{election} (role 3, result_level). */
    Res submit(JsonObject u, String election, boolean superAgent, JsonObject b) {
        int role = u.get("role").getAsInt();
        if (role != (superAgent ? 3 : 2)) throw new Fail(400, "Not allowed");
        int level = superAgent ? (int) num(b, "result_level", 0) : 4;
        if (level < 1 || level > 4) throw new Fail(400, "Invalid result_level");
        JsonObject loc = b.has("location") && b.get("location").isJsonObject() ? b.getAsJsonObject("location") : new JsonObject();
        JsonObject[] area = st.locate(str(loc, "state"), str(loc, "lga"), str(loc, "ward"), str(loc, "pu"));
        if (area[level - 1] == null) throw new Fail(400, "Unknown location");
        if (election.equals("governor") && !area[0].get("governorship").getAsBoolean())
            throw new Fail(400, "No governorship election in " + str(area[0], "name"));
        JsonArray votes = partyVotes(b.get("results"));
        long accredited = num(b, "accredited", 0), valid = num(b, "valid", 0);
        String areaId = str(area[level - 1], "_id");
        for (JsonObject r : st.results)
            if (r.get("election").getAsString().equals(election) && level(r) == level && areaId.equals(areaId(r)))
                throw new Fail(str(r, "user").equals(str(u, "_id")) ? 400 : 409, "Result is already posted at this level");
        JsonObject r = obj("_id", st.newId(), "user", str(u, "_id"), "election", election, "role", role, "result_level", level,
                "results", votes, "accredited", accredited, "valid", valid, "note", str(b, "note"), "image", str(b, "image"),
                "createdAt", now());
        for (int i = 1; i <= level; i++) r.add(LEVEL_KEY[i], ref(area[i - 1]));
        st.results.add(r);
        return StubServer.ok(obj("message", "Result submitted", "data", myResult(r)));
    }

    /** results: [{party: _id or short_name, vote}] -> [{party: _id, vote}]; 400 for an unknown party or a bad vote. */
    private JsonArray partyVotes(JsonElement results) {
        if (results == null || !results.isJsonArray()) throw new Fail(400, "results missing");
        JsonArray a = new JsonArray();
        for (JsonElement e : results.getAsJsonArray()) {
            JsonObject p = e.isJsonObject() ? st.party(String.valueOf(str(e.getAsJsonObject(), "party"))) : null;
            if (p == null) throw new Fail(400, "Unknown party");
            a.add(obj("party", str(p, "_id"), "vote", num(e.getAsJsonObject(), "vote", -1)));
        }
        return a;
    }

    /** A non-negative whole number (JSON number or numeric string), else 400. */
    static long num(JsonObject o, String key, long absent) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            if (absent < 0) throw new Fail(400, key + " missing");
            return absent;
        }
        try {
            long v = o.get(key).getAsLong();
            if (v >= 0) return v;
        } catch (RuntimeException ignored) {
        }
        throw new Fail(400, "Invalid " + key);
    }

    private static int level(JsonObject r) {
        return r.get("result_level").getAsInt();
    }

    private static String areaId(JsonObject r) {
        return str(r.getAsJsonObject(LEVEL_KEY[level(r)]), "_id");
    }

    /** Sum of one election over an area (level 0 = whole country). */
    static final class Agg {
        final Map<String, Long> votes = new LinkedHashMap<>();
        long accredited, valid, registered, total;
        int pus, covered, used;
    }

    /** Polling-unit results count first; a super agent's ward/LGA/state result counts for its area when no polling
     *  unit of that area has a result of its own and the area lies inside the one asked for. */
    Agg sum(String election, int level, String areaId) {
        Agg a = new Agg();
        Set<String> inside = new HashSet<>(), covered = new HashSet<>();
        for (JsonObject p : st.pollsIn(level, areaId)) {
            inside.add(str(p, "_id"));
            a.registered += p.get("registered_voters").getAsLong();
        }
        a.pus = inside.size();
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : st.results) if (r.get("election").getAsString().equals(election)) rs.add(r);
        rs.sort(Comparator.comparingInt(r -> -level(r)));
        for (JsonObject r : rs) {
            Set<String> pus = new HashSet<>();
            for (JsonObject p : st.pollsIn(level(r), areaId(r))) pus.add(str(p, "_id"));
            if (!inside.containsAll(pus) || pus.stream().anyMatch(covered::contains)) continue;
            covered.addAll(pus);
            for (JsonElement e : r.getAsJsonArray("results")) {
                long v = e.getAsJsonObject().get("vote").getAsLong();
                a.votes.merge(str(e.getAsJsonObject(), "party"), v, Long::sum);
                a.total += v;
            }
            a.accredited += r.get("accredited").getAsLong();
            a.valid += r.get("valid").getAsLong();
            a.used++;
        }
        a.covered = covered.size();
        return a;
    }

    /** Parties with votes but a share under this many percent; two or more of them are shown as one "OTHERS" entry. */
    static final double MINOR_SHARE = 5;

    /** {partyData, totalVotes (registered voters), accredited, validVoters, voteSubmitedPercent} as ResultFragment reads it;
     *  the minor parties (MINOR_SHARE), when two or more, are one "OTHERS" entry listing them in partiesData. */
    JsonObject render(Agg a) {
        JsonArray partyData = new JsonArray(), minor = new JsonArray();
        long minorVotes = 0;
        for (JsonObject p : st.parties.values()) {
            long v = a.votes.getOrDefault(str(p, "_id"), 0L);
            partyData.add(obj("_id", str(p, "_id"), "short_name", str(p, "short_name"), "full_name", str(p, "full_name"),
                    "color_hash", str(p, "color_hash"), "vote", v, "percent", percent(v, a.total)));
            if (v > 0 && share(v, a.total) < MINOR_SHARE) {
                minor.add(obj("short_name", str(p, "short_name"), "full_name", str(p, "full_name"), "vote", v, "percent", percent(v, a.total)));
                minorVotes += v;
            }
        }
        if (minor.size() > 1) {
            for (JsonElement m : minor)
                for (int i = partyData.size() - 1; i >= 0; i--)
                    if (str(partyData.get(i).getAsJsonObject(), "short_name").equals(str(m.getAsJsonObject(), "short_name"))) partyData.remove(i);
            partyData.add(obj("_id", "others", "short_name", "OTHERS", "full_name", "Other parties", "color_hash", "#9E9E9E",
                    "vote", minorVotes, "percent", percent(minorVotes, a.total), "partiesData", minor));
        }
        return obj("partyData", partyData, "totalVotes", a.registered, "accredited", a.accredited, "validVoters", a.valid,
                "voteSubmitedPercent", percent(a.covered, a.pus));
    }

    /** 100*part/whole rounded to 2 places as text; exactly "0" when part is 0 (the app hides such parties). */
    static String percent(long part, long whole) {
        return part == 0 || whole == 0 ? "0" : BigDecimal.valueOf(share(part, whole)).stripTrailingZeros().toPlainString();
    }

    static double share(long part, long whole) {
        return whole == 0 ? 0 : BigDecimal.valueOf(100.0 * part / whole).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** GET result/{election}?state|lga|ward|poll=<id> (the most specific key given; none = whole country). */
    Res area(String election, Map<String, String> q) {
        String[] keys = {null, "state", "lga", "ward", "poll"};
        int level = 0;
        for (int i = 4; i >= 1 && level == 0; i--) if (q.get(keys[i]) != null && !q.get(keys[i]).isEmpty()) level = i;
        String id = level == 0 ? null : q.get(keys[level]);
        if (st.pollsIn(level, id).isEmpty()) throw new Fail(400, "Unknown area");
        Agg a = sum(election, level, id);
        return a.used == 0 ? new Res(204, null, null) : StubServer.ok(render(a));
    }

    /** GET slider/results: the national presidential sum and one governorship sum per state that has results. */
    Res slider() {
        Agg pres = sum("presidential", 0, null);
        JsonArray governor = new JsonArray();
        for (JsonObject s : st.states.values()) {
            if (!s.get("governorship").getAsBoolean()) continue;
            Agg g = sum("governor", 1, str(s, "_id"));
            if (g.used == 0) continue;
            JsonObject o = render(g);
            o.addProperty("state", str(s, "name"));
            o.addProperty("state_id", str(s, "_id"));
            governor.add(o);
        }
        if (pres.used == 0 && governor.size() == 0) return new Res(204, null, null);
        return StubServer.ok(obj("presidential", render(pres), "governor", governor));
    }

    /** GET party/{partyId}/result: the party's presidential share per state. */
    Res partyByState(String partyId) {
        if (!st.parties.containsKey(partyId)) throw new Fail(400, "Unknown party");
        JsonArray rows = new JsonArray();
        long leading = 0;
        for (JsonObject s : st.states.values()) {
            Agg a = sum("presidential", 1, str(s, "_id"));
            long v = a.votes.getOrDefault(partyId, 0L);
            if (a.total > 0 && share(v, a.total) >= 25) leading++;
            rows.add(obj("state", str(s, "name"), "stateVote", v, "totalVote", a.total, "resultPercent", share(v, a.total)));
        }
        return StubServer.ok(obj("leadingIn", leading, "totalState", st.states.size(), "stateResult", rows,
                "stateWinningPercent", 0, "totalVoteFallsAtState", 0, "totalPartyVoteAtState", 0, "totalLga", 0,
                "lgaResult", new JsonArray()));
    }

    /** GET state/{stateId}/party/{partyId}/result: the party's governorship share per LGA of the state. */
    Res partyByLga(String stateId, String partyId) {
        if (!st.states.containsKey(stateId) || !st.parties.containsKey(partyId)) throw new Fail(400, "Unknown state or party");
        JsonArray rows = new JsonArray();
        long leading = 0, count = 0;
        for (JsonObject l : st.lgas.values()) {
            if (!stateId.equals(str(l, "state_id"))) continue;
            count++;
            Agg a = sum("governor", 2, str(l, "_id"));
            long v = a.votes.getOrDefault(partyId, 0L);
            if (a.total > 0 && share(v, a.total) >= 25) leading++;
            rows.add(obj("lga", str(l, "name"), "lgaVote", v, "totalVote", a.total, "result", share(v, a.total)));
        }
        Agg s = sum("governor", 1, stateId);
        long sv = s.votes.getOrDefault(partyId, 0L);
        return StubServer.ok(obj("leadingIn", leading, "totalLga", count, "lgaResult", rows, "totalState", 0,
                "stateResult", new JsonArray(), "stateWinningPercent", share(sv, s.total),
                "totalVoteFallsAtState", s.total, "totalPartyVoteAtState", sv));
    }

    /** A stored result in the MyResult shape (user as a string, locations as {_id, name}, image as a URL). */
    JsonObject myResult(JsonObject r) {
        JsonObject o = obj("_id", str(r, "_id"), "user", str(r, "user"), "result_type", str(r, "election"),
                "result_level", level(r), "accredited", r.get("accredited"), "valid", r.get("valid"),
                "image", st.mediaUrl(str(r, "image")), "note", str(r, "note"), "results", r.get("results").deepCopy(),
                "createdAt", str(r, "createdAt"));
        for (int i = 1; i <= 4; i++) if (r.has(LEVEL_KEY[i])) o.add(LEVEL_KEY[i], r.get(LEVEL_KEY[i]).deepCopy());
        return o;
    }

    /** GET my-result/{election}: the user's own results, newest first (bare array). */
    Res mine(JsonObject u, String election) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = st.results.size() - 1; i >= 0; i--) {
            JsonObject r = st.results.get(i);
            if (str(r, "user").equals(str(u, "_id")) && str(r, "election").equals(election)) list.add(myResult(r));
        }
        return StubServer.ok(arr(list));
    }

    /** GET user/{election}/result/detail?poll|ward|lga|state (or *_id, pu_id, polling_unit_id)=<id>: the user's result there. */
    Res detail(JsonObject u, String election, Map<String, String> q) {
        String[][] keys = {{"poll", "pu_id", "polling_unit_id", "polling_unit"}, {"ward", "ward_id"}, {"lga", "lga_id"}, {"state", "state_id"}};
        for (int i = 0; i < 4; i++)
            for (String k : keys[i]) {
                String id = q.get(k);
                if (id == null || id.isEmpty()) continue;
                for (JsonObject r : st.results)
                    if (str(r, "user").equals(str(u, "_id")) && str(r, "election").equals(election) && level(r) == 4 - i
                            && id.equals(areaId(r))) return StubServer.ok(myResult(r));
                throw new Fail(404, "No result");
            }
        throw new Fail(400, "No location given");
    }

    private JsonObject result(String id, String election) {
        for (JsonObject r : st.results) if (str(r, "_id").equals(id) && str(r, "election").equals(election)) return r;
        return null;
    }

    /** PUT {election}-result/user/{userId}/{resultId}/{pollId}/requests: a change request, stored as pending. */
    Res changeRequest(JsonObject u, String election, String userId, String resultId, String pollId, JsonObject body) {
        if (!userId.equals(str(u, "_id"))) throw new Fail(400, "Not allowed");
        if (result(resultId, election) == null) throw new Fail(400, "Unknown result");
        if (!st.polls.containsKey(pollId)) throw new Fail(400, "Unknown polling unit");
        JsonObject c = obj("_id", st.newId(), "user", userId, "election_type", election, "result", resultId, "poll", pollId,
                "payload", body, "status", "pending", "createdAt", now());
        st.changeRequests.add(c);
        return StubServer.ok(obj("message", "Request submitted", "data", c));
    }

    /** PUT result-change/{resultId}/user/{userId}/{election}: the owner changes votes/accredited/valid/note/image. */
    Res change(JsonObject u, String election, String resultId, String userId, JsonObject body) {
        JsonObject r = result(resultId, election);
        if (!userId.equals(str(u, "_id")) || r == null || !userId.equals(str(r, "user"))) throw new Fail(400, "Not allowed");
        JsonArray votes = body.has("results") ? partyVotes(body.get("results")) : null;
        long accredited = num(body, "accredited", r.get("accredited").getAsLong()), valid = num(body, "valid", r.get("valid").getAsLong());
        if (votes != null) r.add("results", votes);
        r.addProperty("accredited", accredited);
        r.addProperty("valid", valid);
        for (String k : new String[] {"note", "image"}) if (str(body, k) != null) r.addProperty(k, str(body, k));
        r.addProperty("updatedAt", now());
        return StubServer.ok(obj("message", "Result updated", "data", myResult(r)));
    }
}
