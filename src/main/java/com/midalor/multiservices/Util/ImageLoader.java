package com.midalor.multiservices.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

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
        String imgUrl = this.imgUrl;
        try {
            URL url = new URL(imgUrl);

            Bitmap image = BitmapFactory.decodeStream((InputStream)url.getContent());
            return image;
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

        imageView.setZoom(1);
    }
}
