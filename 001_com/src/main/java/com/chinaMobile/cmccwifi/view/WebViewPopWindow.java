/*
 * Shows a popup menu for a single URL, offering to copy it to the clipboard or open it in an
 * external viewer. The constructor inflates the menu layout, sizes and styles the window, stores
 * the activity and URL, and then wires both click handlers. Callers use toggle with an anchor view
 * to show the menu below it or hide it.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.ToastUtil;

public class WebViewPopWindow extends PopupWindow {
	private Activity activity;
	private View contentView;
	private String url;
	
	
	public WebViewPopWindow(Activity activity, String url) {
		super(activity);
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The display width is in pixels, so the popup is half the screen plus 50 pixels, e.g.
		// 1080 gives 590.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		contentView = inflater.inflate(R.layout.webview_menu_popuwindow, null);
		
		this.setContentView(contentView);
		this.setWidth(50 +(int) width / 2);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A fully transparent colour, so only the inflated layout itself is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		
		this.url = url;
		this.activity = activity;
		this.bindClickListeners();
	}
	

	/**
	 * 绑定事件监听
	 */
	private void bindClickListeners() {
		TextView copyTextView = (TextView) contentView.findViewById(R.id.tv_copy);
		TextView outsideTextView = (TextView) contentView.findViewById(R.id.tv_webview_outside);
		
		copyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		        // The raw URL is copied unchanged, without the scheme prefix added when opening.
		        cmb.setText(url); 
				
				ToastUtil.showShortOk(activity, "已成功复制到剪切板");
			}
		});
		
		outsideTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String targetUrl = url;
					if(!url.contains("http://") && !url.contains("https://"))
					{
						targetUrl = "http://" + url;
					}
					
					Uri uri = Uri.parse(targetUrl);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShortOk(activity, "打开失败");
				}
			}
		});
	}

	/**
	 * 定义一个显示和隐藏的方法
	 *
	 * @param view
	 */
	public void toggle(View view) {
		if (!this.isShowing()) {
			
			// The horizontal offset is half the anchor's layout width, e.g. 200 gives 100 pixels;
			// the vertical offset converts 8dp to pixels, e.g. 24 at density 3.
			this.showAsDropDown(view, view.getLayoutParams().width / 2, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources()
					.getDisplayMetrics()));
		} else {
			this.dismiss();
		}
	}
}
