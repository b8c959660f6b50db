/*
 * Plain holder with a getter and setter for each field and no logic; every field stays null until
 * its setter runs.
 */
package com.xd.wifi.mediumcloud.ui.huoshan;

/**
 * Holds the algorithm, signed header list, date and credential scope of one signature.
 */
public class QstqMetaData {

    private String algorithm;       //签名算法
    private String signedHeaders;   //参与签名的header, ";" 分隔
    /**
     * Same form as QstqUtils.toDate returns: 20240101 from the X-Date 20240101T120000Z.
     */
    private String date;            //yyyyMMdd
    private String credentialScope; //date/region/service/request

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getSignedHeaders() {
        return signedHeaders;
    }

    public void setSignedHeaders(String signedHeaders) {
        this.signedHeaders = signedHeaders;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCredentialScope() {
        return credentialScope;
    }

    public void setCredentialScope(String credentialScope) {
        this.credentialScope = credentialScope;
    }
}
