/*
 * doInBackground checks the source and reads only its size, then picks a power-of-two sample size.
 * It decodes the smaller bitmap and writes it as JPEG into the cache folder. onPostExecute turns
 * the resulting File or null into the listener call. Every failure path returns null, so all of
 * them end in the same onFailed message.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.listener.onCommonListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales a photo down and writes it as a JPEG into a new file off the main thread, then reports
 * onSuccess(compressed File, reqCode) or onFailed(message, reqCode) on the main thread. The source
 * file is left as it is.
 */
public class ImageCompressor extends AsyncTask<Void, Void, File> {

    /**
     * Target for the longest side in pixels, and the JPEG quality on the 0 to 100 scale.
     */
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private int reqCode;
    private Context context;
    private File sourceFile;
    private onCommonListener listener;

    public ImageCompressor(int reqCode, Context context, File sourceFile, onCommonListener listener) {
        this.reqCode = reqCode;
        this.context = context;
        this.sourceFile = sourceFile;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... voids) {
        FileOutputStream out = null;
        try {
            if (sourceFile == null || !sourceFile.exists() || sourceFile.length() == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
            // reading a large photo costs no bitmap memory here.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            int sampleSize = 1;
            // Doubles while halving once more would still leave a side at 1280 or above. Example
            // 4000x3000: 2000 is at least 1280, so the size becomes 2. 1000 and 750 are below, so
            // the loop stops and decodes about 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            // Null when the decoder cannot read the file as an image.
            if (bitmap == null) {
                return null;
            }
            // A new time-based name in the app cache folder, so earlier results are not
            // overwritten.
            File compressedFile = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + Constant.IMAGE_EXT);
            out = new FileOutputStream(compressedFile);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            bitmap.recycle();
            return written ? compressedFile : null;
        } catch (Exception e) {
            GlobalUtils.getInstance().logStackTrace(e);
            return null;
        } finally {
            // Closed on every path, success or exception; an error from close itself is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(File compressedFile) {
        if (compressedFile != null) {
            listener.onSuccess(compressedFile, reqCode);
        } else {
            listener.onFailed("Failed to compress image.", reqCode);
        }
    }
}
