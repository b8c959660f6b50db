/*
 * Stand-in for the private credential SDK com.ny.key (not published anywhere this build can reach),
 * written from this app's calls: receives the image API key pair that AccountFetcher hands over.
 */
package com.ny.key;

public interface AccountCallback {

    void zijieInfro(String accessKey, String secretKey);

    void error();
}
