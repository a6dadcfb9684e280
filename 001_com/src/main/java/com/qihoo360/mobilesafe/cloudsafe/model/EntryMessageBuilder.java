/*
 * Collects code, payload and entries for EntryMessage. build succeeds only after setCode, because
 * the message constructor checks hasCode.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class EntryMessageBuilder {

    int code;

    boolean hasCode = false;

    CompositeMessage payload;

    boolean hasPayload = false;

    Vector entries;

    EntryMessageBuilder() {
        super();
        // entries starts empty, so a message built without any addEntry call still has a non-null
        // list to size and write.
        entries = new Vector();
    }

    /**
     * Get the fully initialized message.
     *
     * @throws a.a.a.a.MissingFieldException if not all required fields have been
     *                                               set.
     */

    public EntryMessage build() {
        return new EntryMessage(this);
    }

    public EntryMessageBuilder setCode(int code) {
        this.code = code;
        hasCode = true;
        return this;
    }

    public EntryMessageBuilder setPayload(CompositeMessage payload) {
        this.payload = payload;
        hasPayload = true;
        return this;
    }

    private boolean hasEntries = false;

    /**
     * Appends in call order without any duplicate check.
     */
    public EntryMessageBuilder addEntry(Blob val) {
        if (!hasEntries) {
            hasEntries = true;
        }

        entries.addElement(val);
        return this;
    }

}
