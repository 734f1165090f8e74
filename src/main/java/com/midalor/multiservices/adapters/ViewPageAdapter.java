/*
 * Supplies ViewPager pages for a mixed list of image and video filenames, all fetched from the
 * server's admin/Upload path. Each page hides every view first, then picks a branch from the
 * filename: a known image extension loads the picture with Picasso, and any other extension is
 * treated as video. A name that is empty or has no dot shows a toast and still loads as an image.
 * Video pages get a thumbnail frame from a background thread and open a playback dialog from the
 * play icon, while image pages can open a zoomable dialog when showImage is true. Both dialogs
 * share the dialog field that their back buttons dismiss, and each page view is its own key for
 * isViewFromObject and destroyItem.
 */
package com.midalor.multiservices.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.ImageLoader;
import com.midalor.multiservices.Util.TouchImageView;
import com.midalor.multiservices.Util.VideoLoader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    List<String> imagelist;
    /**
     * Shared by the image and video dialogs; only the latest one is held, and back-button
     * listeners read it at click time.
     */
    AlertDialog dialog;
    boolean showImage =false;
    LayoutInflater inflater;
    public ViewPageAdapter(Context context, LayoutInflater inflater, List<String> imagelist, boolean showImage)
    {
        this.context = context;
        this.imagelist = imagelist;
        this.inflater=inflater;
        this.showImage=showImage;
    }

    @Override
    public int getCount() {
        return imagelist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A fresh system inflater is fetched per page; the inflater field is kept for dialog
        // layouts.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.custom_layout , null);
        final ImageView imageView = view.findViewById(R.id.imageView);
        // Everything starts hidden so each branch shows only what it needs; the inline videoView
        // stays hidden in every branch, since playback happens only in the dialog.
        imageView.setVisibility(View.GONE);
        final ImageView zoom = view.findViewById(R.id.zoomimagebtn);
        zoom.setVisibility(View.GONE);
        final ImageView videoViewicon = view.findViewById(R.id.videoViewicon);
        videoViewicon.setVisibility(View.GONE);
        final VideoView videoView = view.findViewById(R.id.videoView);

        final  String filename = imagelist.get(position);

        // "photo" or "" skips to the fallback branch below; "a.mp4" and "a.jpg" go on to the
        // extension check.
        if(!filename.equals("") && filename.contains(".")) {
            Log.d("filename","lfkfkf "+filename);
            // Uses the last dot, so "clip.v1.mp4" gives ".mp4"; case is ignored, so ".JPG" is an
            // image.
            String extension = filename.substring(filename.lastIndexOf(".")).toLowerCase();
            Log.d("extensionex", "ext " + extension);
            // Eight image extensions are recognised; anything else, such as ".webp" or ".mp4",
            // takes the video branch.
            if (extension.equals(".png") || extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".jfif")
                    || extension.equals(".bmp") || extension.equals(".tif") || extension.equals(".tiff") || extension.equals(".gif")) {
                final String imageurl = "http://app-backend.example/" + "admin/" + "Upload/" + filename;
                Log.d("slideimg", "" + imageurl);
                videoView.setVisibility(View.GONE);
                videoViewicon.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                zoom.setVisibility(View.VISIBLE);
                Picasso.with(context).load(imageurl).into(imageView);
                // Both the zoom button and the image itself open the same full-screen dialog.
                if (showImage) {
                    zoom.setVisibility(View.VISIBLE);
                    zoom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowFullScreenImage(imageurl);
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowFullScreenImage(imageurl);
                        }
                    });
                }
            }
            else
         {
             // Any non-image file is treated as a video: show a frame as thumbnail with a play icon
             final String videoUrl = "http://app-backend.example/" + "admin/" + "Upload/" + filename;
             Log.d("slideimg", "" + videoUrl);
             videoView.setVisibility(View.GONE);
             // The image view doubles as the video thumbnail, shown together with the play icon
             // while zoom stays hidden.
             videoViewicon.setVisibility(View.VISIBLE);
             imageView.setVisibility(View.VISIBLE);
             zoom.setVisibility(View.GONE);

             // Frame extraction fetches over the network, so it runs on its own thread; a failure
             // leaves the image view empty but the page still works.
             new Thread(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         final Bitmap bitmap = retriveVideoFrameFromVideo(videoUrl);
                         // Views may only be changed on the UI thread, so the bitmap is posted
                         // back; a null frame just clears the image.
                         imageView.post(new Runnable() {
                             @Override
                             public void run() {
                                 imageView.setImageBitmap(bitmap);
                             }
                         });
                     }
                     catch (Throwable throwable)
                     {
                         throwable.printStackTrace();
                     }
                 }
             }).start();
             // Only the play icon starts playback; the thumbnail has no click listener on video
             // pages.
             videoViewicon.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                     showvideo(videoUrl);
                 }
             });
         }
        }
        else
        {
            // Reached for empty or dot-less names; an empty name gives just the base admin/Upload/
            // URL.
            Toast.makeText(context,"Cannot load video at this moment", Toast.LENGTH_SHORT).show();
            final String imageurl = "http://app-backend.example/" + "admin/" + "Upload/" + filename;
            Log.d("slideimg", "" + imageurl);
            videoView.setVisibility(View.GONE);
            videoViewicon.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            zoom.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageurl).into(imageView);
            if (showImage) {
                zoom.setVisibility(View.VISIBLE);
                zoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowFullScreenImage(imageurl);
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowFullScreenImage(imageurl);
                    }
                });
            }
        }
        ViewPager vp = (ViewPager) container;
        vp.addView(view, 0);
        return view;
    }
    /**
     * Opens the remote file, grabs one frame and always releases the retriever in finally. It
     * returns null when no frame is found, and it rethrows any Exception as a Throwable whose
     * message is the fixed prefix followed directly by the cause message.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // API 14 and later take the URL with an empty header map; older levels use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // The time is in microseconds, so 6 picks the frame closest to the very start of the
            // video.
            bitmap = mediaMetadataRetriever.getFrameAtTime(6, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"+ e.getMessage());
        }
        finally
        {
            // Null when the constructor itself threw, so release is skipped then.
            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

 /**
  * Builds a video dialog and hands its video view, play and pause buttons, seek bar and progress
  * bar to VideoLoader, which is started before the dialog is shown.
  */
 private void showvideo(String videoUrl)
  {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.myDialog);

      View dialogView = inflater.inflate(R.layout.dialoguevideo, null);

      alertDialog.setView(dialogView);

      VideoView videoView =dialogView.findViewById(R.id.videoView);
      ImageView play = dialogView.findViewById(R.id.play);
      ImageView pause = dialogView.findViewById(R.id.pause);
      SeekBar seekBar = dialogView.findViewById(R.id.Progressbar);
      // Tints only the seek bar's track drawable gray; SRC_IN keeps the drawable's shape and
      // replaces its colour.
      seekBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
      ProgressBar progresBar = dialogView.findViewById(R.id.progress);
      ImageView backbtn = dialogView.findViewById(R.id.backbtn);
      backbtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              dialog.dismiss();
          }
      });

      VideoLoader videoLoader = new VideoLoader(context, progresBar,videoView,videoUrl,play,pause,seekBar);

      videoLoader.execute();

      // Overwrites dialog, so this video dialog becomes the one the back button closes.
      dialog = alertDialog.create();
      dialog.show();
  }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView there.
        vp.removeView(view);
    }
    /**
     * Same steps as showvideo but for a still image: the loader fills the zoomable TouchImageView
     * and its progress bar, and dialog is replaced before showing.
     */
    public void ShowFullScreenImage(String imageurl)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.myDialog);

        View dialogView = inflater.inflate(R.layout.dialog_image, null);

        alertDialog.setView(dialogView);

        TouchImageView myImage =dialogView.findViewById(R.id.dailyImage);
        ProgressBar progresBar = dialogView.findViewById(R.id.progress);
        ImageView backbtn = dialogView.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageLoader bitmapTask = new ImageLoader(context, progresBar,myImage,imageurl );

        bitmapTask.execute();

        dialog = alertDialog.create();
        dialog.show();
    }




}
