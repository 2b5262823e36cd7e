/*
 * Stores the signed-in user's session, tokens, assigned location and cached lookup lists in the
 * private MyPref preferences file, through one lazily created shared instance. Setters put values
 * on a single editor kept by the instance and commit immediately, so each change is written before
 * the call returns. Getters read with fixed defaults: null for identity and token keys, an empty
 * string for location and SMS keys, "[]" for the cached lists and 0 for role. logout overwrites
 * the session and location keys with empty strings and sets IsLoggedIn to false.
 */
package app.election;

import android.content.Context;
import android.content.SharedPreferences;

// this class SessionPrefs for login Perpose
public class SessionPrefs {
    private static SessionPrefs instance;


    Context context;
    int count = 0;

    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Constructor


    private SessionPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public static SessionPrefs getInstance(Context context) {
        // Only the first call builds the object and keeps its Context. Later calls return that
        // same instance and ignore their argument.
        return instance == null ? instance = new SessionPrefs(context) : instance;
    }

    public void setAppPermissionSuperAgent(String value) {
        editor.putString("app_permission_super_agent", value);
        // commit writes to disk before returning, unlike apply, so the new value is already stored
        // when the setter returns.
        editor.commit();
    }

    public void setAppPermissionUser(String value) {
        editor.putString("app_permission_user", value);
        editor.commit();
    }

    public void setGovernorshipState(String value) {
        editor.putString("governorship_state", value);
        editor.commit();
    }


    public void setIncidentType(String value) {
        editor.putString("incident_type", value);
        editor.commit();
    }

    public void setParty(String value) {
        editor.putString("party", value);
        editor.commit();
    }

    public void setPresidentialState(String value) {
        editor.putString("presidential_state", value);
        editor.commit();
    }


    public void setSmsNumber(String smsNumber) {
        editor.putString("sms_number", smsNumber);
        editor.commit();
    }

    public void setUserLga(String lgaId, String lgaName) {
        // The id and name are committed together, so the two keys change in one write. The other
        // location setters work the same way.
        editor.putString("user_lga_id", lgaId);
        editor.putString("user_lga_name", lgaName);
        editor.commit();
    }

    public void setUserPu(String puId, String puName) {
        editor.putString("user_pu_id", puId);
        editor.putString("user_pu_name", puName);
        editor.commit();
    }

    public void setUserState(String stateId, String stateName) {
        editor.putString("user_state_id", stateId);
        editor.putString("user_state_name", stateName);
        editor.commit();
    }

    public void setUserWard(String wardId, String wardName) {
        editor.putString("user_ward_id", wardId);
        editor.putString("user_ward_name", wardName);
        editor.commit();
    }


    // Session Section
    public void saveLogin(String id, String first_name, String last_name,String anonymous,int role,String email, String mobile, String access_token, String refresh_token) {
        // IsLoggedIn goes into the same commit as the tokens, so a reader sees the flag and the
        // tokens change together.
        editor.putBoolean("IsLoggedIn", true);

        editor.putString("id", id);
        editor.putString("first_name", first_name);
        editor.putString("last_name", last_name);
        editor.putString("anonymous", anonymous);
        editor.putInt("role", role);
        editor.putString("email", email);
        editor.putString("mobile", mobile);
        editor.putString("access_token", access_token);
        editor.putString("refresh_token", refresh_token);
        // Derived from the access token: for example, "abc" becomes "Bearer abc". Nothing else
        // here writes this key, so a new access token only reaches it through saveLogin.
        editor.putString("bearer_token", "Bearer " + access_token);
        editor.commit();
    }

    public String getAnonymous() {
        return prefs.getString("anonymous", null);
    }

    public String getBearerToken() {
        return prefs.getString("bearer_token", null);
    }


    public String getEmail() {
        return prefs.getString("email", null);
    }

    public String getFirstName() {
        return prefs.getString("first_name", null);
    }

    public String getGovernorshipState() {
        // The default "[]" is the text of an empty JSON array, so parsing it yields no entries
        // before any list has been stored. The other three list getters use the same default.
        return prefs.getString("governorship_state", "[]");
    }

    public String getId() {
        return prefs.getString("id", null);
    }

    public String getIncidentType() {
        return prefs.getString("incident_type", "[]");
    }

    public String getLastName() {
        return prefs.getString("last_name", null);
    }

    public String getParty() {
        return prefs.getString("party", "[]");
    }

    public String getPresidentialState() {
        return prefs.getString("presidential_state", "[]");
    }

    public String getRefreshToken() {
        return prefs.getString("refresh_token", null);
    }

    public int getRole() {
        // Returns 0 before the first login. logout does not reset role, so the last stored role
        // still comes back after logout.
        return prefs.getInt("role", 0);
    }


    public String getSmsNumber() {
        // Location and SMS getters default to an empty string, the same value logout writes, so a
        // cleared key and a key that was never set look alike.
        return prefs.getString("sms_number", "");
    }

    public String getUserLgaId() {
        return prefs.getString("user_lga_id", "");
    }

    public String getUserLgaName() {
        return prefs.getString("user_lga_name", "");
    }

    public String getUserPuId() {
        return prefs.getString("user_pu_id", "");
    }

    public String getUserPuName() {
        return prefs.getString("user_pu_name", "");
    }

    public String getUserStateId() {
        return prefs.getString("user_state_id", "");
    }

    public String getUserStateName() {
        return prefs.getString("user_state_name", "");
    }

    public String getUserWardId() {
        return prefs.getString("user_ward_id", "");
    }

    public String getUserWardName() {
        return prefs.getString("user_ward_name", "");
    }

    public boolean isLoggedIn() {
        // False before the first login and after logout.
        return prefs.getBoolean("IsLoggedIn", false);
    }

    /**
     * Keys this method does not write, such as role, sms_number and the four cached lists, keep
     * their stored values after logout.
     */
    public void logout() {
        editor.putBoolean("IsLoggedIn", false);
        editor.putString("id", "");
        editor.putString("first_name", "");
        editor.putString("last_name", "");
        editor.putString("anonymous", "");
        editor.putString("email", "");
        editor.putString("mobile", "");
        editor.putString("access_token", "");
        editor.putString("refresh_token", "");
        editor.putString("bearer_token", "");
        editor.putString("user_state_id", "");
        editor.putString("user_state_name", "");
        editor.putString("user_lga_id", "");
        editor.putString("user_lga_name", "");
        editor.putString("user_ward_id", "");
        editor.putString("user_ward_name", "");
        editor.putString("user_pu_id", "");
        editor.putString("user_pu_name", "");
        editor.commit();
    }


}
