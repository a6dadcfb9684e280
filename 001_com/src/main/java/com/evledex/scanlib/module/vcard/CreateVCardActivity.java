/*
 * Shows a business card built from the VCardInfo and CodeStyle in its start Intent. Each contact
 * section is filled in, or hidden when its values are empty. A QR code of the card is generated on
 * a background AsyncTask and placed into the image view. onCreate creates the share helper, binds
 * the views, then fills the data, and onDestroy cancels the QR task.
 */
package com.evledex.scanlib.module.vcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.CodeStyle;
import com.evledex.scanlib.data.bean.VCardInfo;
import com.evledex.scanlib.ui.BaseActivity2;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.QrCodeHelper;

import java.lang.ref.WeakReference;

public class CreateVCardActivity extends BaseActivity2 {

    private final String TAG = "CreateVCardActivity";

    private ImageView qrImageView;
    private TextView nameFirstChar;
    private TextView nameView;
    private TextView telFirstView;
    private TextView telSecondView;
    private TextView telThirdView;
    private TextView emailFirstView;
    private TextView emailSecondView;
    private TextView emailThirdView;
    private TextView companyView;
    private TextView departmentView;
    private TextView titleView;
    private TextView addressView;

    private LinearLayout backLayout;
    private LinearLayout shareLayout;

    private RelativeLayout telContainer;
    private RelativeLayout emailContainer;
    private LinearLayout companyContainer;
    private LinearLayout departmentContainer;
    private LinearLayout titleContainer;
    private LinearLayout addressContainer;

    private LinearLayout contentContainer;

    /**
     * Created in onCreate before initViews, and used when the share area is clicked.
     */
    private CreateVCardHelper shareHelper;

    /**
     * Stays null when fillData returned early because an extra was missing.
     */
    private QrCodeTask qrTask;


    /**
     * fillData depends on every field looked up here, so this must run first and after
     * setContentView.
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.lly_back);
        shareLayout = (LinearLayout) findViewById(R.id.lly_share);
        qrImageView = (ImageView) findViewById(R.id.img_code);
        nameFirstChar = (TextView) findViewById(R.id.tv_name_first_char);
        nameView = (TextView) findViewById(R.id.tv_name);
        telFirstView = (TextView) findViewById(R.id.tv_tel_first);
        telSecondView = (TextView) findViewById(R.id.tv_tel_second);
        telThirdView = (TextView) findViewById(R.id.tv_tel_third);
        telContainer = (RelativeLayout) findViewById(R.id.rl_tel_container);
        emailFirstView = (TextView) findViewById(R.id.tv_email_first);
        emailSecondView = (TextView) findViewById(R.id.tv_email_second);
        emailThirdView = (TextView) findViewById(R.id.tv_email_third);
        emailContainer = (RelativeLayout) findViewById(R.id.rl_email_container);
        companyView = (TextView) findViewById(R.id.tv_company);
        companyContainer = (LinearLayout) findViewById(R.id.lly_company_container);
        departmentView = (TextView) findViewById(R.id.tv_department);
        departmentContainer = (LinearLayout) findViewById(R.id.lly_department_container);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) findViewById(R.id.lly_title_container);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressContainer = (LinearLayout) findViewById(R.id.lly_address_container);

        contentContainer = (LinearLayout) findViewById(R.id.lly_content_container);

        bindListeners();
    }


    /**
     * Both extras must be non-null, otherwise the screen closes itself as soon as it opens.
     */
    public static void start(Context context, VCardInfo vCardInfo, CodeStyle style) {
        Intent intent = new Intent(context, CreateVCardActivity.class);
        intent.putExtra("VCardInfo", vCardInfo);
        intent.putExtra("CodeStyle", style);
        context.startActivity(intent);
    }


    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the content container, which holds the card views as fillData left
                // them, with empty sections hidden.
                shareHelper.onShare(contentContainer);
            }
        });
    }


    private void fillData() {
        VCardInfo vCardInfo = getIntent().getParcelableExtra("VCardInfo");
        CodeStyle style = getIntent().getParcelableExtra("CodeStyle");

        // finish does not stop onCreate from continuing, so the return is what keeps the QR task
        // from starting.
        if (vCardInfo == null) {
            LogUtil2.errorTagged(TAG, "create qrcode params(VCardInfo) is null");
            finish();
            return;
        }

        if (style == null) {
            LogUtil2.errorTagged(TAG, "create qrcode params(CodeStyle) is null");
            finish();
            return;
        }

        // An empty name hides the name line and blanks the initial, otherwise the initial is the
        // first character, so "Alice" gives "A".
        if (TextUtils.isEmpty(vCardInfo.getName())) {
            nameView.setVisibility(View.GONE);
            nameFirstChar.setText("");
        } else {
            nameView.setText(vCardInfo.getName());
            nameFirstChar.setText(String.valueOf(vCardInfo.getName().charAt(0)));
        }

        // The phone section is hidden only when all three numbers are empty; otherwise each slot
        // hides on its own. The slot order is phone, work, home, so with only a work number set,
        // the first and third slots hide and the number shows in the second.
        if (TextUtils.isEmpty(vCardInfo.getTelHome()) &&
                TextUtils.isEmpty(vCardInfo.getTelPhone()) &&
                TextUtils.isEmpty(vCardInfo.getTelWork())) {
            telContainer.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(vCardInfo.getTelPhone())) {
                telFirstView.setVisibility(View.GONE);
            } else {
                telFirstView.setText(vCardInfo.getTelPhone());
            }

            if (TextUtils.isEmpty(vCardInfo.getTelWork())) {
                telSecondView.setVisibility(View.GONE);
            } else {
                telSecondView.setText(vCardInfo.getTelWork());
            }

            if (TextUtils.isEmpty(vCardInfo.getTelHome())) {
                telThirdView.setVisibility(View.GONE);
            } else {
                telThirdView.setText(vCardInfo.getTelHome());
            }
        }


        // Same rule as for phones, but the email slot order is work, home, pref.
        if (TextUtils.isEmpty(vCardInfo.getEmailHome()) &&
                TextUtils.isEmpty(vCardInfo.getEmailWork()) &&
                TextUtils.isEmpty(vCardInfo.getEmailPref())) {
            emailContainer.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(vCardInfo.getEmailWork())) {
                emailFirstView.setVisibility(View.GONE);
            } else {
                emailFirstView.setText(vCardInfo.getEmailWork());
            }

            if (TextUtils.isEmpty(vCardInfo.getEmailHome())) {
                emailSecondView.setVisibility(View.GONE);
            } else {
                emailSecondView.setText(vCardInfo.getEmailHome());
            }

            if (TextUtils.isEmpty(vCardInfo.getEmailPref())) {
                emailThirdView.setVisibility(View.GONE);
            } else {
                emailThirdView.setText(vCardInfo.getEmailPref());
            }
        }


        if (TextUtils.isEmpty(vCardInfo.getCompany())) {
            companyContainer.setVisibility(View.GONE);
        } else {
            companyView.setText(vCardInfo.getCompany());
        }


        // The org value is shown in the department row.
        if (TextUtils.isEmpty(vCardInfo.getOrg())) {
            departmentContainer.setVisibility(View.GONE);
        } else {
            departmentView.setText(vCardInfo.getOrg());
        }


        if (TextUtils.isEmpty(vCardInfo.getTitle())) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleView.setText(vCardInfo.getTitle());
        }


        if (TextUtils.isEmpty(vCardInfo.getAddress())) {
            addressContainer.setVisibility(View.GONE);
        } else {
            addressView.setText(vCardInfo.getAddress());
        }


        // The task holds the image view only weakly and is stored in qrTask so onDestroy can
        // cancel it.
        qrTask = new QrCodeTask(qrImageView);
        qrTask.execute(vCardInfo, style);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_create_vcard);
        shareHelper = new CreateVCardHelper(this);
        initViews();
        fillData();
    }

    @Override
    protected void onDestroy() {
        // 参数缺失时提前 finish，任务未创建
        if (qrTask != null) {
            // cancel(false) does not interrupt a generation already running, but it stops
            // onPostExecute, so no bitmap is set afterwards.
            qrTask.cancel(false);
        }
        super.onDestroy();
    }


    /**
     * Raw AsyncTask: the arguments are Object varargs in the order VCardInfo then CodeStyle, and
     * the result is a Bitmap. As an inner class it uses the activity as the Context for QR
     * creation.
     */
    private class QrCodeTask extends AsyncTask {

        private final WeakReference<ImageView> imageRef;
        private VCardInfo info;
        private CodeStyle style;

        QrCodeTask(ImageView imageView) {
            this.imageRef = new WeakReference<>(imageView);
        }

        /**
         * Runs on the background thread and expects exactly two arguments in that order, otherwise
         * the casts fail. The size, colours and logo all come from CodeStyle.
         */
        protected Bitmap generate(Object... obj) {
            info = (VCardInfo) obj[0];
            style = (CodeStyle) obj[1];
            return QrCodeHelper.createVCardQrCode(
                    CreateVCardActivity.this,
                    info,
                    style.getWidth(),
                    style.getHeight(),
                    style.getBackColor(),
                    style.getForeColor(),
                    style.getLogo()
            );
        }

        /**
         * A null bitmap leaves the image unchanged, and a view that has already been collected is
         * skipped.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (imageRef != null && bitmap != null) {
                ImageView imageView = imageRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return generate(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Runs on the UI thread, so setting the image here is allowed.
            showBitmap((Bitmap) obj);
        }
    }
}
