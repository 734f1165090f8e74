/*
 * Downloads one image off the UI thread and shows it in a zoomable image view. onPreExecute shows
 * the progress bar, doInBackground fetches and decodes the bytes, and onPostExecute hides the bar,
 * sets the bitmap and resets the zoom. The URL comes from the constructor, and the arguments
 * passed to execute are ignored.
 */
package com.midalor.multiservices.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.midalor.multiservices.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

    String TAG = "ImageLoader";
    TouchImageView imageView;
    ProgressDialog pDialog;
    Context context;
    String imgUrl;
    ProgressBar progressBar;
    public ImageLoader(Context context, ProgressBar progressBar, TouchImageView imageView, String imgUrl){
        this.imageView = imageView;
        this.progressBar=progressBar;
        this.context = context;
        this.imgUrl= imgUrl;
        Log.d(TAG,imgUrl+"");
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            URL url = new URL(imgUrl);

            // try-with-resources closes the stream even if decoding throws. decodeStream gives
            // null when the bytes are not an image.
            try (InputStream in = (InputStream) url.getContent()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        progressBar.setVisibility(View.GONE);
        Log.d(TAG,"onPostExecute "+result+" "+ imageView.getId());
        imageView.setImageBitmap(result);
        // A null bitmap from any failure path still clears the view, and then a short toast
        // reports the failure.
        if (result == null)
            Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();

        // Resets the zoom to 1, so the new image starts unscaled.
        imageView.setZoom(1);
    }
}
