package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class ContactCenter {
    private String name;
    private String designation;
    private String email;
    /**
     * Stored as text, so a leading zero or plus sign is kept. An unset value reads as null.
     */
    private String mobile_number;

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getName() {
        return name;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setName(String name) {
        this.name = name;
    }
}
