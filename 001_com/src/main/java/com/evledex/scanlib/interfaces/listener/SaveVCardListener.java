/*
 * Receives a VCardInfo when a business card is to be saved.
 */
package com.evledex.scanlib.interfaces.listener;

import com.evledex.scanlib.data.bean.VCardInfo;

public interface SaveVCardListener {
    void onSaveVCard(VCardInfo vCardInfo);
}
