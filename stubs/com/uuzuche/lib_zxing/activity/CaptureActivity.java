// Stand-in for the camera QR scanner screen com.uuzuche.lib_zxing.activity.CaptureActivity (a device
// library that no registry serves). No camera scanner is rebuilt: the screen finishes at once and
// reports a failed scan the way its callers read it (extra "result_type" 2, "result_string" empty).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", RESULT_FAILED);
        bundle.putString("result_string", "");
        result.putExtras(bundle);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
