// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat sharing SDK, not served by any registry).
// The API it makes stands for the WeChat client, another app on the phone (package com.tencent.mm): the client is
// there when that package is installed. A request sent to it is handed to the client (an ACTION_SEND to its
// package with the shared page's title and link) and answered as the client answers a share: by starting the
// calling app's wxapi.WXEntryActivity with the response (errCode 0, the request's transaction), which handleIntent
// hands to the handler's onResp. Without the client nothing is sent and the calls return false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WXAPIFactory {

    static final String CLIENT = "com.tencent.mm";
    static final String COMMAND_TYPE = "_wxapi_command_type";
    static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    static final String ERR_CODE = "_wxapi_baseresp_errcode";
    static final String ERR_STR = "_wxapi_baseresp_errstr";
    static final String TRANSACTION = "_wxapi_baseresp_transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new ClientApi(context);
    }

    private static final class ClientApi implements IWXAPI {
        private final Context context;

        ClientApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                return context.getPackageManager().getPackageInfo(CLIENT, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(COMMAND_TYPE, 0) != COMMAND_SENDMESSAGE_TO_WX) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(ERR_STR);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            WXMediaMessage message = ((SendMessageToWX.Req) req).message;
            // Any media object but a web page throws here; the real SDK also shares text and
            // images.
            Intent share = new Intent(Intent.ACTION_SEND).setPackage(CLIENT).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, message.title)
                    .putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) message.mediaObject).webpageUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(share);
            // Success at once; the real client answers when the user leaves it, and may report a
            // cancel.
            Intent answer = new Intent().setClassName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity")
                    .putExtra(COMMAND_TYPE, COMMAND_SENDMESSAGE_TO_WX).putExtra(ERR_CODE, 0)
                    .putExtra(TRANSACTION, req.transaction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }
    }
}
