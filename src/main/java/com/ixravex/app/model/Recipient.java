/*
 * Holds a name, a phone string and an avatar Attachment, all stored as given. getAvatar returns
 * the same Attachment reference that was set, or null.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class Recipient implements Serializable {

    private String name;
    private String phone;
    private Attachment avatar;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(Attachment attachment) {
        this.avatar = attachment;
    }

    public Attachment getAvatar() {
        return this.avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }
}
