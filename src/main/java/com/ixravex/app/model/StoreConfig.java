/*
 * Holds a name, a tags array, an int version, a String-keyed map of IndexedLabel options and a
 * FilterConfig; it implements neither Payload nor Serializable. Three getters read other fields:
 * getCityId returns version, getDistrictNames returns tags and getFilterConfig returns status.
 */
package com.ixravex.app.model;

import java.util.HashMap;

public class StoreConfig {

    private String name;
    private String[] tags;
    private int version;
    /**
     * options has a setter but no getter in this class.
     */
    private HashMap<String, IndexedLabel> options;
    private FilterConfig status;

    public FilterConfig getStatus() {
        return this.status;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setStatus(FilterConfig statusConfig) {
        this.status = statusConfig;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(HashMap<String, IndexedLabel> options) {
        this.options = options;
    }

    /**
     * The array reference is stored, not copied, so later changes to the caller's array show
     * through getTags and getDistrictNames.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public int getVersion() {
        return this.version;
    }

    public int getCityId() {
        return this.version;
    }

    public String[] getDistrictNames() {
        return this.tags;
    }

    public FilterConfig getFilterConfig() {
        return this.status;
    }

    public String getName() {
        return this.name;
    }

    public String[] getTags() {
        return this.tags;
    }
}
