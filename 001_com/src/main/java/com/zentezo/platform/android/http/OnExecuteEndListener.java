package com.zentezo.platform.android.http;

/**
 * Told by an executor when its request thread ends, so the handler drops it from its queue.
 */
public interface OnExecuteEndListener {

    void onExecuteEnd(int id);
}
