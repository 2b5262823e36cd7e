package com.galviza.android.model;

import androidx.annotation.Keep;

/**
 * One location entry (state, LGA, ward or polling unit): the server _id and its name.
 */
@Keep
public class State {
    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
