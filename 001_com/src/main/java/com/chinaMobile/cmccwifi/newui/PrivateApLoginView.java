/*
 * Drives a login panel for a private access point inside a layout that the caller inflates and
 * passes to the constructor. This View only binds that layout's widgets and stores the layout as
 * its own tag. updateView switches the panel between a connected state, which shows signal level,
 * link speed and IP address, and a disconnected state, which shows the password field and the
 * login button. Passwords typed for each SSID are kept in passwordMap for as long as this object
 * lives. They are saved when the field loses focus, cleared with the clear button, and restored
 * the next time updateView runs for that SSID. Touches on the password field go through a
 * GestureDetector so that taps focus the field and restart its cursor blink.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Context;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.Hashtable;
import java.util.Map;

public class PrivateApLoginView extends View implements
        GestureDetector.OnGestureListener {

    /**
     * Count of onDraw calls, used only for the log line there.
     */
    private int drawTime = 0;
    private WifiManager mWifiManager = null;
    private Button login = null;
    private Button disconnect = null;
    private EditText password = null;
    private TextView security = null;
    private CheckBox showPassword = null;
    private LinearLayout wifi_signal_layout = null;
    private LinearLayout connection_speed_layout = null;
    private LinearLayout ip_address_layout = null;
    private LinearLayout input_password_layout = null;
    private LinearLayout show_password_layout = null;
    private TextView wifi_signal = null;
    private TextView connection_speed = null;
    private TextView ip_address = null;
    private Button password_clear = null;

    private Context mContext = null;

    private String ssid = null;

    private GestureDetector gestureScanner;

    /**
     * Five labels indexed by WifiManager.calculateSignalLevel(level, 5), whose result runs from 0
     * to 4.
     */
    private String[] wifiLevel = null;

    private boolean isConneted = false;

    private boolean isShowPassword = false;

    /**
     * Trimmed password last typed for each SSID. Hashtable rejects null keys and values, and get
     * with a null key throws, so every entry needs a non-null SSID.
     */
    private Map<String, String> passwordMap = new Hashtable<String, String>();

    /**
     * view must contain every id that initView looks up, because all the widgets this class drives
     * come from it.
     */
    public PrivateApLoginView(Context context, View view) {
        super(context);
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLevel = new String[]{
                context.getString(R.string.wifi_signal_0),
                context.getString(R.string.wifi_signal_1),
                context.getString(R.string.wifi_signal_2),
                context.getString(R.string.wifi_signal_3),
                context.getString(R.string.wifi_signal_4)};
        initView(view);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Call this whenever the selected scan result changes; it also records the SSID returned by
     * getSsid.
     */
    public void updateView(final MScanResultModule scanResult) {
        security.setText(WLANUtils.getScanResultSecurity(scanResult));
        this.ssid = scanResult.SSID;
        // Connected state: the password controls are hidden and the status rows are filled from
        // the live WifiInfo. Only the signal level comes from the scan result.
        if (scanResult.isConn) {
            isConneted = true;
            wifi_signal_layout.setVisibility(View.VISIBLE);
            connection_speed_layout.setVisibility(View.VISIBLE);
            ip_address_layout.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.VISIBLE);
            input_password_layout.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            show_password_layout.setVisibility(View.GONE);

            // Link speed is given in Mbps. The IP arrives as an int, which
            // Formatter.formatIpAddress turns into dotted text.
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            int linkSpeed = wifiInfo.getLinkSpeed();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = Formatter.formatIpAddress(ipAddress);
            // Example: a level of -80 dBm gives index 1, while -55 dBm or stronger gives index 4.
            wifi_signal.setText(wifiLevel[WifiManager.calculateSignalLevel(scanResult.level, 5)]);
            connection_speed.setText(linkSpeed + "Mbps");
            ip_address.setText(ip);

        } else {
            isConneted = false;
            input_password_layout.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            show_password_layout.setVisibility(View.VISIBLE);
            wifi_signal_layout.setVisibility(View.GONE);
            connection_speed_layout.setVisibility(View.GONE);
            ip_address_layout.setVisibility(View.GONE);
            disconnect.setVisibility(View.GONE);

            //先将EditText的内容设置为Map中为该SSID保存的内容
            password.setText(passwordMap.get(scanResult.SSID));
            //addTextChangedListener（）是为了编辑时和编辑后显示X，如果为空输入删除键隐藏。
            password.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The clear button is shown only while the field has text. INVISIBLE keeps its
                    // space in the layout.
                    if (s.toString().length() > 0) {
                        password_clear.setVisibility(View.VISIBLE);
                    } else {
                        password_clear.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // 当EditText获得或失去焦点时显示或隐藏X图标
            password.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus gain the clear button returns only if there is text. On focus loss
                    // the trimmed text becomes the saved value for this SSID, so each entry
                    // reflects the last time the field lost focus.
                    if (hasFocus) {
                        if (password.getText().toString().length() > 0) {
                            password_clear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        password_clear.setVisibility(View.INVISIBLE);
                        //当EditText失去焦点时将Map里对应的SSID的数据更新
                        passwordMap.remove(scanResult.SSID);
                        passwordMap.put(scanResult.SSID, password.getText()
                                .toString().trim());
                    }
                }
            });

            // 为X图标添加监听，如果被点就清除输入框的内容
            password_clear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing also drops the saved entry, so the next updateView for this SSID
                    // starts with an empty field.
                    password.setText("");
                    passwordMap.remove(scanResult.SSID);
                }
            });

            // Focus goes to the field, and the cursor moves to the end of any restored password.
            password.requestFocus();
            password.setSelection(password.getText().length());
        }

    }

    /**
     * Binds the widgets by id and installs the gesture, key and show-password handling. The
     * constructor calls it once.
     */
    public void initView(View view) {
        login = (Button) view.findViewById(R.id.btn_login);
        disconnect = (Button) view.findViewById(R.id.btn_disconnect);
        password = (EditText) view.findViewById(R.id.input_password);
        security = (TextView) view.findViewById(R.id.security);
        showPassword = (CheckBox) view.findViewById(R.id.show_password);
        wifi_signal_layout = (LinearLayout) view.findViewById(R.id.wifi_signal_layout);
        connection_speed_layout = (LinearLayout) view.findViewById(R.id.connection_speed_layout);
        ip_address_layout = (LinearLayout) view.findViewById(R.id.ip_address_layout);
        input_password_layout = (LinearLayout) view.findViewById(R.id.input_password_layout);
        show_password_layout = (LinearLayout) view.findViewById(R.id.show_password_layout);
        wifi_signal = (TextView) view.findViewById(R.id.wifi_signal);
        connection_speed = (TextView) view.findViewById(R.id.connection_speed);
        ip_address = (TextView) view.findViewById(R.id.ip_address);
        password_clear = (Button) view.findViewById(R.id.password_clear);

        /**
         * 通过手势检测处理输入框的点击：单击时获取焦点，并恢复光标闪烁
         */
        password.setLongClickable(false);
        // The view itself is the OnGestureListener: onDown returns false, while onScroll and
        // onFling return true.
        gestureScanner = new GestureDetector(this);
        gestureScanner
                .setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The blink is restarted by reflection on the EditText's internal editor
                        // field. If that field is missing or access is denied, the exception is
                        // ignored and only the focus request takes effect.
                        password.requestFocus();
                        try {
                            Object mEditor = Utils.getFieldValueInAllSuper(password, "mEditor");
                            if (mEditor != null) {
                                Utils.callDeclaredMethod(mEditor, "resumeBlink", null, null);
                            }
                        } catch (IllegalAccessException | NoSuchFieldException e1) {
                        }

                        // Returning false leaves the single tap unconsumed.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        try {
                            Object mEditor = Utils.getFieldValueInAllSuper(password, "mEditor");
                            if (mEditor != null) {
                                Utils.callDeclaredMethod(mEditor, "resumeBlink", null, null);
                            }
                        } catch (IllegalAccessException | NoSuchFieldException e1) {
                        }

                        // Double-tap events are reported as handled.
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return true;
                    }
                });

        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events that the detector reports as consumed never reach the EditText's own
                // touch handling; unconsumed ones still do.
                return gestureScanner.onTouchEvent(event);
            }
        });
        // 拦截回车键，输入超过20个字符后拦截按键
        password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isKeyCodeEnter = keyCode == KeyEvent.KEYCODE_ENTER;// 回车键
                // Example: with 21 characters in the field this is true and the key is consumed;
                // with 20 or fewer, only Enter is consumed.
                boolean isCountLarger = password.getText().toString().length() > 20;
                if (isKeyCodeEnter) {
                    return true;
                } else if (isCountLarger) {
                    return true;
                }
                return false;
            }
        });

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored so initView can sync the checkbox. SingleLineTransformationMethod shows
                // plain text on one line, and PasswordTransformationMethod masks it.
                isShowPassword = isChecked;
                if (isChecked) {
                    password.setTransformationMethod(
                            SingleLineTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
                // Redraws the field and then moves the cursor to the end, because swapping the
                // transformation can move it.
                password.postInvalidate();
                //Change the cursor to the last char
                password.setSelection(
                        password.getText().length());
            }
        });

        //同步showPassword的选中状态
        showPassword.setChecked(isShowPassword);

        //显示密码时以明文显示输入框内容
        if (isShowPassword) {
            password.setTransformationMethod(
                    SingleLineTransformationMethod.getInstance());
            password.postInvalidate();
            //Change the cursor to the last char
            password.setSelection(
                    password.getText().length());
        }

        // The inflated layout is kept as this view's tag so that code holding this view can reach
        // it.
        setTag(view);

    }

    /**
     * Adds no drawing beyond View's default; it only counts and logs the calls.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RunLogCat.i("PrivateApLoginView", "drawTime=" + drawTime);
        drawTime = drawTime + 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RunLogCat.i("PrivateApLoginView", "onSizeChanged");
    }

    /**
     * True after the last updateView call described a connected network.
     */
    public boolean isConneted() {
        return isConneted;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * Flings and scrolls on the password field are consumed, so they stop at the detector.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Returns the password field held by this view.
     */
    public EditText getFoucsEditText() {
        return password;
    }

}
