/*
 * Supplies ViewPager pages, one per filename in the list, each loading its image with Picasso from
 * the server's admin/Upload path. Pages are inflated in instantiateItem and added to the pager.
 * Each page view is returned as its own key, so isViewFromObject compares by identity and
 * destroyItem removes that same view. When showImage is true, tapping the image or the zoom button
 * opens a dialog that loads the same URL into a zoomable view, and the dialog field lets that
 * dialog's back button close it.
 */
package com.midalor.multiservices.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.ImageLoader;
import com.midalor.multiservices.Util.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductSliderAdapter extends  PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    List<String> imagelist;

    /**
     * Replaced on each ShowFullScreenImage call; back-button listeners read it when clicked, not
     * when they are created.
     */
    AlertDialog dialog;
    boolean showImage =false;
    LayoutInflater inflater;
    /**
     * The inflater passed in is used only for the dialog layout; page layouts use a system
     * inflater fetched per page.
     */
    public ProductSliderAdapter(Context context, LayoutInflater inflater, List<String> imagelist, boolean showImage)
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

    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.custom_layout , null);
    ImageView imageView = view.findViewById(R.id.imageView);
    ImageView zoom = view.findViewById(R.id.zoomimagebtn);
  final  String filename = imagelist.get(position);
    // The filename is appended as given, so "p1.jpg" becomes the base URL followed by
    // admin/Upload/p1.jpg.
    final String imageurl = "http://app-backend.example/"+"admin/"+"Upload/"+filename;
    Log.d("slideimg",""+imageurl);
    Picasso.with(context).load(imageurl).into(imageView);
    ViewPager vp = (ViewPager) container;
  // With showImage false, no click listeners are set and the zoom button keeps the visibility from
  // its layout.
  if(showImage) {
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
    // The adapter must attach the page itself; the pager orders pages by adapter position, not by
    // child index, so inserting at 0 is harmless.
    vp.addView(view, 0);
    return view;
}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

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

        // The loader gets the dialog's progress bar and zoomable view and fills them from the URL.
        ImageLoader bitmapTask = new ImageLoader(context, progresBar,myImage,imageurl );

        bitmapTask.execute();

        // The loader is started before the dialog exists; it writes into views of dialogView, which
        // stay valid once the dialog shows.
        dialog = alertDialog.create();
        dialog.show();
    }




}
