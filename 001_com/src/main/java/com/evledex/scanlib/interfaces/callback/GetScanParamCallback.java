/*
 * Default IGetScanParamCallback that supplies no login or gateway parameters and reports the app
 * as logged out; a subclass can override just the methods it needs.
 */
package com.evledex.scanlib.interfaces.callback;

import com.evledex.scanlib.data.bean.ScanGatewayLoginParam;
import com.evledex.scanlib.data.bean.ScanLoginParam;

public class GetScanParamCallback implements IGetScanParamCallback {
    @Override
    public ScanLoginParam getScanLoginParam() {
        return null;
    }

    @Override
    public ScanGatewayLoginParam getScanGatewayLoginParam() {
        return null;
    }

    @Override
    public boolean getAppLoginState() {
        return false;
    }
}
