/*
 * Stores a key, a label and eleven independent boolean flags, each set through its own setter. No
 * method links one flag to another: setting hidden does not change visible, and setting readonly
 * does not change editable. Every boolean starts false until its setter is called.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class FlagSet implements Serializable {

    /**
     * key and label start null and are stored exactly as given.
     */
    private String key;
    private String label;
    private boolean checked;
    private boolean enabled;
    private boolean visible;
    private boolean locked;
    private boolean expanded;
    private boolean multiSelect;
    /**
     * editable and readonly are separate fields, so an object can hold both as true at once.
     */
    private boolean editable;
    private boolean readonly;
    /**
     * selectable has a setter but no getter in this class, and the same holds for required.
     */
    private boolean selectable;
    private boolean hidden;
    private boolean required;

    public void setKey(String key) {
        this.key = key;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isReadonly() {
        return this.readonly;
    }

    public String getKey() {
        return this.key;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public String getLabel() {
        return this.label;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
