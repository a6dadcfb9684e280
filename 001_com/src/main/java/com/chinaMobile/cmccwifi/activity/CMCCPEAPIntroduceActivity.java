/*
 * Shows a swipeable introduction made of three full-screen picture pages and marks the app's
 * shared run state while the screen is visible. onCreate closes the screen when the application
 * has no manager. Otherwise it builds one LinearLayout per picture, gives each a background
 * re-decoded by decodeSampledBitmap, and adds the layouts in order to the ScrollLayout. onResume
 * and onPause switch the manager's run state between online and idle, and onDestroy detaches the
 * pages.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.ScrollLayout;

public class CMCCPEAPIntroduceActivity extends BaseActivity {

    private CMCCManager cmccManager = null;

    ScrollLayout scrollLayout;

    /**
     * View.setBackground exists only from API 16, which is why onCreate is annotated for that
     * level.
     */
    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because after that the
        // window decor is already built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.cmcc_peap_introduce);
        // Without the application's manager the run-state updates in onResume and onPause cannot
        // work, so the screen closes at once.
        cmccManager = ((CMCCApplication) this.getApplication()).getCmccManager();
        if (cmccManager == null) {
            this.finish();
            return;
        }
        LinearLayout titletext = (LinearLayout) findViewById(R.id.title_text);
        titletext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);

        LinearLayout linearLayout1 = new LinearLayout(this);
        // This first decode only supplies the target size; decodeSampledBitmap recycles it, so
        // bitmap1 must not be used after the next line.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.cmcc_peap_introduce_1);
        Bitmap bitmapresize1 = decodeSampledBitmap(bitmap1, R.drawable.cmcc_peap_introduce_1);
        BitmapDrawable drawable1 = new BitmapDrawable(getResources(), bitmapresize1);
        linearLayout1.setBackground(drawable1);

        LinearLayout linearLayout2 = new LinearLayout(this);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.cmcc_peap_introduce_2);
        Bitmap bitmapresize2 = decodeSampledBitmap(bitmap2, R.drawable.cmcc_peap_introduce_2);
        BitmapDrawable drawable2 = new BitmapDrawable(getResources(), bitmapresize2);
        linearLayout2.setBackground(drawable2);

        LinearLayout linearLayout3 = new LinearLayout(this);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.cmcc_peap_introduce_3);
        Bitmap bitmapresize3 = decodeSampledBitmap(bitmap3, R.drawable.cmcc_peap_introduce_3);
        BitmapDrawable drawable3 = new BitmapDrawable(getResources(), bitmapresize3);
        linearLayout3.setBackground(drawable3);

        // Pages are added in this order, so the first picture is the first page shown.
        scrollLayout.addView(linearLayout1);
        scrollLayout.addView(linearLayout2);
        scrollLayout.addView(linearLayout3);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (scrollLayout != null) {
                // Removing the pages drops the layout's references to the bitmap-backed
                // backgrounds; any exception here is swallowed so destruction still completes.
                scrollLayout.removeAllViews();
            }

            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Mirrors the check in onCreate: a screen closed for lack of a manager must not touch the
        // run state.
        if (cmccManager == null) {
            this.finish();
            return;
        }
        ((CMCCApplication) this.getApplication()).getCmccManager().getCmccState()
                .setRunState(ConstantDefine.stateOnline);
        super.onResume();
    }

    @Override
    protected void onPause() {

        if (cmccManager != null) {
            ((CMCCApplication) this.getApplication()).getCmccManager().getCmccState()
                    .setRunState(ConstantDefine.stateIdle);
        }

        super.onPause();
    }

    // 按已解码图片的尺寸重新以RGB_565采样解码资源，原图随即回收
    private Bitmap decodeSampledBitmap(Bitmap bitmapBG, int resid) {
        Bitmap bitmap = null;

        // A bounds-only decode reads the resource's width and height into options without
        // allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resid, options);

        int bheight = bitmapBG.getHeight();
        int bwidth = bitmapBG.getWidth();
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;

        // The passed bitmap is recycled once its size has been read, so callers lose it as soon as
        // this method runs.
        bitmapBG.recycle();

        // inSampleSize doubles until both raw dimensions divided by it fit within the decoded
        // bitmap's size; e.g. a 1440x2560 resource against a 720x1280 target tries 1 (too wide),
        // then 2, where 720 and 1280 fit, giving 2.
        int inSampleSize = 1;
        while ((rawWidth / inSampleSize > bwidth) || (rawHeight / inSampleSize > bheight)) {
            inSampleSize = inSampleSize * 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // RGB_565 stores two bytes per pixel instead of four, halving memory at the cost of any
        // alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        System.gc();
        bitmap = BitmapFactory.decodeResource(getResources(), resid, options);

        return bitmap;

    }

}
