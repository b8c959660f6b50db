/*
 * Mutable holder for the request parts that go into the canonical request: method, URI, query
 * string and the headers to sign.
 */
package com.xd.wifi.mediumcloud.ui.huoshan;

import java.util.HashMap;
import java.util.Map;

public class QstqHttpRequestInfo {

    private String strHTTPRequestMethod; //请求方式
    private String strCanonicalURI;     //URI
    private String strCanonicalQueryString; //请求参数

    /**
     * setHeaders replaces this map rather than merging into it, and getHeaders returns this same
     * instance, not a copy.
     */
    private Map<String, String> headers = new HashMap<>(); //需要签名的header

    public String getStrHTTPRequestMethod() {
        return strHTTPRequestMethod;
    }

    public void setStrHTTPRequestMethod(String strHTTPRequestMethod) {
        this.strHTTPRequestMethod = strHTTPRequestMethod;
    }

    public String getStrCanonicalURI() {
        return strCanonicalURI;
    }

    public void setStrCanonicalURI(String strCanonicalURI) {
        this.strCanonicalURI = strCanonicalURI;
    }

    public String getStrCanonicalQueryString() {
        return strCanonicalQueryString;
    }

    public void setStrCanonicalQueryString(String strCanonicalQueryString) {
        this.strCanonicalQueryString = strCanonicalQueryString;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
