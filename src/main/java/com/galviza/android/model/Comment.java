package com.galviza.android.model;

/**
 * One incident comment as shown in the list: author name, date text and comment text.
 */
public class Comment {
    private String name;
    private String date;
    private String text;

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
