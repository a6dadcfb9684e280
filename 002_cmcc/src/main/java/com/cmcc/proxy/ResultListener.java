package com.cmcc.proxy;

import android.os.Bundle;

/**
 * Receives the result of a GBA run: a bundle with "btid" and "ks", or an empty bundle.
 */
public interface ResultListener {
    void onResult(Bundle bundle);
}
