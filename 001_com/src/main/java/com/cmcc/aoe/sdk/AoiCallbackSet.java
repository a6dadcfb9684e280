/*
 * Fans each push event out to every callback the app has registered, in the order they were added.
 * It is itself a callback, so the helper can hand it any event as if to a single listener.
 * addCallback never checks for duplicates, so a callback added twice hears each event twice.
 */
package com.cmcc.aoe.sdk;

import android.content.Context;

import com.cmcc.aoe.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AoiCallbackSet extends AoiCallback {
    private List callbacks;

    public AoiCallbackSet() {
        callbacks = new ArrayList();
    }

    /**
     * Does nothing: each member callback has its own context set before it is added.
     */
    public void setContext(Context context) {
    }

    public void addCallback(AoiCallback aoicallback) {
        callbacks.add(aoicallback);
    }

    public void onInit(int code, String message) {
        // The size is read before the loop, so a callback added during dispatch misses this event.
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onInit(code, message);

    }

    public void onPostData(int code, byte data[]) {
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onPostData(code, data);

    }

    public void onNotifyData(int code, byte data[]) {
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onNotifyData(code, data);

    }

    public void onUnregister(int code) {
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onUnregister(code);

    }

    public void onState(int state) {
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onState(state);

    }

    public void onFindToken(int code, String token) {
        int size = callbacks.size();
        for (int index = 0; index < size; index++)
            ((AoiCallback) callbacks.get(index)).onFindToken(code, token);

    }

    public void resetAllAoiCallback(List list) {
        Log.mustPrint("aoicallset", (new StringBuilder()).append("input:").append(list == null ? "" : Integer.valueOf(list.size())).toString());
        Log.mustPrint("aoicallset", (new StringBuilder()).append("old:").append(callbacks.size()).toString());
        // A null list empties the set rather than leaving the old callbacks in place.
        callbacks.clear();
        if (list != null)
            callbacks.addAll(list);
    }
}
