package com.yahoo.yadsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yahoo.yadsdk.Constants;

/**
 * One thread per image URL. A Thread can be started only once, so a new load needs a new instance.
 */
public class AsyncImageLoader extends Thread
{
    public interface AsyncImageCallback
    {
        public void onImageReceived(String srcUrl, Bitmap bitmap);
    }

    private Context         context     = null;
    protected YBitmapHTTPHandler mHTTPHandler = null;

    private AsyncImageCallback callback;
    private String imageUrl;

    public AsyncImageLoader(String url, AsyncImageCallback callback, Context context)
    {
        super("AsyncImageLoaderThread");
        this.imageUrl = url;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run()
    {
        fetchBitmapAndPostResponse();
    }

    /**
     * Every outcome ends in exactly one callback: the bitmap on success, or null when the response
     * is null, has a false status or carries no bitmap.
     */
    protected void fetchBitmapAndPostResponse() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;

        // Fetch the Bitmap object from the server synchronously, NOTE THAT IT'S NOT BEING EXECUTED ON THE
        // MAIN UI THREAD !!!
        if (mHTTPHandler == null) {
            // Created lazily, so a subclass can set mHTTPHandler before the thread starts.
            mHTTPHandler = new YBitmapHTTPHandler();
        }
        YHTTPResponseBitmap object = mHTTPHandler.fetchBitmapFromURL(context, imageUrl, opts);

        Bitmap bitmap = null;
        if (null != object && object.mStatus && (null != object.mBitmap)) {
            bitmap = object.mBitmap;
            postResponse(bitmap);
        } else {
            postResponse(null);
        }
    }

    /**
     * The callback runs on this worker thread, so it must hand any View work to the main thread.
     * Exceptions it throws are logged and swallowed, so the thread still ends normally.
     */
    protected void postResponse(final Bitmap bitmap) {
        try {
            // The post back happens on the same background thread, NOTE THAT IT'S NOT BEING EXECUTED ON THE
            // MAIN UI THREAD !!!
            callback.onImageReceived(imageUrl, bitmap);
        }
        catch (Exception ex)
        {
            YAdLog.e("yadsdk_log", "AsyncImageLoader: Following exception occured while sending the Bitmap object back to the View!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        }
    }

 }
