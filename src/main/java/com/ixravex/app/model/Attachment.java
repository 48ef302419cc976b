/*
 * Keeps an attachment record as three plain fields: name, path and size. Each field has its own
 * getter and setter, and no value is checked.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class Attachment implements Serializable {

    private String name;
    private String path;
    private long size;

    public String getName() {
        return this.name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return this.size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
