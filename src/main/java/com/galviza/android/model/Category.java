package com.galviza.android.model;

import androidx.annotation.Keep;

/**
 * News category; _id, name and image are the JSON keys of the categories list.
 */
@Keep
public class Category {
    private String _id;
    private String name;
    private String image;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String get_id() {
        return _id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
