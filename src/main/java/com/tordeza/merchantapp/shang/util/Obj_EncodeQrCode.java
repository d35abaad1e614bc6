/*
 * Turns text into a 400 by 400 pixel black-on-white QR code bitmap using ZXing's QRCodeWriter.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Obj_EncodeQrCode {
    private static final int SIZE = 400;

    public Obj_EncodeQrCode(Context context) {
    }

    //a QR code bitmap of the text.
    public Bitmap generateQRCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // The fill is row-major: pixel (x, y) lands at index y * 400 + x, so (3, 2) is index
            // 803. This is the order createBitmap reads.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure, such as text too long for a QR code, is rethrown unchecked as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
