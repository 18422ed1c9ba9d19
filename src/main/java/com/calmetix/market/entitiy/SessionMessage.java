/*
 * A Message that also carries an unread count, for a list of conversation sessions.
 */
package com.calmetix.market.entitiy;

import com.google.gson.annotations.Expose;

public class SessionMessage extends Message {
    @Expose
    public int unread = 0;

    /**
     * Prints product, type and unread, then appends the full Message text.
     */
    @Override
    public String toString() {
        return "SessionMessage{" +
                "product=" + product +
                ", type=" + type +
                ", unread=" + unread +
                "} " + super.toString();
    }
}
