/*
 * Writes an ImageView's bitmap as a PNG into the app's external Pictures folder and returns a file
 * Uri for sharing it.
 */
package com.tordeza.merchantapp.shang.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class Obj_Share {

    //save the image view's bitmap to a file and return its uri, null when it has none.
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable that holds a bitmap can be saved. Any other drawable, or none,
        // gives null.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        try {
            // The millisecond timestamp gives each call its own file name. Files written here are
            // not deleted by this code.
            File file = new File(imageView.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");
            // PNG is lossless, so Bitmap.compress ignores the quality value 90. Any exception
            // while writing gives null, the same as the no-bitmap case.
            FileOutputStream out = new FileOutputStream(file);
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}
