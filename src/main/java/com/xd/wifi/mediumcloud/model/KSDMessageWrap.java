/*
 * Immutable holder for one message string, created only through the static factory getInstance.
 */
package com.xd.wifi.mediumcloud.model;

public class KSDMessageWrap {

    public static KSDMessageWrap getInstance(final String message) {
        return new KSDMessageWrap(message);
    }

    public final String message;

    private KSDMessageWrap(final String message) {
        this.message = message;
    }
}
