/*
 * Read-only holder of a resource's title, description and file URL; with no setters, other code
 * can only read these three fields.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

/**
 * A downloadable resource; resource is the file's URL.
 */
@Keep
public class ResourceCenter {
    private String title;
    private String description;
    private String resource;

    public String getDescription() {
        return description;
    }

    public String getResource() {
        return resource;
    }

    public String getTitle() {
        return title;
    }
}
