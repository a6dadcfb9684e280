/*
 * Builds a bottom-anchored, screen-wide Dialog whose layout, texts and buttons come from fields
 * set beforehand, with an optional captcha field and image. Call the setters, then buildDialog;
 * each button dismisses the dialog and reports onRetry or onGiveUp to the RetryListener. In
 * captcha mode, every edit copies the typed text into PortalAuthenticator.requestKey, and the
 * image is fetched on a background thread and handed to a Handler bound to the thread that created
 * this object. reset clears the text settings so one instance can build another dialog.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.network.HttpDataTransfer;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * CMCC-WiFi定制的弹出对话框,显示一个提示消息和对应的按钮(一个或两个按钮)
 */
public class RewriteDialog implements TextWatcher {
	/**
	 * Replaced by each buildDialog call; the click handlers dismiss whichever dialog was built
	 * last.
	 */
	private Dialog dialog = null;
	private RetryListener callback;
	private String confirmText;// 确定按钮的文字
	private String cancelText;// 取消按钮文字
	private String tipText;// 提示文字
	private boolean isTipCentered;// 提示文字是否居中
	private String title;
	private View customView;
	private ImageView verifyImageView;// 验证码图片
	private String verifyUrl;// 验证码url
	/**
	 * Written by the loader thread and read by imageHandler when its message arrives.
	 */
	private Bitmap verifyBitmap;// 验证码图片数据
	private boolean needVerifyCode;// 是否需要验证码
	/**
	 * Set only by the no-argument constructor; when no captcha is needed, true selects
	 * alert_dialog4 instead of alert_dialog.
	 */
	private boolean isAlternateLayout;

	/**
	 * This constructor leaves isAlternateLayout false, so a dialog without a captcha built from it
	 * always uses alert_dialog.
	 */
	public RewriteDialog(boolean needVerifyCode, String verifyUrl) {
		this.needVerifyCode = needVerifyCode;
		this.verifyUrl = verifyUrl;
	}

	/**
	 * 设置提示信息
	 * 
	 * @param tipText
	 *            　提示信息
	 */
	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	/**
	 * 设置确定按钮显示的文字
	 * 
	 * @param text
	 *            标签显示的文字
	 */
	public void setConfirmText(String text) {
		this.confirmText = text;
	}

	/**
	 * 设置取消按钮显示的文字
	 * 
	 * @param text
	 *            标签显示的文字
	 */
	public void setCancelText(String text) {
		this.cancelText = text;
	}

	/**
	 * 指定 提示信息是否居中显示。
	 * 
	 * @param isTipCentered
	 *            {@code true}居中显示 false:左对齐
	 */
	public void setTipCentered(boolean isTipCentered) {
		this.isTipCentered = isTipCentered;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 给对话框设置自定义内容，<br>
	 * 自定义内容将显示在对话框的的提示信息（Tip）区域。
	 * 
	 * @param view
	 *            自定义的View对象
	 */
	public void setCustomView(View view) {
		this.customView = view;
	}

	/**
	 * Leaves needVerifyCode false, so dialogs from this constructor never show the captcha layout.
	 */
	public RewriteDialog() {
		isAlternateLayout = CmccWifiUtils.isDeviceAllowed();
	}

	/**
	 * 构建一个Dialog对象
	 * 
	 * @param context
	 *            上下文
	 * @return 结果
	 */
	public Dialog buildDialog(Context context, RetryListener callback) {
		this.callback = callback;
		View detailsView;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Only the captcha layout wires this object as the text watcher and fills verifyImageView,
		// which later triggers the image load.
		if (needVerifyCode) {// 需要验证码
			detailsView = inflater.inflate(R.layout.alert_dialog_verifycode,
					null);
			EditText verifyEdit = (EditText) detailsView
					.findViewById(R.id.verify_edit);
			verifyEdit.addTextChangedListener(this);
			verifyImageView = (ImageView) detailsView
					.findViewById(R.id.verify_image);
		} else {
			if (isAlternateLayout) {
				detailsView = inflater.inflate(R.layout.alert_dialog4, null);
			} else {
				detailsView = inflater.inflate(R.layout.alert_dialog, null);
			}
		}
		TextView confirmBtn = (TextView) detailsView
				.findViewById(R.id.btn_confirm);
		TextView cancelBtn = (TextView) detailsView
				.findViewById(R.id.btn_cancel);
		TextView tipTxt = (TextView) detailsView.findViewById(R.id.tip_text);
		LinearLayout customLayout = (LinearLayout) detailsView
				.findViewById(R.id.l3);
		View onlyConfirm = detailsView
				.findViewById(R.id.dialog_only_confirm_line);
		View confirmCancel = detailsView.findViewById(R.id.btn_line);
		dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(detailsView);
		// When both are set, tipText re-shows the tip below, so the custom view and the tip appear
		// together.
		if (customView != null) {
			tipTxt.setVisibility(View.GONE);
			customLayout.addView(customView);
		}
		if (tipText != null) {
			tipTxt.setVisibility(View.VISIBLE);
			tipTxt.setText(Html.fromHtml(tipText));
			if (isTipCentered)
				tipTxt.setGravity(Gravity.CENTER);
		}
		if (confirmText != null) {
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText(confirmText);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (RewriteDialog.this.callback != null)
						RewriteDialog.this.callback.onRetry();
				}
			});
			// With confirm only, the two-button divider is hidden and the single-button line
			// shown, with orange text and the single-button background.
			if (cancelText == null) {
				confirmCancel.setVisibility(View.GONE);
				onlyConfirm.setVisibility(View.VISIBLE);
				confirmBtn.setTextColor(context.getResources().getColor(
						R.color.orange750));
				confirmBtn.setBackgroundDrawable(context.getResources()
						.getDrawable(
								R.drawable.dialog_only_confirm_button_selector));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
			}
		}
		if (cancelText != null) {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(cancelText);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (RewriteDialog.this.callback != null)
						RewriteDialog.this.callback.onGiveUp();
				}
			});
			// With cancel only, the single-button line is shown and the cancel button gets the
			// single-button background.
			if (confirmText == null) {
				onlyConfirm.setVisibility(View.VISIBLE);
				confirmBtn.setTextColor(context.getResources().getColor(
						R.color.orange750));
				cancelBtn
						.setBackgroundResource(R.drawable.dialog_only_confirm_button_selector);
			}
		}
		if (verifyImageView != null) {
			loadVerifyImage(verifyUrl);
		}
		// Anchored to the bottom with the dialog_style animations; the width is set to the first
		// value of getScreenSize, so the dialog spans that width.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CmccWifiUtils.getScreenSize(context)[0];// 设置宽度
		window.setAttributes(lp);
		return dialog;
	}

	/**
	 * Does not clear needVerifyCode, verifyUrl, callback or the last built dialog, so a reused
	 * instance keeps its captcha mode.
	 */
	public void reset() {
		this.tipText = null;
		this.confirmText = null;
		this.cancelText = null;
		this.isTipCentered = false;
		this.title = null;
		this.customView = null;
	}

	// DialogInterface.OnKeyListener
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit overwrites the static key with the field's full current text; an emptied field
		// gives an empty string.
		PortalAuthenticator.requestKey = s.toString();
	}

	/**
	 * 加载验证码图片
	 * 
	 * @param verifyUrl
	 *            验证码url
	 */
	private void loadVerifyImage(final String verifyUrl) {
		// Network access runs off the calling thread. A message is sent only when a stream is
		// returned; on a null stream or an exception, the image view is left as it was.
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream inputStream = null;
				try {
					HttpDataTransfer dataTransferer = new HttpDataTransfer();
					inputStream = dataTransferer.fetchVerifyCodeImage(
							verifyUrl, "UTF-8");
					if (inputStream != null) {
						verifyBitmap = BitmapFactory.decodeStream(inputStream);
						imageHandler.obtainMessage().sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed in finally, whether decoding succeeded or threw.
					if (inputStream != null)
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}.start();
	}

	/**
	 * Created with no explicit Looper, so it runs on the thread that constructed this object; the
	 * message carries no data and the bitmap is read from the field.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (verifyImageView != null)
				verifyImageView.setImageBitmap(verifyBitmap);
		}
	};
}
