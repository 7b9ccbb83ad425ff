/*
 * Loads images into ImageViews through Glide 3 with one of two bitmap transformations, and
 * measures or empties Glide's disk cache folder. Every load builds a request, adds a placeholder
 * and error drawable where they are given, applies CircleTransform or RoundCornerTransform,
 * cross-fades and targets the view. Both transformations draw the source through a clamped
 * BitmapShader onto an ARGB_8888 bitmap, which obtain takes from Glide's pool when it can. The
 * cache helpers walk the folder recursively: getCacheSize sums file lengths and formats them, and
 * clearImageAllCache deletes everything under the folder and then clears the memory cache.
 */
package com.qw.game.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.qw.game.util.LogUtils;

import java.io.File;
import java.util.Locale;

/**
 * Glide 3 helpers: circle and round-corner loads, and the size and clearing of the image cache.
 */
public class GlideManager {

    /**
     * Corner radius in dp; loadRoundCornerImage turns it into pixels for the current screen.
     */
    private static final int ROUND_CORNER_DP = 6;

    public static void loadCircleImage(Context context, @DrawableRes int resId, @DrawableRes int placeholder,
                                       @DrawableRes int error, ImageView imageView) {
        loadCircle(context, Glide.with(context).load(resId), placeholder, error, imageView);
    }

    public static void loadCircleImage(Context context, String url, @DrawableRes int placeholder,
                                       @DrawableRes int error, ImageView imageView) {
        loadCircle(context, Glide.with(context).load(url), placeholder, error, imageView);
    }

    /**
     * A local file path (or a URL), without placeholder.
     */
    public static void loadCircleImage(Context context, String path, ImageView imageView) {
        // No placeholder or error drawable is set here, so only the circle transformation and the
        // cross-fade apply.
        Glide.with(context).load(path).transform(new CircleTransform(context)).crossFade().into(imageView);
    }

    /**
     * The resource and URL overloads both end here, so placeholder, error drawable and
     * transformation are set the same way for either source.
     */
    private static void loadCircle(Context context, DrawableTypeRequest<?> request, int placeholder,
                                   int error, ImageView imageView) {
        request.placeholder(placeholder).error(error).transform(new CircleTransform(context))
                .crossFade().into(imageView);
    }

    public static void loadRoundCornerImage(Context context, String url, ImageView imageView) {
        // Example: density 2.0 gives round(12.0) = 12 px, and density 1.5 gives 9 px. The radius
        // is fixed per call and becomes part of the transformation's cache id.
        int radius = Math.round(ROUND_CORNER_DP * context.getResources().getDisplayMetrics().density);
        Glide.with(context).load(url).transform(new RoundCornerTransform(context, radius)).crossFade().into(imageView);
    }

    /**
     * Formatted size of Glide's disk cache folder.
     */
    public static String getCacheSize(Context context) {
        // A missing folder, or one that can't be listed, counts as 0 bytes and gives "0B".
        return getFormatSize(getFolderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * Clears the memory cache (main thread) and the disk cache. The cache files are deleted at
     * once, so a following getCacheSize reads 0.
     */
    public static void clearImageAllCache(Context context) {
        Context appContext = context.getApplicationContext();
        // Only what is inside the cache folder is deleted, on the calling thread; the folder
        // itself stays.
        deleteContents(Glide.getPhotoCacheDir(appContext));
        Glide.get(appContext).clearMemory();
    }

    /**
     * Bytes as "512B", "1.50KB", "2.25MB", "1.00GB"...
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. Example: 1572864
        // becomes 1536, then 1.5 with unit MB, giving "1.50MB"; a value of 5 × 1024^5 stops at TB
        // as "5120.00TB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Whole bytes print without decimals. The cast drops any fraction, 0 gives "0B", and
        // negative input skips the loop and also ends here.
        if (unit == 0) {
            return (long) size + units[0];
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        // listFiles returns null for a non-directory or on an I/O error, so both count as empty.
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static void deleteContents(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are removed first, so the directory is empty by the time its own delete
                // runs.
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                // A failed delete is logged, and the loop goes on with the remaining files.
                if (!file.delete()) {
                    LogUtils.warnInfo("cannot delete " + file);
                }
            }
        }
    }

    /**
     * Reuses a pooled bitmap of exactly this size and config when one is free; otherwise it
     * allocates a new one.
     */
    private static Bitmap obtain(BitmapPool pool, int width, int height) {
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Centre square of the image, cut to a circle.
     */
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output is a square with the source's shorter side, whatever outWidth and
            // outHeight ask for.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = obtain(pool, size, size);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Shifts the shader so the centre square of the source lands on the output. Example: a
            // 200×100 source gives size 100 and a shift of (-50, 0), so source columns 50 to 149
            // fill the square.
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float radius = size / 2f;
            // Only pixels inside the circle of radius size/2 are painted; nothing is drawn in the
            // corners.
            new Canvas(result).drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 puts this id into its cache keys, so it has to stay unique and stable for
            // this transformation.
            return "com.qw.game.util.glide.CircleTransform";
        }
    }

    /**
     * Centre crop to the target size, with rounded corners.
     */
    private static class RoundCornerTransform extends BitmapTransformation {

        /**
         * Corner radius in pixels.
         */
        private final int radius;

        RoundCornerTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Passing null as the bitmap to reuse makes centerCrop create its own; a source that
            // already has the target size can come back unchanged.
            Bitmap cropped = TransformationUtils.centerCrop(null, source, outWidth, outHeight);
            Bitmap result = obtain(pool, cropped.getWidth(), cropped.getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, cropped.getWidth(), cropped.getHeight());
            new Canvas(result).drawRoundRect(rect, radius, radius, paint);
            // A crop made here is given to the pool, or recycled when the pool refuses it; the
            // source itself is left to the caller.
            if (cropped != source && !pool.put(cropped)) {
                cropped.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            // Appending the radius keeps loads with different radii from sharing cached results.
            return "com.qw.game.util.glide.RoundCornerTransform" + radius;
        }
    }
}
