/*
 * Shows the order summary for one item before payment. The item id arrives in the fragment
 * arguments. initViews binds the views, hides the colour and size rows and builds the progress
 * dialog, then posts a GetCheckoutDetails request through the application-wide Volley queue. The
 * JSON reply fills the customer and product fields, shows the size and colour rows only when the
 * reply has values for them, and loads the product image with Picasso. The pay button hands the
 * same id to PaymentInit, so the shared id field links the request parameters and the navigation.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.R;
import com.midalor.multiservices.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Checkout extends Fragment implements View.OnClickListener {
    View view;
    /**
     * These views keep their layout defaults until a reply parses without error, because only the
     * response listener sets their text.
     */
    TextView txt_product_title,txt_product_price,txt_size,txt_qty,txt_subtotal,txt_courier_chg,txt_total,txt_name,txt_address,txt_location,txt_mobile,txt_email;
    ImageView img_product,img_color;
    Button btn_pay;
    /**
     * Defaults to an empty string when no arguments were given. The same value is sent as the
     * request parameter and forwarded to PaymentInit.
     */
    String id="";
    LinearLayout color_layout,size_layout;
    ProgressDialog pg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_checkout, container, false);
        initViews(view);
        return  view;
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here.
     */
    private void initViews(View view) {
        ((MainActivity) getActivity()).showToolbar();

        img_product = view.findViewById(R.id.img_product);
        txt_name = view.findViewById(R.id.txt_name);
        txt_address = view.findViewById(R.id.txt_address);
        txt_location = view.findViewById(R.id.txt_location);
        txt_mobile = view.findViewById(R.id.txt_mobile);
        txt_email = view.findViewById(R.id.txt_email);
        txt_size = view.findViewById(R.id.txt_size);
        img_color = view.findViewById(R.id.img_color);
        txt_qty = view.findViewById(R.id.txt_qty);
        txt_product_price = view.findViewById(R.id.txt_product_price);
        txt_product_title = view.findViewById(R.id.txt_product_title);
        txt_subtotal = view.findViewById(R.id.txt_subtotal);
        txt_courier_chg = view.findViewById(R.id.txt_courier_chg);
        txt_total = view.findViewById(R.id.txt_total);
        color_layout = view.findViewById(R.id.color_layout);
        size_layout = view.findViewById(R.id.size_layout);
        // The rows start hidden so that an attribute the reply leaves empty never appears, even
        // briefly.
        color_layout.setVisibility(View.GONE);
        size_layout.setVisibility(View.GONE);

        btn_pay = view.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        Bundle bundle=getArguments();
        if(bundle!=null){
            id=bundle.getString("id");
        }


        // The styled dialog theme is used only on API 21 and above; older devices get the default
        // dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        }
        else
            pg = new ProgressDialog(getActivity());

        // getCheckoutDetails replaces this message before it shows the dialog.
        pg.setMessage(getString(R.string.Loading));
        // Called last because its callbacks write to the views and to pg, which must already be
        // assigned above.
        getCheckoutDetails();
    }

    @Override
    public void onClick(View view) {
        // Only the pay button is registered with this listener, so only one case is handled.
        switch (view.getId()){
            case R.id.btn_pay:
                Fragment fragment=new PaymentInit();
                Bundle args=new Bundle();
                args.putString("id",id);
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replacing the dashboard container and adding to the back stack lets Back return
                // to this summary.
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
        }
    }
    /**
     * Shows the dialog, then queues an asynchronous POST. Volley delivers either onResponse or
     * onErrorResponse on the main thread, and both close the dialog.
     */
    private void getCheckoutDetails() {
        pg.setMessage(getString(R.string.Pleasewait));
        pg.show();
        //Creating a string request
        String url = "https://shop-portal.example/".concat( "").concat("admin/").concat("getlist.php");
        Log.d("url=ss","u"+url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the attachment check so the dialog closes even when the
                        // fragment has left its activity.
                        pg.dismiss();
                        Activity activity = getActivity();
                        // The reply can arrive after the user navigated away; touching views or
                        // resources then would fail, so the UI update is skipped.
                        if (activity != null && isAdded()) {
                            Log.d("rseppppp",response);
                            try {
                                // Every field is read before any view is written. If getString
                                // throws because a key is missing, no view changes and the catch
                                // below only prints the trace.
                                JSONObject Jobject = new JSONObject(response);
                                String name = Jobject.getString("name");
                                String location = Jobject.getString("location");
                                String address = Jobject.getString("address");
                                String email = Jobject.getString("email");
                                String mobile = Jobject.getString("mobile");
                                String pro_title = Jobject.getString("pro_title");
                                String pro_img = Jobject.getString("pro_img");
                                String pro_color = Jobject.getString("pro_color");
                                String pro_size = Jobject.getString("pro_size");
                                String pro_qty = Jobject.getString("pro_qty");
                                String pro_amt = Jobject.getString("pro_amt");
                                String subtotal = Jobject.getString("subtotal");
                                String courier_chg = Jobject.getString("courier_chg");
                                String total = Jobject.getString("total");


                                txt_name.setText(name);
                                txt_location.setText(location);
                                txt_address.setText(address);
                                txt_email.setText(email);
                                txt_mobile.setText(mobile);
                                txt_product_title.setText(pro_title);
                                txt_size.setText(pro_size);
                                txt_qty.setText(pro_qty);
                                txt_product_price.setText(pro_amt);
                                txt_subtotal.setText(subtotal);
                                txt_courier_chg.setText(courier_chg);
                                txt_total.setText(total);
                                txt_name.setText(name);

                                // For example, "XL" shows the size row, while "" keeps it hidden.
                                if(!pro_size.equals("")){
                                    size_layout.setVisibility(View.VISIBLE);
                                }
                                else{
                                    size_layout.setVisibility(View.GONE);
                                }


                                if(!pro_color.equals("")){
                                    // parseColor accepts forms such as "#FF0000" (shown as red).
                                    // An unparsable value throws IllegalArgumentException into the
                                    // catch, which leaves the colour row hidden and also skips the
                                    // image load below.
                                    int color = Color.parseColor(pro_color);
                                    color_layout.setVisibility(View.VISIBLE);
                                    img_color.setBackgroundColor(color);
                                }
                                else{
                                    color_layout.setVisibility(View.GONE);
                                }

                                // With an empty file name, no request is made and the image view
                                // keeps its layout content.
                                if(!pro_img.equals("")){

                                    // The reply gives only a file name, which is appended to the
                                    // upload folder path.
                                    String img_url = "http://shop-portal.example/".concat("admin/")
                                            .concat("Upload/").concat(pro_img);
                                    Picasso.with(getActivity()).load(img_url).into(img_product);
                                }

                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The failure path also closes the dialog, so it cannot stay on screen
                        // after a network error.
                        pg.dismiss();
                        Log.d("falied","falied "+volleyError.getMessage());

                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            //display a notification
                            Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("Type", "GetCheckoutDetails");
                params.put("id", id);


                return params;
            }
        };

        requestQueue.add(stringRequest);


    }


}
