/*
 * Takes a JSON message from the web page, copies its sceneId, type and value into an InteractData,
 * and uses it to rewire the activity's tv_more view. Scene "2" with type "0" turns that view into
 * a vCard save action, and scene "4" with type "0" into a text share action; other combinations
 * change nothing. A click on the view then parses the stored value, either as contact text for a
 * save dialog or as JSON for a share chooser.
 */
package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookAUResultParser;
import com.google.zxing.client.result.AddressBookDoCoMoResultParser;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.BizcardResultParser;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.VCardResultParser;
import com.evledex.scanlib.R;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.util.StringUtil;
import com.evledex.scanlib.zxing.contact.VCardSaver;

import org.json.JSONException;
import org.json.JSONObject;

class InteractDataHandler {
  /**
   * Supplies the tv_more view, resources and toasts, and serves as the context for intents,
   * dialogs and VCardSaver.
   */
  private Activity activity;
  /**
   * Holds the most recent vCard popup; each showVCardPopup call replaces it, and the popup's
   * buttons read it to dismiss it before saving.
   */
  private Dialog dialog;

  InteractDataHandler(Activity activity) {
    this.activity = activity;
  }

  /**
   * 设置保存vCard的弹框
   */
  private void showVCardPopup(final AddressBookParsedResult vCard) {
    // Both buttons dismiss the dialog first and then build a fresh VCardSaver for the same parsed
    // contact; they differ only in the argument passed to saveContact, 1 for tv_save_insert and 0
    // for tv_save_insert_or_edit.
    View popView = LayoutInflater.from(activity).inflate(R.layout.sc_show_edit_vcard_save_popview, null, false);
    popView.findViewById(R.id.tv_save_insert).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        new VCardSaver(activity, vCard).saveContact(1);
      }
    });

    popView.findViewById(R.id.tv_save_insert_or_edit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        new VCardSaver(activity, vCard).saveContact(0);
      }
    });

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    alertDialogBuilder.setView(popView);
    dialog = alertDialogBuilder.create();
    if (dialog.getWindow() != null) {
      // The sc_pop_bg drawable replaces the default window background, and only when the dialog
      // has a window.
      dialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sc_pop_bg));
    }
    dialog.show();
  }

  /**
   * 处理扫描结果回调的data
   */
  private void handleScene(final InteractData data) {
    // All three fields must be non-empty, so a message missing any key, or holding an empty
    // string, is dropped silently before the scene is looked at.
    if (data == null || StringUtil.isEmpty(data.getSceneId()) || StringUtil.isEmpty(data.getType()) || StringUtil.isEmpty(data.getValue())){
      return;
    }
    switch (data.getSceneId()) {
      case "2":
        //处理名片的扫描结果
        setVCardMenu(data);
      break;
      case "4":
        setShareMenu(data);
      break;
      default:
    }
  }

  private void setShareMenu(final InteractData data) {
    if (data == null) {
      return;
    }
    // Only type "0" installs the share action; any other type leaves tv_more untouched. The value
    // is read from the same data object when the view is clicked.
    if ("0".equals(data.getType())) {
      TextView tvMore = (TextView) activity.findViewById(R.id.tv_more);
      tvMore.setText(R.string.sc_web_more_share_menu);
      tvMore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          shareText(data.getValue());
        }
      });
    }
  }

  private void shareText(String value) {
    if (StringUtil.isEmpty(value)) {
      LogUtil2.errorTagged("shareByFileSendScene", "value is empty or null");
      Toast.makeText(activity, activity.getString(R.string.sc_web_more_share_error_tip), Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      // Example: value {"title":"T","pageUrl":"u"} sends "u" as the shared text and "T" as the
      // title extra; a missing key leaves that extra null rather than failing.
      JSONObject jsonObject = new JSONObject(value);
      String title = null;
      String content = null;
      if (jsonObject.has("title")) {
        title = jsonObject.getString("title");
      }
      if (jsonObject.has("pageUrl")) {
        content = jsonObject.getString("pageUrl");
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, content);
      shareIntent.putExtra(Intent.EXTRA_TITLE, title);
      activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sc_web_more_share_menu_title)));
    } catch (JSONException | ActivityNotFoundException e) {
      LogUtil2.errorTagged("shareByFileSendScene", e.toString());
      Toast.makeText(activity, activity.getString(R.string.sc_web_more_share_error_tip), Toast.LENGTH_SHORT).show();
    }
  }

  private void setVCardMenu(final InteractData data) {
    if (data == null) {
      return;
    }
    if ("0".equals(data.getType())) {
      TextView tvMore = (TextView) activity.findViewById(R.id.tv_more);
      tvMore.setText(R.string.sc_show_edit_vcard_more);
      tvMore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //弹框显示是否保存vCard
          generateVCard(data.getValue());
        }
      });
    }
  }

  private void generateVCard(String vCardText) {
    // Parsers are tried in this order and the first non-null result wins, so text that
    // VCardResultParser accepts is never offered to the others.
    ResultParser[] vCardFormatParsers = {
        new VCardResultParser(),
        new BizcardResultParser(),
        new AddressBookDoCoMoResultParser(),
        new AddressBookAUResultParser()
    };
    AddressBookParsedResult vCard = null;
    for (ResultParser vCardFormatParser : vCardFormatParsers) {
      // The text is wrapped in a zxing Result as if it had been scanned from a QR code, because
      // the parsers take a Result rather than a String. The cast relies on each of these parsers
      // returning either an AddressBookParsedResult or null.
      vCard = (AddressBookParsedResult) vCardFormatParser.parse(new Result(vCardText,null,null, BarcodeFormat.QR_CODE));
      if (vCard != null) {
        break;
      }
    }
    // When no parser accepts the text, a failure toast is shown instead of the popup.
    if (vCard == null) {
      Toast.makeText(activity, activity.getString(R.string.sc_vcard_save_failed_tip), Toast.LENGTH_SHORT).show();
    } else {
      showVCardPopup(vCard);
    }
  }

  /**
   * 给WebActivity调用
   */
  void handleInteractData(String data)  {
    try {
      // getString coerces non-string JSON values, so a numeric sceneId such as 2 becomes "2" and
      // still matches the cases in handleScene.
      JSONObject interActDataJson = new JSONObject(data);
      InteractData interactData = new InteractData();
      if (interActDataJson.has("sceneId")) {
        interactData.setSceneId(interActDataJson.getString("sceneId"));
      }
      if (interActDataJson.has("type")) {
        interactData.setType(interActDataJson.getString("type"));
      }
      if (interActDataJson.has("value")) {
        interactData.setValue(interActDataJson.getString("value"));
      }
      handleScene(interactData);
    } catch (JSONException e) {
      // Invalid JSON is only logged; nothing on screen changes.
      LogUtil2.errorTagged("interactData", e.getLocalizedMessage());
    }
  }
}
