/*
 * Holds one named time slot with a tag, a remark, long start and end values and a count, all
 * stored as given.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class TimeSlot implements Serializable {

    private String name;
    private String tag;
    private String remark;
    /**
     * start and count can be set but have no getter here; end has both.
     */
    private long start;
    /**
     * Nothing checks that end comes after start.
     */
    private long end;
    private int count;

    public String getName() {
        return this.name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
