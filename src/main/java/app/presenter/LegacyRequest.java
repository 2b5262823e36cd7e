/*
 * Passes a LegacyListener and activity to BasePresenter, keeps both, and opens a DatabaseHelper on
 * the activity when constructed; it issues no requests of its own.
 */
package app.presenter;

import android.app.Activity;

import app.election.DatabaseHelper;
import app.listener.LegacyListener;

public class LegacyRequest extends BasePresenter {

    private Activity activity;
    private DatabaseHelper storage;
    private LegacyListener listener;


    public LegacyRequest(LegacyListener listener, Activity activity) {
        super(listener, activity);
        this.listener = listener;
        this.activity = activity;
        storage = new DatabaseHelper(this.activity);
    }

}
