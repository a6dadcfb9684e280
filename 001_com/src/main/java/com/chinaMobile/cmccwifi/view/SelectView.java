/*
 * A TextView that works as a drop-down selector. Tapping it, or pressing Enter, Space or D-pad
 * center, opens a PopupWindow below it that lists the strings from setAdapter. Choosing a row
 * copies the row's text into this view and closes the popup; a choice made by click or touch also
 * notifies the OnSelectViewChangeListener. The isClick flag records whether the popup is open, and
 * the click handler, the row handlers, the key handler and the dismiss listener all keep it in
 * step while swapping the right-hand arrow icon. setAdapter must be called before the popup can
 * open, since it builds the rows.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.event.OnSelectViewChangeListener;

import java.util.ArrayList;

/**
 * 下拉列表单元
 *
 */
public class SelectView extends TextView {
    /**
     * 界面文本内容
     */
    private ArrayList<String> mListAdapter;
    /**
     * 下拉框的显示对象
     */
    private PopupWindow mPopupWindow;
    /**
     * 下拉框是否在显示中
     */
    private boolean isClick;
    /**
     * 文本框数据改变事件处理
     */
    private OnSelectViewChangeListener mSelectChangeListener;
    /**
     * 下拉框显示时相对于控件的X坐标
     */
    private int mX = 0;
    /**
     * 下拉框显示时相对于控件的Y坐标
     */
    private int mY = 0;
    /**
     * 设置下拉框状态
     *
     * @param isClick 状态
     */
    public void setClick(boolean isClick) {
        // Only the flag changes; the popup and arrow icon stay as they are, and the next click or
        // key press acts on the new value.
        this.isClick = isClick;
    }

    /**
     * 所有下拉框当中的选项文本框控件
     */
    private ArrayList<TextView> mTextViews = new ArrayList<TextView>();

    /**
     * 滚动条
     */
    private ScrollView mScrollView;
    /**
     * 选中的文本框位置
     */
    private int mSelectedItem = 0;
    /**
     * 当前控件的上下文对象
     */
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attr    属性
     */
    public SelectView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attr         属性
     * @param defalutStyle 风格
     */
    public SelectView(Context context, AttributeSet attr, int defalutStyle) {
        super(context, attr, defalutStyle);
        mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The right drawable shows btn_more_01_on while closed and btn_more_02_on while open;
        // every open and close path sets it again.
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);

        // Clickable and focusable so that both taps and key events reach this view.
        this.setClickable(true);
        this.setFocusable(true);

        mScrollView = new ScrollView(mContext);
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 创建下拉框，相对于本界面控件进行显示，即显示在控件正下方
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // With a background drawable set, a touch outside the popup dismisses it, and that runs
        // the dismiss listener below.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_more_bottom));
        // INPUT_METHOD_NOT_NEEDED means the popup does not ask for the soft keyboard.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click toggles the popup: when it is open the click closes it; otherwise
                // isClick is set, but the popup is shown only when the list has entries.
                if (isClick) {
                    isClick = false;
                    mPopupWindow.dismiss();
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                } else {
                    isClick = true;
                    postInvalidate();
                    mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    if (mListAdapter != null && mListAdapter.size() > 0) {
                        mPopupWindow.showAsDropDown(SelectView.this, mX, mY);
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_02_on, 0);
                    }

                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow icon and the open state when the popup closes by an outside
                // touch, which bypasses the click handlers.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                isClick = false;
            }
        });
    }


    /**
     * 为下拉框设置数据
     *
     * @param adapter 数据
     */
    public void setAdapter(ArrayList<String> adapter) {
        // Old rows are removed from the scroll view and from mTextViews before the new list is
        // stored, so rows from a previous adapter never remain; the previous list object is
        // emptied in place.
        if (mListAdapter != null) {
            mListAdapter.clear();
            mScrollView.removeAllViews();
            mTextViews.clear();
        }
        mListAdapter = adapter;
        buildDropDown();
    }

    /**
     * 为下拉列表设置文本改变事件处理类
     *
     * @param listener
     */
    public void setOnTextChangeListener(OnSelectViewChangeListener listener) {
        this.mSelectChangeListener = listener;
    }

    /**
     * 创建下拉列表
     */
    private void buildDropDown() {
        // A null or empty list builds nothing, and the click and key handlers then refuse to open
        // the popup.
        if (mListAdapter != null && mListAdapter.size() > 0) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout.setBackgroundColor(android.R.color.transparent);
            {
                LinearLayout ll = new LinearLayout(mContext);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setBackgroundColor(android.R.color.transparent);
                // i counts rows from 1 so that a separator follows every row except the last; with
                // three strings, separators follow rows 1 and 2.
                int i = 0;
                for (final String str : mListAdapter) {
                    i++;
                    final LinearLayout lineLayout = new LinearLayout(mContext);
                    lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                    lineLayout.setBackgroundColor(android.R.color.transparent);
                    final TextView tv = new TextView(mContext);
                    tv.setClickable(true);
                    tv.setFocusable(true);
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(19f);
                    tv.setText(str);
                    tv.setPadding(15, 0, 5, 0);
                    LinearLayout.LayoutParams paraTv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    paraTv.gravity = Gravity.CENTER_HORIZONTAL;
                    tv.setLayoutParams(paraTv);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelectView.this.setText(tv.getText());
                            SelectView.this.setTag(tv.getTag());
                            mPopupWindow.dismiss();
                            SelectView.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                            isClick = false;
                            if (mSelectChangeListener != null) {
                                mSelectChangeListener.onTextChange(tv.getText().toString());
                            }
                        }
                    });
                    // Focus highlights the whole row, which is how D-pad movement through
                    // selectItem becomes visible.
                    tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                lineLayout.setBackgroundResource(R.drawable.focus_mid);
                            } else {
                                lineLayout.setBackgroundColor(android.R.color.transparent);
                            }
                        }
                    });
                    // This listener returns true for every event, so touches never reach the row's
                    // own click handling; ACTION_DOWN shows the pressed background and ACTION_UP
                    // makes the selection.
                    tv.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    lineLayout.setBackgroundResource(R.drawable.bg_04);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    SelectView.this.setText(tv.getText());
                                    SelectView.this.setTag(tv.getTag());
                                    lineLayout.setBackgroundResource(android.R.color.transparent);
                                    mPopupWindow.dismiss();
                                    SelectView.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                                    isClick = false;
                                    if (mSelectChangeListener != null) {
                                        mSelectChangeListener.onTextChange(tv.getText().toString());
                                    }
                            }
                            return true;
                        }
                    });
                    lineLayout.addView(tv);
                    lineLayout.setGravity(Gravity.CENTER);
                    lineLayout.setPadding(0, 10, 0, 10);
                    ll.addView(lineLayout);

                    if (i < mListAdapter.size()) {
                        LinearLayout line = new LinearLayout(mContext);
                        line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        line.setBackgroundResource(R.drawable.more_line);
                        line.setMinimumHeight(1);
                        ll.addView(line);
                    }

                    // Rows are appended in adapter order, keeping indices aligned for key
                    // navigation.
                    mTextViews.add(tv);
                }
                layout.addView(ll);
            }

            mScrollView.addView(layout);
            // The scroll view becomes the popup's content, so a long list scrolls inside the
            // popup; setAdapter reuses this scroll view after clearing its children.
            mPopupWindow.setContentView(mScrollView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs on every layout: the popup is made 20 pixels wider than this view, and its
        // background is replaced with bg_03, overriding the drawable set in init.
        mPopupWindow.setWidth(this.getWidth() + 20);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_03));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is open, up and down move the D-pad index, the confirm keys pick the
        // indexed row, and any other key closes the popup.
        if (isClick) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    mSelectedItem--;
                    selectItem();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mSelectedItem++;
                    selectItem();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Confirming with an index outside the rows, such as when there are no rows,
                    // does nothing and leaves the popup open.
                    if (mSelectedItem < 0 || mSelectedItem >= mTextViews.size())
                        break;
                    TextView tv = mTextViews.get(mSelectedItem);
                    // A key selection copies the row's tag and text and closes the popup, but it
                    // does not call mSelectChangeListener.
                    this.setTag(tv.getTag());
                    this.setText(tv.getText());
                    mPopupWindow.dismiss();
                    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                    isClick = false;
                    break;
                default:
                    mPopupWindow.dismiss();
                    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                    isClick = false;
                    break;
            }
        } else {
            // While the popup is closed, the confirm keys open it only if the list has entries,
            // and other keys leave it closed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (isClick) {
                        mPopupWindow.dismiss();
                        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                        isClick = false;
                    } else if (mListAdapter != null && mListAdapter.size() > 0) {
                        isClick = true;
                        mPopupWindow.showAsDropDown(this, mX, mY);
                        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_02_on, 0);
                    }
                    break;
                default:
                    if (isClick) {
                        mPopupWindow.dismiss();
                        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_01_on, 0);
                        isClick = false;
                    }
                    break;
            }

        }
        // TextView's own key handling runs after every path, whatever was done above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选中下拉列表的某项
     */
    private void selectItem() {
        // With no rows the index is left as it is.
        if (mTextViews.isEmpty()) {
            return;
        }
        // The index is clamped rather than wrapped: with three rows, -1 becomes 0 and 3 becomes 2,
        // so pressing past either end keeps focus on the end row.
        if (mSelectedItem < 0) {
            mSelectedItem = 0;
        }
        if (mSelectedItem >= mTextViews.size()) {
            mSelectedItem = mTextViews.size() - 1;
        }

        TextView tv = mTextViews.get(mSelectedItem);
        // Requesting focus fires the row's focus listener, which swaps the row background to show
        // the current choice.
        tv.requestFocus();
    }
}
