package com.xd.wifi.mediumcloud.ui.huoshan;

/**
 * Holds the key pair and the region, service and X-Date that the request is signed with.
 */
public class QstqCredentials {

    /**
     * Plain holder: nothing is checked, and each field is null until set.
     */
    private String accessKeyID;     //AK
    private String secretAccessKey; //SK
    private String region;          //区域
    private String service;         //服务名
    private String date;            //X-Date, yyyyMMdd'T'HHmmss'Z'

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDate() {
        return date;
    }

    /**
     * Expected in the form of QstqUtils.getCurrentFormatDate, whose first 8 characters toDate
     * takes as the date.
     */
    public void setDate(String date) {
        this.date = date;
    }
}
