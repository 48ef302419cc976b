/*
 * Holds an upload target: getUrl returns url when it is not blank, and otherwise baseUrl followed
 * directly by key, so baseUrl "up/" and key "k1" give "up/k1".
 */
package com.ixravex.app.parser;

import com.ixravex.app.util.StringUtils;

public class UploadConfig implements Payload {

    private String url;

    private String baseUrl;

    private String key;

    public String getUrl() {
        if (StringUtils.isBlank(url)) {
            return baseUrl + key;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
