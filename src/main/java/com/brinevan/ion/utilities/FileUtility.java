/*
 * Turns a picked or captured image Uri into a file path and decodes that file at a reduced size.
 * decodeSampled makes two passes with one Options object and sizes the second pass through
 * sampleSize. centredSquare crops the result of decodeSampled to a square.
 */
package com.brinevan.ion.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path helpers for picked or captured images.
 */
public class FileUtility {

    /**
     * Returns the file path behind a Uri: the path of a file: Uri, the _data column of a content:
     * Uri, or null when there is none or it can't be read (for example without storage
     * permission).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file: Uri already holds the path, and any scheme other than file and content gives
        // none.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path; a null cursor is allowed there and
        // simply isn't closed.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The largest power-of-two sample size that keeps the shorter side of the image measured into
     * these options at least 600 px, the size of a crop, so that a camera's full-size photo is
     * never held in memory whole.
     */
    public static int sampleSize(BitmapFactory.Options bounds) {
        int sampleSize = 1;
        // Each doubling is kept only while the halved shorter side still reaches 600. Example:
        // 4000 x 3000 gives 1500 at 2, 750 at 4 and 375 at 8, so the result is 4 and the decode is
        // 1000 x 750. A shorter side under 1200 leaves 1.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= 600) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The photo in this file decoded at sampleSize, with these options: a first pass reads only its
     * size. Null when the file holds no image.
     */
    public static Bitmap decodeSampled(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        // This must be cleared again, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The centred square of the photo in this file, decoded at sampleSize, as TrustMeActivity crops a selfie. */
    public static Bitmap centredSquare(String path) {
        Bitmap bm = decodeSampled(path, new BitmapFactory.Options());
        int side = Math.min(bm.getWidth(), bm.getHeight());
        // The offsets centre the square along the longer side: 1000 x 750 gives side 750 at x 125,
        // y 0.
        return Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, side, side);
    }
}
