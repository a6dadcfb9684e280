package com.evledex.scanlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evledex.scanlib.data.bean.VCardInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.VCardResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeHelperTest {

    @Test
    public void businessCardQrCodeDecodesBackToTheCard() {
        VCardInfo info = new VCardInfo();
        info.setName("Li Lei");
        // ';' separates vCard fields, so ORG reading back whole proves the company is escaped.
        info.setCompany("Example; Co");
        info.setTelPhone("13800000000");
        info.setEmailWork("li@example.com");

        Bitmap code = QrCodeHelper.createVCardQrCode(RuntimeEnvironment.getApplication(), info, 300, 300,
                Color.WHITE, Color.BLACK, null);
        Result result = QrCodeHelper.decodeBitmap(code, QrCodeHelper.CODE_TYPE_QRCODE);

        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        // ZXing's own vCard parser reads the decoded text, so the check does not depend on the
        // SDK's reader.
        AddressBookParsedResult card = new VCardResultParser().parse(result);
        assertArrayEquals(new String[]{"Li Lei"}, card.getNames());
        assertArrayEquals(new String[]{"13800000000"}, card.getPhoneNumbers());
        assertArrayEquals(new String[]{"li@example.com"}, card.getEmails());
        assertEquals("Example; Co", card.getOrg());
    }

    @Test
    public void barcodeModeIgnoresQrCodesAndBlankPicturesGiveNull() {
        VCardInfo info = new VCardInfo();
        info.setName("A");
        Bitmap code = QrCodeHelper.createVCardQrCode(RuntimeEnvironment.getApplication(), info, 200, 200,
                Color.WHITE, Color.BLACK, null);
        // Barcode mode skips QR codes, so a valid QR picture gives null.
        assertNull(QrCodeHelper.decodeBitmap(code, QrCodeHelper.CODE_TYPE_BARCODE));

        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A blank white picture decodes to null even in the all-formats mode.
        assertNull(QrCodeHelper.decodeBitmap(blank, QrCodeHelper.CODE_TYPE_ALL));
        // A zero width gives null instead of a picture.
        assertNull(QrCodeHelper.createVCardQrCode(RuntimeEnvironment.getApplication(), info, 0, 200,
                Color.WHITE, Color.BLACK, null));
    }

    @Test
    public void urlAndMaskRules() {
        // The scheme matches in any case, but a host is required and only http and https count.
        assertTrue(StringUtil.isHttpUrl("HTTPS://a.example/x"));
        assertFalse(StringUtil.isHttpUrl("ftp://a.example"));
        assertFalse(StringUtil.isHttpUrl("http:///path"));
        assertFalse(StringUtil.isHttpUrl("BEGIN:VCARD"));
        // An 11-character text keeps its first 3 and last 4 characters, with 4 masked in between.
        // A 5-character text stays unchanged.
        assertEquals("138****5678", StringUtil.maskText("13812345678"));
        assertEquals("12345", StringUtil.maskText("12345"));
    }
}
