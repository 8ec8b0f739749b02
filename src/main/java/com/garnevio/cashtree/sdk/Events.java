/*
 * Event types accepted by TrackEvent. Each label becomes the path segment after "/track/" in the
 * URI broadcast to Cashtree.
 */
package com.garnevio.cashtree.sdk;

public enum Events {

    Launch          ("Launch"),
    PlayStart       ("PlayStart"),
    PlayEnd         ("PlayEnd"),
    PurchaseStart   ("PurchaseStart"),
    PurchaseFailed  ("PurchaseFailed"),
    PurchaseComplete("PurchaseComplete"),
    /**
     * Used by TrackCustomEvent, which adds the event name as the "e" parameter.
     */
    Custom          ("Custom");


    private String label;

    Events(String s) {
        label = s;
    }

    public String getLabel() {
        return label;
    }
}
