/*
 * Wraps one list of TimeSlot entries with a getter and a setter. The list is null until set and is
 * stored by reference.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeSlotGroup implements Serializable {

    ArrayList<TimeSlot> entries;

    public ArrayList<TimeSlot> getEntries() {
        return this.entries;
    }

    public void setEntries(ArrayList<TimeSlot> entries) {
        this.entries = entries;
    }
}
