/*
 * TextSwitcher that cycles through a list of strings, sliding each new line up from below while
 * the old one slides out at the top. A Handler on the creating thread drives the loop: message
 * 1001 shows the next item and reschedules itself after swipe_time, and 1002 removes pending 1001
 * messages. currentIndex keeps increasing and is reduced modulo the list size both when text is
 * shown and when a click is reported, so a click reports the item on screen. Text size, padding,
 * timings and color come from the autoScrollTextView styleable attributes.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.ArrayList;

/**
 * 自动滚动TextView
 */
public class AutoScrollTextView extends TextSwitcher implements
		ViewSwitcher.ViewFactory {
	/**
	 * The context makeView uses to create the child TextViews.
	 */
	private Context self;
	private ArrayList<String> textList;// text列表
	private Handler handler;// 在ui线程中提交自更新
	private String TAG = AutoScrollTextView.class.getSimpleName();
	/**
	 * 切换text内容的时间
	 */
	private int swipe_time = 3000;
	/**
	 * 切换动画的时间
	 */
	private int duration_time = 300;
	/**
	 * 字体的大小
	 */
	private float m_TextSize = 10;
	/**
	 * 字体距离左·上顶端的距离
	 */
	private int m_Padding = 20;
	/**
	 * 字体的颜色
	 */
	private int m_TextColor = Color.BLACK;
	// 按照textList无限循环
	private int currentIndex = -1;

	private OnItemClickListener mClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public AutoScrollTextView(Context context) {
		this(context, null);
		self = context;
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		self = context;
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.autoScrollTextView);
		// Attribute indices must follow R.styleable.autoScrollTextView: 0 animation duration, 1
		// switch interval, 2 padding, 3 text size, 4 text color; the default size is 10sp
		// converted to pixels.
		m_TextSize = a.getDimension(3,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
		m_Padding = (int) a.getDimension(2,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
		swipe_time = a.getInteger(1, 3000);
		duration_time = a.getInteger(0, 300);
		// Defaults to white when the attribute is absent, replacing the black set in the field
		// initializer.
		m_TextColor = a.getColor(4,Color.WHITE);
		a.recycle();
		LogUtil2.logInfo(TAG, "AutoScrollTextView mTextSize:" + m_TextSize);
		// init runs after the attributes are read because its animations use duration_time.
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		textList = new ArrayList<String>();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					if (textList.size() > 0) {
						// With three items the index goes 0, 1, 2, 3 and shows items 0, 1, 2, 0.
						currentIndex++;
						setText(textList.get(currentIndex % textList.size()));
					}
					// Rescheduled even while the list is empty, so the loop keeps ticking until it
					// is stopped.
					handler.sendEmptyMessageDelayed(1001, swipe_time);
					break;
				case 1002:
					// Removing the pending 1001 messages breaks the self-rescheduling chain; two
					// startScrolling calls without a stop in between start two chains.
					handler.removeMessages(1001);
					break;
				default:
					break;
				}
			};
		};

		// 设置Factory
		this.setFactory(this);

		// 设置渐变效果
		TranslateAnimation trIn = new TranslateAnimation(0, 0, 100, 0);
		// Both slides move 100 pixels vertically over duration_time: the incoming view rises from
		// 100 below, and the outgoing view moves up to 100 above.
		trIn.setDuration(duration_time);
		trIn.setInterpolator(new AccelerateInterpolator());
		TranslateAnimation trOut = new TranslateAnimation(0, 0, 0, -100);
		trOut.setDuration(duration_time);
		trOut.setInterpolator(new AccelerateInterpolator());

		this.setInAnimation(trIn);
		this.setOutAnimation(trOut);
	}

	/**
	 * The items are copied into this view's own list, so later changes to the caller's list have
	 * no effect.
	 */
	public void setTextList(ArrayList<String> list) {
		textList.clear();
		textList.addAll(list);
		// Back to -1, so the next tick shows the first item and clicks are ignored until something
		// is shown.
		currentIndex = -1;
	}

	public void startScrolling() {
		handler.sendEmptyMessage(1001);
	}

	public void stopScrolling() {
		handler.sendEmptyMessage(1002);
	}

	/**
	 * Called by the TextSwitcher to build its child views.
	 */
	public View makeView() {
		TextView t = new TextView(self);
		t.setGravity(Gravity.CENTER);
		t.setMaxLines(1);


		LogUtil2.logInfo(TAG, "makeView mTextSize:" + m_TextSize);
		// A size of 25 or more is cut to 15, with padding 20, and the change is stored in the
		// fields, so every later view uses it.
		adjustTextSize();
		// The top padding is 10 pixels larger than the other sides.
		t.setPadding(m_Padding, m_Padding + 10, m_Padding, m_Padding);
		t.setTextColor(m_TextColor);
		t.setTextSize(m_TextSize);
		t.setClickable(true);
		t.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An index of -1 means nothing has been shown yet, so no click is reported.
				if (mClickListener != null && textList.size() > 0 && currentIndex != -1) {
					mClickListener.onItemClick(currentIndex % textList.size());
				}
			}
		});
		return t;
	}

	private void adjustTextSize() {
		if(m_TextSize >= 25){
			m_Padding = 20;
			m_TextSize = 15;
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mClickListener = listener;
	}

}
