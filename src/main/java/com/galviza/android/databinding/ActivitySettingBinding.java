/*
 * Holds the settings screen's back button, title and two action texts as final public fields. A
 * concrete subclass finds the views and passes them to the constructor, which sets the fields
 * once; nothing here changes them afterwards.
 */
package com.galviza.android.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of res/layout/activity_setting.xml (written by hand in the form the data-binding
 * compiler generates): the views with ids, as public fields.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout backButton;

    @NonNull
    public final TextView deleteAccountButton;

    @NonNull
    public final TextView logoutButton;

    @NonNull
    public final TextView titleText;

    /**
     * The four views arrive in the order back, delete-account, logout, title, and the subclass's
     * casts must follow that order.
     */
    protected ActivitySettingBinding(@Nullable Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout backButton, TextView deleteAccountButton, TextView logoutButton, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.deleteAccountButton = deleteAccountButton;
        this.logoutButton = logoutButton;
        this.titleText = titleText;
    }
}
