/*
 * Stand-in for the private credential SDK com.ny.key (not published anywhere this build can reach),
 * written from this app's calls. Instead of fetching the image API key pair for appId/secret from
 * the vendor, it hands over the pair set in the system properties ksd.key.ak and ksd.key.sk, or
 * reports error() when either is unset or empty. The callback runs on the calling thread.
 */
package com.ny.key;

public final class AccountFetcher {

    private AccountFetcher() {
    }

    public static void fetch(String appId, boolean flag, String secret, AccountCallback callback) {
        String accessKey = System.getProperty("ksd.key.ak", "");
        String secretKey = System.getProperty("ksd.key.sk", "");
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            callback.error();
        } else {
            callback.zijieInfro(accessKey, secretKey);
        }
    }
}
