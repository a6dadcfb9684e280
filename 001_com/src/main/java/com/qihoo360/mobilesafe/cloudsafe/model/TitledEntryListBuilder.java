/*
 * Collects entries, tags and an optional title for TitledEntryList. The two Vectors are created
 * empty here and handed to the message by reference, so adds made after build also reach that
 * message.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class TitledEntryListBuilder {

    Vector entries;

    Vector tags;

    String title;

    boolean hasTitle = false;

    TitledEntryListBuilder() {
        super();
        entries = new Vector();
        tags = new Vector();
    }

    /**
     * Get the fully initialized message.
     */

    public TitledEntryList build() {
        return new TitledEntryList(this);
    }

    private boolean hasEntries = false;

    public TitledEntryListBuilder addEntry(EntryMessage val) {
        if (!hasEntries) {
            hasEntries = true;
        }

        entries.addElement(val);
        return this;
    }

    private boolean hasTags = false;

    public TitledEntryListBuilder addTag(Blob val) {
        if (!hasTags) {
            hasTags = true;
        }

        tags.addElement(val);
        return this;
    }

    /**
     * Pass a non-null title: hasTitle becomes true regardless, and computeSize then hands the
     * value to stringSize.
     */
    public TitledEntryListBuilder setTitle(String title) {
        this.title = title;
        hasTitle = true;
        return this;
    }
}
