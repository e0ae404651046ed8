/*
 * Stand-in for com.google.android.gms.common.api.Status of Google Play services, which the Places SDK
 * hands to PlaceSelectionListener.onError; Places needs a Google server, not available here.
 */
package com.google.android.gms.common.api;

/**
 * Unlike the Play services Status, this stub has no getStatusCode or getStatusMessage.
 */
public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
