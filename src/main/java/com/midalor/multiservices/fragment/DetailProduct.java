/*
 * Shows one product's details from the fragment arguments: title, sale and struck-through original
 * price, discount, category, BV, description, and a paged image/video slider with indicator dots
 * that advances itself on a timer. After binding those views, onCreateView starts three
 * independent POST requests on the shared Volley queue for colors, sizes and cashback; each
 * response fills its grid or label only while the fragment is still attached. The buy label clears
 * stored preferences and opens Cart with this product's ID, asking for confirmation first when a
 * member id is stored. onCreateView must run first, since it creates the lists and adapter that
 * the callbacks and the swipe task read, and onDestroyView stops the swipe chain.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.Model.ProductModel;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.adapters.ViewPageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailProduct extends Fragment implements View.OnClickListener
{
    View view;
    String id, name, img, price, description;
    RelativeLayout imageslidermainpage;
    TextView tv_size, tv_color,txt_buy,txt_bv,txt_business,txt_policies,txt_category,tv_price,tv_des,tv_title,txt_discount,note,txt_cashback,txt_org_price;
    String[] imagearray;
    FragmentTransaction transaction;
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * One indicator per slider page, rebuilt by updateSlider and repainted by the page listener.
     */
    private ImageView[] dots;
    int dotscount;
    List<ProductModel> productList;
    LinearLayout  colorgrid,sizegrid;
    /**
     * imgList holds the slider entries: image entries first, then any video entries, in the order
     * they were split from the arguments.
     */
    List<String> colorList,sizeList,imgList;
    String colorHex;
    Integer colorInt;
    String vdo;
    //auto-swipe for the image slider
    Handler handler = new Handler();
    /**
     * Current auto-swipe page in a one-element array; it starts at -1 so the first run of
     * swipeTask increments it to page 0.
     */
    private int[] pagerIndex = {-1};
    /**
     * Milliseconds between auto-swipe steps, passed to postDelayed.
     */
    long delay = 3000;
    ViewPageAdapter viewPageAdapter;

    /**
     * Binds every view, then fills them from the arguments when present; without arguments it
     * returns the bare layout and sends no requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_detail_product, container, false);
        ((MainActivity) getActivity()).showBackbutton();
        tv_title = view.findViewById(R.id.txt_productTitle);
        note = view.findViewById(R.id.note);
        txt_cashback = view.findViewById(R.id.txt_cashback);
        // Note and cashback stay hidden until fetchcashback receives a usable price.
        note.setVisibility(View.GONE);
        txt_cashback.setVisibility(View.GONE);
        tv_color = view.findViewById(R.id.colorlbl);
        tv_size = view.findViewById(R.id.sizelbl);
        txt_buy = view.findViewById(R.id.txt_buy);
        txt_category=view.findViewById(R.id.txt_category);
        txt_bv=view.findViewById(R.id.txt_bv);
        txt_business=view.findViewById(R.id.txt_business);
        txt_policies=view.findViewById(R.id.txt_policies);
        txt_org_price=view.findViewById(R.id.txt_org_price);
        txt_discount=view.findViewById(R.id.txt_discount);

        txt_buy.setOnClickListener(DetailProduct.this);
        // Color and size labels stay invisible unless their request returns at least one entry.
        tv_color.setVisibility(View.INVISIBLE);
        tv_size.setVisibility(View.INVISIBLE);
        txt_business.setOnClickListener(DetailProduct.this);
        txt_policies.setOnClickListener(DetailProduct.this);


        viewPager = view.findViewById(R.id.productDetailviewPager);
        sliderDotspanel = view.findViewById(R.id.SliderDotsDeatail);
        productList = new ArrayList<ProductModel>();
        colorList = new ArrayList<String>();
        sizeList = new ArrayList<String>();
        imgList = new ArrayList<>();

        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        colorgrid = view.findViewById(R.id.colorcontainer);
        sizegrid = view.findViewById(R.id.sizecontainer);

        tv_price = view.findViewById(R.id.txt_price);
        tv_des = view.findViewById(R.id.txt_descript);
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            id = bundle.getString("ID");
            Log.d("ididid", "l " + id);

            img = bundle.getString("image");
            vdo=bundle.getString("video");
            price = bundle.getString("price");
            String sale_price= bundle.getString("sale_price");
            String disc_perc= bundle.getString("disc_perc");
            String category= bundle.getString("category");
            String bv = bundle.getString("bv");

            txt_category.setText(getString(R.string.category).concat(" : ").concat(category));
            txt_bv.setText("BV : \u20B9 ".concat(" ").concat(bv));

            tv_price.setText("Price : \u20B9 "+sale_price);
            txt_org_price.setText("\u20B9 "+price);
            // Adds the strike-through flag to the existing paint flags, so the original price
            // reads as crossed out beside the sale price.
            txt_org_price.setPaintFlags(txt_org_price.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
            // The discount arrives as text; for example "12.5" gives "Discount : 12.5 % off",
            // while "0" hides the label.
            Float disc=Float.parseFloat(disc_perc);
            if(disc>0)
            {
                txt_discount.setText("Discount : "+ disc_perc+ " % off");
                txt_discount.setVisibility(View.VISIBLE);
            }else
            {
                txt_discount.setVisibility(View.GONE);
            }

            description = bundle.getString("des");
            tv_des.setText(description);
            // Images arrive as one comma-separated string, so "a.jpg,b.jpg" becomes two slider
            // entries.
            String[] imagearray = img.split(",");
            Collections.addAll(imgList, imagearray);

            // Videos are appended after the images only when the string is non-empty; images "a,b"
            // and video "v" give the three pages [a, b, v].
            if(!vdo.equals("")){
                String[] videoarray = vdo.split(",");
                Log.d("videolist","djjsjsjf"+vdo+"ccc");
                Collections.addAll(imgList, videoarray);}
            Log.d("Imagelist111", "l " + imgList);
            LayoutInflater activityInflater = getActivity().getLayoutInflater();

            viewPageAdapter = new ViewPageAdapter(getActivity(),activityInflater,imgList,true);
            imageslidermainpage = view.findViewById(R.id.imagesliderDpage);
            // The adapter must be attached before updateSlider runs, because that method sizes the
            // dots from the adapter count and starts the swipe chain.
            viewPager.setAdapter(viewPageAdapter);
            dotscount = viewPageAdapter.getCount();
            updateSlider();

            name = bundle.getString("name");
            Log.d("rrrtt", "d" + id);
            tv_title.setText(name);

            // The three requests run independently, so their responses can arrive in any order.
            fetchcolor(id);
            fetchsize(id);

            fetchcashback(id);


        }
        return view;
    }

    /**
     * Posts Type=GetProductSize with the product id and expects a JSON array of objects, each
     * holding "id" and "size".
     */
    private void fetchsize(final String id)
    {
        String usertype = "";
        String baseurl = "https://shop.example/".concat(usertype).concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + baseurl);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Activity activity = getActivity(); // in fragment
                // The response can arrive after the user has left the screen, so views are touched
                // only while the fragment is attached to an activity.
                if (activity != null && isAdded())
                {
                    Log.d("sizes","yessss"+response);
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Clearing on every pass means addSize sees only the current entry
                                // and appends exactly one view, so three objects give three size
                                // views; the grid itself is never cleared.
                                sizeList.clear();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                Log.d("id","id"+id);

                                String size = jsonObject.getString("size");

                                Log.d("size"," "+size);
                                // Made visible on the first entry; an empty array leaves the label
                                // invisible.
                                tv_size.setVisibility(View.VISIBLE);

                                sizeList.add(size);

                                addSize(sizeList);

                            }
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends the loop here, and views already
                        // appended stay on screen.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            // Failures are only logged, so the size label and grid keep their initial state.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                Activity activity = getActivity(); // in fragment
                if (activity != null && isAdded())
                {
                    Log.d("failled",""+error);
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Type", "GetProductSize");
                params.put("pid", id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Inflates one view_size row per entry and appends it to sizegrid; each entry has its own try,
     * so a failure skips only that entry.
     */
    private void addSize(List<String> sizeList)
    {
        int sizecnt = sizeList.size();
        for (int i=0;i<sizecnt;i++)
        {
            try {
                LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View sizeview =inflater.inflate(R.layout.view_size,null);


                TextView sizetxt =sizeview.findViewById(R.id.txt_size);

                sizetxt.setText(sizeList.get(i));


                sizegrid.addView(sizeview);

            }catch (Exception ex){}
        }
    }

    /**
     * Posts Type=GetCashBackPrice with the product id and expects a single JSON object carrying
     * "id" and "price".
     */
    private void fetchcashback(final String id)
    {
        final String usertype = "";
        String baseurl = "https://shop.example/".concat(usertype).concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + baseurl);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                Activity activity = getActivity(); // in fragment
                if (activity != null && isAdded()) {
                    Log.d("agritabres","yessss"+response);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);


                            String id = jsonObject.getString("id");
                            Log.d("id","id"+id);

                            String price = jsonObject.getString("price");

                            Log.d("price"," "+price);

                            // The cashback shows only when the price is neither empty nor the text
                            // null, which is what getString returns for a JSON null.
                            if(!price.equals("")&&!price.equals("null"))
                            {
                                txt_cashback.setText("Cash Back : \u20B9 "+ price);
                                note.setVisibility(View.VISIBLE);
                                txt_cashback.setVisibility(View.VISIBLE);
                            }
                           else
                            {
                                // Any other value keeps both cashback views hidden.
                                note.setVisibility(View.GONE);
                                txt_cashback.setVisibility(View.GONE);
                            }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Activity activity = getActivity(); // in fragment

                if (activity != null && isAdded())
                {
                    Log.d("failled",""+error);
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Utils.GetPreference(getActivity(), "userID", "");

                params.put("Type", "GetCashBackPrice");
                params.put("id", id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts Type=GetProductColor with the product id and expects a JSON array of objects holding
     * "id" and "color".
     */
    private void fetchcolor(final String id)
    {
        String usertype = "";
        String baseurl = "https://shop.example/".concat(usertype).concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + baseurl);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Activity activity = getActivity(); // in fragment
                if (activity != null && isAdded())
                {
                    Log.d("agritabres","yessss"+response);
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Same one-entry pattern as the sizes: each pass hands addColor a
                                // single color, which appends one swatch.
                                colorList.clear();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                Log.d("id","id"+id);

                                String color = jsonObject.getString("color");

                                Log.d("color"," "+color);
                                // The label appears as soon as an entry is read, even if that
                                // entry's color later fails to parse in addColor.
                                tv_color.setVisibility(View.VISIBLE);

                                colorList.add(color);

                                addColor(colorList);


                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Activity activity = getActivity(); // in fragment

                if (activity != null && isAdded()) {
                    Log.d("failled",""+error);
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Utils.GetPreference(getActivity(), "userID", "");

                params.put("Type", "GetProductColor");
                params.put("pid", id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Hides the soft keyboard for whatever view currently has focus in the given activity; when
     * nothing has focus it does nothing.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null)
        {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds one dot per adapter page, marks the first active, registers the page listener and
     * starts auto-swipe; each call appends more dots and adds another listener.
     */
    public void updateSlider()
    {
        // Notifies the pager that imgList has its final contents before the page count is read.
        viewPageAdapter.notifyDataSetChanged();
        Log.d("advcnt",""+viewPageAdapter.getCount());
        dots= new ImageView[viewPageAdapter.getCount()];
        for(int i=0;i<viewPageAdapter.getCount();i++)
        {
            dots[i]=new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.non_active_dot));

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 8 px of space on both sides regardless of
            // screen density.
            layoutParams.setMargins(8,0,8,0);
            sliderDotspanel.addView(dots[i],layoutParams);
        }

        // With zero pages no dots exist, so this guard avoids reading dots[0].
        if(viewPageAdapter.getCount()>0&&dots[0]!=null)
        {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.active_dot));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try
                {
                    for(int i =0; i < viewPageAdapter.getCount(); i++)
                    {
                        if(dots[i]!=null)
                        {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.non_active_dot));
                        }

                    }

                    if(viewPageAdapter.getCount()>position&&dots[position]!=null)
                    {
                        dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.active_dot));
                    }

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the auto-swipe chain, which onDestroyView stops.
        swipeTask.run();

    }

    /**
     * Moves the pager one page forward, wrapping to 0, then reposts itself after delay, so the
     * chain runs until onDestroyView removes it. With three pages the index goes -1, 0, 1, 2, then
     * 3 wraps to 0. It follows its own counter rather than the page the user last swiped to, and
     * with zero pages it keeps setting page 0 and reposting.
     */
    private Runnable swipeTask = new Runnable()
    {
        @Override
        public void run()
        {
            pagerIndex[0]++;
            if (pagerIndex[0] >= viewPageAdapter.getCount())
            {
                pagerIndex[0] = 0;

            }
            if (pagerIndex.length > 0)
            {
                viewPager.setCurrentItem(pagerIndex[0]);
                handler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Appends one swatch per entry to colorgrid without clearing it. colorHex and colorInt hold
     * the last color parsed.
     */
    private void addColor(List<String> colorList)
    {
        int cnt = colorList.size();
        for (int i=0;i<cnt;i++)
        {
            try
            {
                colorHex = colorList.get(i);
                colorInt = Color.parseColor(colorHex);
                LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View colorview =inflater.inflate(R.layout.view_color_product,null);


                RelativeLayout swatch =colorview.findViewById(R.id.shapecolor);

                swatch.setBackgroundColor(colorInt);


                colorgrid.addView(colorview);

            }catch (Exception ex)
            {ex.printStackTrace();}
        }
    }

    /**
     * Removing the pending post stops the chain, so swipeTask no longer drives a pager whose view
     * has been destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        handler.removeCallbacks(swipeTask);
    }

    /**
     * Routes clicks from the three labels registered in onCreateView; any other id is ignored.
     */
    @Override
    public void onClick(View view)
    {
        FragmentTransaction fragmentTransaction;
        switch (view.getId())
        {
            case R.id.txt_business:
                Fragment businessOpportunity = new BusinessOpportunity();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the dashboard container's content and adds the change to the back
                // stack, so Back returns to this product.
                fragmentTransaction.replace(R.id.frameContainerdashboard, businessOpportunity);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.txt_policies:
                Fragment policies = new Policies();
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, policies);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.txt_buy:

                // A non-empty stored "id" means a member is signed in, which routes through the
                // confirmation dialog; otherwise the cart opens directly.
                String memberId=Utils.GetPreference(getActivity(),"id","");
                if(!memberId.equals(""))
                {
                    getAproval();
                }else
                {
                    gotoCart();
                }
                break;

        }
    }

    /**
     * Asks the user to confirm logging out before buying. Yes calls gotoCart, which clears the
     * preferences; No only dismisses, leaving everything as it was. On Lollipop and later the
     * dialog uses the ProgressDialog style.
     */
    private void getAproval() {


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialog);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setMessage("To purchase product, you need to logout. Are you sure to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoCart();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }
    /**
     * Clears all stored preferences, refreshes the navigation view to match, then replaces the
     * dashboard container with Cart under the tag "home", passing this product's ID as
     * "productID". Back returns here.
     */
    public void gotoCart(){
        Utils.clearPreferences(getActivity());
        ((MainActivity) getActivity()).configNavigationView();
        Bundle bundle = new Bundle();
        bundle.putString("productID",id);
        Fragment cart = new Cart();
        cart.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainerdashboard, cart,"home");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
