/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): where the update
 * check asks.
 */
package org.lzh.framework.updatepluginlib.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This has no method or parameters, unlike the library's, so checks always send GET.
 */
public class CheckEntity {
    private String url;
    private Map<String, String> headers = new HashMap<>();

    public CheckEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public CheckEntity setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
