/*
 * Plain holder for a sponsor's image_URL string and id, with getters and setters that store and
 * return them unchanged.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class Sponsors {
    private String image_URL;
    private String _id;


    public String getImage_URL() {
        return this.image_URL;
    }

    public void setImage_URL(String image_URL) {
        this.image_URL = image_URL;
    }

    public String get_id() {
        return this._id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
