package com.lormelia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileDescriptor;

/**
 * Loads images into ImageViews in the background, with a memory cache. Subclasses say how an
 * image is made from its data.
 */
public abstract class ImageLoader {

    private final Context mContext;
    private final int mImageSize;
    private Bitmap mLoadingBitmap;
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageLoader(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    protected abstract Bitmap processBitmap(Object data);

    public int getImageSize() {
        return mImageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    // a memory cache of that share of the VM's memory, in kilobytes
    public void addImageCache(FragmentManager fragmentManager, float memoryFraction) {
        int cacheSize = Math.round(memoryFraction * Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (data == null) {
            imageView.setImageBitmap(mLoadingBitmap);
            return;
        }
        final String key = String.valueOf(data);
        Bitmap cached = mMemoryCache == null ? null : mMemoryCache.get(key);
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(mLoadingBitmap);
        new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                Bitmap bitmap = processBitmap(params[0]);
                if (bitmap != null && mMemoryCache != null) {
                    mMemoryCache.put(key, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && key.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute(data);
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,
            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    // the smallest power of two that brings both sides within the size asked
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        while (sampled(options.outWidth, inSampleSize) > Math.max(1, reqWidth)
                || sampled(options.outHeight, inSampleSize) > Math.max(1, reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static int sampled(int side, int inSampleSize) {
        return (side + inSampleSize - 1) / inSampleSize;
    }
}
