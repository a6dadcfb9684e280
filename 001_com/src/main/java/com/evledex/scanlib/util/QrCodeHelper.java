package com.evledex.scanlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.evledex.scanlib.data.bean.VCardInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes QR and bar codes from pictures and makes the QR code of a business card, through zxing.
 */
public final class QrCodeHelper {

    /** Code types, in the order of ScanMode: all codes, bar codes, QR codes. */
    public static final int CODE_TYPE_ALL = 0;
    public static final int CODE_TYPE_BARCODE = 1;
    public static final int CODE_TYPE_QRCODE = 2;

    /** Longest side a picture is scaled down to before decoding. */
    private static final int MAX_DECODE_SIDE = 1024;

    private QrCodeHelper() {
    }

    /**
     * Decodes the code in the picture file at path. Returns null when the file cannot be read or
     * holds no code of the type.
     *
     * @param from where the picture comes from (album, file); only logged
     */
    public static Result decodeMultiCodeFromAlbum(String path, int codeType, int from) {
        // The path is logged before it is checked, so empty paths are logged too.
        LogUtil2.infoTagged("QrCodeHelper", "decode from " + from + ": " + path);
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves until the longest side is at most 1024, e.g. 4000 px: 4000, 2000, 1000 gives
        // inSampleSize 4. When the file cannot be read, the size is not above 1024, the loop stops
        // at once and the decode below returns null.
        while (side / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            return decodeBitmap(bitmap, codeType);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the code in a bitmap, or null when it holds none of the type.
     */
    public static Result decodeBitmap(Bitmap bitmap, int codeType) {
        // The caller keeps the bitmap; it is not recycled here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Takes width × height ints, e.g. 1024 × 768 is 786,432 ints, about 3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(decodeHints(codeType));
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            LogUtil2.infoTagged("QrCodeHelper", "no code found: " + e);
            return null;
        } finally {
            // Clears the reader's state on every path, success or failure.
            reader.reset();
        }
    }

    private static Map<DecodeHintType, Object> decodeHints(int codeType) {
        List<BarcodeFormat> formats = new ArrayList<>();
        // Any codeType other than 1 or 2 acts as CODE_TYPE_ALL and gets both groups.
        if (codeType != CODE_TYPE_QRCODE) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        // DATA_MATRIX is searched together with QR codes.
        if (codeType != CODE_TYPE_BARCODE) {
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER spends more time to find codes that a plain pass misses.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Text of codes that declare no character set is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    /**
     * The vCard 3.0 text of a business card; empty fields are left out.
     */
    public static String toVCardText(VCardInfo info) {
        // Lines end with "\n".
        StringBuilder builder = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        // The whole name goes into both N and FN; it is not split into parts.
        appendLine(builder, "N:", info.getName());
        appendLine(builder, "FN:", info.getName());
        // ORG is written when either field has text, company first, e.g. company "A" and org "B"
        // give "ORG:A;B", org alone gives "ORG:;B".
        if (!StringUtil.isEmpty(info.getCompany()) || !StringUtil.isEmpty(info.getOrg())) {
            String company = info.getCompany() == null ? "" : escape(info.getCompany());
            String org = StringUtil.isEmpty(info.getOrg()) ? "" : ";" + escape(info.getOrg());
            builder.append("ORG:").append(company).append(org).append('\n');
        }
        appendLine(builder, "TITLE:", info.getTitle());
        appendLine(builder, "TEL;TYPE=CELL:", info.getTelPhone());
        appendLine(builder, "TEL;TYPE=WORK:", info.getTelWork());
        appendLine(builder, "TEL;TYPE=HOME:", info.getTelHome());
        appendLine(builder, "EMAIL;TYPE=WORK:", info.getEmailWork());
        appendLine(builder, "EMAIL;TYPE=HOME:", info.getEmailHome());
        appendLine(builder, "EMAIL;TYPE=PREF:", info.getEmailPref());
        appendLine(builder, "ADR:", info.getAddress());
        return builder.append("END:VCARD").toString();
    }

    /**
     * Null and whitespace-only values are left out, since isEmpty trims.
     */
    private static void appendLine(StringBuilder builder, String key, String value) {
        if (!StringUtil.isEmpty(value)) {
            builder.append(key).append(escape(value)).append('\n');
        }
    }

    private static String escape(String value) {
        // Backslashes are doubled first; otherwise those added for ',' and ';' would be doubled
        // too. E.g. "a,b" gives "a\,b".
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    /**
     * Makes the QR code of a business card in the given size and colours, with the logo in its
     * middle when one is given. Returns null when the card cannot be encoded.
     */
    public static Bitmap createVCardQrCode(Context context, VCardInfo info, int width, int height,
                                           int backColor, int foreColor, Bitmap logo) {
        // A null card or a size of zero or below gives null.
        if (info == null || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A logo covers part of the code, so the highest error correction is used with one.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(toVCardText(info), BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil2.errorThrowable(e);
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index, so pixels can go to setPixels with stride width.
                pixels[y * width + x] = matrix.get(x, y) ? foreColor : backColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo takes at most a fifth of the code's width.
            int logoSide = Math.min(width, height) / 5;
            // E.g. a 500 × 500 code gets a 100 × 100 logo drawn at (200, 200).
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSide, logoSide, true);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(scaled, (width - logoSide) / 2f, (height - logoSide) / 2f, null);
        }
        return bitmap;
    }
}
