/*
 * Stores a presenter's view and activity; subclasses keep typed copies because these fields are
 * private.
 */
package app.presenter;

import android.app.Activity;

import app.view.BaseView;

public class BasePresenter {

    private BaseView view;
    private Activity activity;

    public BasePresenter(BaseView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }
}
