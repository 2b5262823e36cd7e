/*
 * Pairs a description string with a boxed Integer img value; both are plain fields with no checks.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class Walkthrough {
    /**
     * A boxed Integer, so it can be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer img;
    private String  description;

    public String getDescription() {
        return description;
    }

    public Integer getImg() {
        return img;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(Integer img) {
        this.img = img;
    }
}
