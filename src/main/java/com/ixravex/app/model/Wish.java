/*
 * Holds a name, a province, three index strings and an int id, and implements both Payload and
 * Serializable. Each getter returns the stored value with no fallback.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.io.Serializable;

/**
 * A city. cityId starts at 0 and the string fields start at null.
 */
public class Wish implements Payload, Serializable {

    /**
     * pinyinIndex, pinyinFirst and sectionTag are independent strings; nothing here derives one
     * from name or from another.
     */
    private String pinyinIndex;
    private String name;
    private String sectionTag;
    /**
     * province is kept as plain text; nothing here parses it or checks its format.
     */
    private String province;
    private String pinyinFirst;
    /**
     * The explicit 0 matches the int default, and setCityId accepts any value, including
     * negatives.
     */
    private int cityId = 0;

    public String getPinyinIndex() {
        return this.pinyinIndex;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setPinyinIndex(String pinyinIndex) {
        this.pinyinIndex = pinyinIndex;
    }

    public int getCityId() {
        return this.cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setSectionTag(String sectionTag) {
        this.sectionTag = sectionTag;
    }

    public String getSectionTag() {
        return this.sectionTag;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return this.province;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }

    public String getPinyinFirst() {
        return this.pinyinFirst;
    }
}
