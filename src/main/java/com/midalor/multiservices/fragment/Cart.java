/*
 * Drives a product order form that also registers a new user: it loads product, sponsor, cashback,
 * colour and size data from the server, lets the user pick location, payment method, colour and
 * size, checks the form and posts a registration. initViews binds the views, builds the fixed
 * location and payment lists, and starts two independent POST requests, fetchcashback and
 * getProductDetails, whose replies fill shared fields such as product_amt, the courier charges,
 * the size and colour lists and the cashback values. The picker dialogs and onClick read those
 * fields; a location pick recomputes the total and resets the payment method, and a payment pick
 * decides whether the PIN entry is shown. Submitting runs the validation chain and then register,
 * whose reply leads back, to Checkout or to Dashboard. chkSponsor separately looks up the sponsor
 * name that submit requires.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.colorPicker.ColorPickerDialog;
import com.midalor.multiservices.colorPicker.ColorPickerSwatch;
import com.midalor.multiservices.dialogplus.DialogPlus;
import com.midalor.multiservices.dialogplus.OnItemClickListener;
import com.midalor.multiservices.validation.ValidationUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every click in the form goes through the one onClick below, so each view given this listener in
 * initViews needs a case there; all seven registered views have one.
 */
public class Cart extends Fragment implements View.OnClickListener {
/**
 * Order form inputs; et_subtotal, et_courier_charges and et_total are filled from the product
 * reply and the location pick, and the texts of many others are sent as they stand by register.
 */
EditText et_subtotal, et_courier_charges, et_total, et_sponsorID,et_sponsor_name, et_name, et_address, et_city, et_pincode, et_state, et_country, et_mobile, et_email, et_password, et_confmpass,et_location,et_pay_method,et_product_size,et_unused_pin;
ImageView et_product_color;
/**
 * Product to order, read from the argument productID in initViews; it stays empty when the
 * fragment gets no arguments, and it is sent by getProductDetails, fetchcashback and register.
 */
String productID="";
/**
 * Cashback row ID from the fetchcashback reply; it stays empty until that reply is parsed and is
 * then sent by register as cashback_id.
 */
String cashbackId="";
Button btn_submit, btn_cancel;
/**
 * dialog_city is built once in initViews, while dialog_size and dialog_paymethod are rebuilt each
 * time they are opened.
 */
DialogPlus dialog_city,dialog_paymethod,dialog_size;
ArrayAdapter<String> adapter_city,adapter_paymethod,adapter_size;
/**
 * sizeList and sizeIDList, like colorList and colorIDList, are parallel: the same index holds a
 * shown value and the ID sent for it, so a pick at position i maps to the ID at i.
 */
List<String> cityList,paymethodSataraList,paymethodOtherList,sizeList,sizeIDList,colorIDList;
LinearLayout color_layout;
/**
 * location mirrors the picked location text; pinID is copied from et_unused_pin only when register
 * runs; productcolor and productsize hold the IDs of the picked colour and size and stay empty
 * until a pick, except that the first colour is preselected by getProductDetails.
 */
String location="",pinID="",productcolor="",productsize="";
ImageView img_product;
TextView txt_product_title,txt_product_price,txt_sponsor_help,txt_cashback;
/**
 * Colour ints parsed from the product reply, index-aligned with colorIDList; empty until the
 * details arrive.
 */
int[] colorList;
/**
 * A JSON null price comes back from getString as the text null, which is why the cashback handler
 * checks for it before showing the amount.
 */
String cashbackAmount="";
/**
 * Amounts kept as the server's text and parsed as Float only when a location is picked; all three
 * are empty before the product reply.
 */
String product_amt="",courier_satara="",courier_other="";
/**
 * Shared progress dialog: getProductDetails, register and chkSponsor each set their own message,
 * show it and dismiss it in both of their listeners; fetchcashback does not use it.
 */
ProgressDialog pg;
/**
 * Colour int currently painted on et_product_color and passed to the picker as the preselected
 * colour.
 */
int selectedcolor=0;
/**
 * The visibility of these layouts drives validation: onClick requires the PIN only while
 * pin_layout is VISIBLE, and a colour or size only while color_layout or size_layout is not GONE.
 */
TextInputLayout size_layout,pin_layout,note,pay_layout;
TextView btn_verify;
View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cart, container, false);
        initViews(view);
        return  view;
    }

    private void initViews(View view) {

        ((MainActivity) getActivity()).showToolbar();

        et_subtotal=view.findViewById(R.id.et_subtotal);
        et_courier_charges=view.findViewById(R.id.et_courier_charges);
        et_total=view.findViewById(R.id.et_total);
        // The cashback amount and its note stay hidden until fetchcashback finds a non-empty
        // value.
        txt_cashback=view.findViewById(R.id.txt_cashback);
        txt_cashback.setVisibility(View.GONE);
        et_sponsorID=view.findViewById(R.id.et_sponsorID);
        et_name=view.findViewById(R.id.et_name);
        et_address=view.findViewById(R.id.et_address);
        et_city=view.findViewById(R.id.et_city);
        et_pincode=view.findViewById(R.id.et_pincode);
        et_password=view.findViewById(R.id.et_password);
        et_confmpass=view.findViewById(R.id.et_confmpass);
        et_location=view.findViewById(R.id.et_location);
        et_pay_method=view.findViewById(R.id.et_pay_method);
        et_state=view.findViewById(R.id.et_state);
        et_country=view.findViewById(R.id.et_country);
        et_mobile=view.findViewById(R.id.et_mobile);
        et_email=view.findViewById(R.id.et_email);
        et_product_color=view.findViewById(R.id.et_product_color);
        et_product_size=view.findViewById(R.id.et_product_size);
        et_unused_pin=view.findViewById(R.id.et_unused_pin);

        color_layout=view.findViewById(R.id.color_layout);
        size_layout=view.findViewById(R.id.size_layout);
        pin_layout=view.findViewById(R.id.pin_layout);
        pay_layout=view.findViewById(R.id.pay_layout);
        note=view.findViewById(R.id.note);
        note.setVisibility(View.GONE);

        img_product=view.findViewById(R.id.img_product);
        txt_product_title=view.findViewById(R.id.txt_product_title);
        txt_product_price=view.findViewById(R.id.txt_product_price);
        btn_verify=view.findViewById(R.id.btn_verify);
        et_sponsor_name=view.findViewById(R.id.et_sponsor_name);
        txt_sponsor_help=view.findViewById(R.id.txt_sponsor_help);

        et_location.setOnClickListener(this);
        et_pay_method.setOnClickListener(this);
        et_product_size.setOnClickListener(this);
        et_product_color.setOnClickListener(this);
        btn_verify.setOnClickListener(this);

        // pay_layout is never hidden anywhere in this class, so submit always requires a payment
        // method; the colour and size rows appear only if the product reply lists colours or
        // sizes.
        pay_layout.setVisibility(View.VISIBLE);
        color_layout.setVisibility(View.GONE);
        size_layout.setVisibility(View.GONE);

        btn_submit=view.findViewById(R.id.btn_submit);
        btn_cancel=view.findViewById(R.id.btn_cancel);

        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // These three fields open no keyboard; their text is set only from the pickers opened by
        // onClick.
        et_location.setInputType(InputType.TYPE_NULL);
        et_pay_method.setInputType(InputType.TYPE_NULL);
        et_product_size.setInputType(InputType.TYPE_NULL);

        colorIDList=new ArrayList<String>();
        // Start empty so the pickers have nothing to show before the product reply;
        // getProductDetails replaces these with new objects on each reply.
        colorList=new int[0];
        sizeIDList=new ArrayList<String>();
        sizeList=new ArrayList<String>();

        cityList = new ArrayList<String>();
        // The location handler and onClick compare texts with R.string.satara rather than
        // positions, so the order here only sets the display order.
        cityList.add(getString(R.string.satara));
        cityList.add(getString(R.string.other));

        // The Satara location offers COD, pay using pin and online payment; any other location
        // leaves out COD. onClick picks one of the two lists from the current location text.
        paymethodSataraList = new ArrayList<String>();
        paymethodSataraList.add(getString(R.string.COD));
        paymethodSataraList.add(getString(R.string.pay_using_pin));
        paymethodSataraList.add(getString(R.string.online_payment));

        paymethodOtherList = new ArrayList<String>();
        paymethodOtherList.add(getString(R.string.pay_using_pin));
        paymethodOtherList.add(getString(R.string.online_payment));


        // Any change to the sponsor ID, including the setText done by getProductDetails, empties
        // et_sponsor_name, and submit refuses an empty sponsor name until btn_verify fills it
        // again.
        et_sponsorID.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A changed sponsor ID has to be verified again
                et_sponsor_name.setText("");
            }
        });

        adapter_city = new ArrayAdapter<String>((getActivity()), android.R.layout.simple_list_item_1, android.R.id.text1,cityList);

        dialog_city = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_city)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        try {


                            // The total is the product price plus the courier charge for the
                            // picked location; for example product_amt 500 and courier_satara 50
                            // give a Satara total of 550.0, since String.valueOf on a Float keeps
                            // the decimal.
                            String city=cityList.get(position);
                            et_location.setText(city);
                            location=city;
                            dialog.dismiss();
                            // If product_amt or a courier value is empty or not numeric, parsing
                            // throws and the empty catch swallows it: the location text is already
                            // set and the dialog dismissed, but the charges, total and payment
                            // method stay as they were.
                            Float gtotal=Float.valueOf(product_amt);
                            if (city.equals(getString(R.string.satara))){
                                et_courier_charges.setText(courier_satara);
                                gtotal=gtotal+Float.parseFloat(courier_satara);
                            }else {
                                et_courier_charges.setText(courier_other);
                                gtotal=gtotal+Float.parseFloat(courier_other);
                            }
                            et_total.setText(String.valueOf(gtotal));
                            // A new location can change which payment methods are allowed, so the
                            // method is cleared; the PIN row is shown and emptied until a method
                            // is picked again, which then sets its visibility.
                            et_pay_method.setText("");
                            pin_layout.setVisibility(View.VISIBLE);
                            et_unused_pin.setText("");

                        } catch (Exception e) {

                        }
                    }
                })
                .setExpanded(true)  // This will enable the expanded mode.
                .create();
        // The shared header layout gets its title per dialog, after create has built the header
        // view.
        TextView header_title=dialog_city.getHeaderView().findViewById(R.id.header_title);
        header_title.setText("Select Location");

        // The styled ProgressDialog constructor is used only from Lollipop on; older versions get
        // the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        else
            pg = new ProgressDialog(getActivity());
        pg.setMessage(getString(R.string.Loading));

        Bundle bundle = getArguments();
        if (bundle != null) {
            productID = bundle.getString("productID");
        }
        // No payment method has been picked at this point, so this applies the payment picker's
        // rule to the field's current text: the PIN row is visible only when that text equals the
        // pay-using-pin string.
        String pay_method=et_pay_method.getText().toString();
       if (!pay_method.equals(getString(R.string.pay_using_pin))) {
           pin_layout.setVisibility(View.GONE);
       }else {
           pin_layout.setVisibility(View.VISIBLE);

       }
        // The two requests run independently and may answer in either order. Submit sends
        // cashbackId and cashbackAmount from the cashback reply, so they are still empty if that
        // reply has not come yet.
        fetchcashback(productID);
        getProductDetails();
    }


    /**
     * Fetches the cashback entry for the product. cashbackId and cashbackAmount are kept for the
     * register request.
     */
    private void fetchcashback(final String productId) {
        // fetchcashback, getProductDetails and chkSponsor all post to this same list endpoint and
        // are told apart only by their Type parameter.
        String ROOT_URL = "https://multiservices.example/";
        String url = ROOT_URL.concat("admin/").concat("getlist.php");

        Log.d("url=", "u"+url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Views are touched only while the fragment is still added, because the
                        // reply may arrive after the user has left this screen.
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Log.d("agritabres", "yessss" + response);
                            try {
                                // Parsing the fetched Json String to JSON Object
                                JSONObject Jobject = new JSONObject(response);

                                // getString throws on a missing key: a missing id leaves both
                                // cashback fields unchanged, a missing price leaves only the
                                // amount unchanged, and the exception is only printed.
                                cashbackId = Jobject.getString("id");
                                Log.d("id","id"+ cashbackId);
                                cashbackAmount = Jobject.getString("price");
                                Log.d("price"," "+ cashbackAmount);
                                txt_cashback.setText("₹ " +cashbackAmount);
                                // The amount and the note are shown only for a real value; an
                                // empty price or the text null hides both.
                                if(!cashbackAmount.equals("")&&!cashbackAmount.equals("null")){
                                    txt_cashback.setText("₹ " + cashbackAmount);
                                    txt_cashback.setVisibility(View.VISIBLE);
                                    note.setVisibility(View.VISIBLE);
                                }else {
                                    txt_cashback.setVisibility(View.GONE);
                                    note.setVisibility(View.GONE);

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed cashback request only logs, so cashbackId and cashbackAmount
                        // stay empty and register still sends them that way.
                        volleyError.printStackTrace();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Log.d("failled", "" + volleyError);
                        } }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Utils.GetPreference(getActivity(), "userID", "");
                // Type selects the cashback lookup on the shared endpoint; id carries the product
                // ID passed in.
                params.put("Type","GetCashBackPrice");
                params.put("id", productId);


                return params;
            }

        };
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the size picker over the current sizeList. The dialog opens only when show is true.
     */
    private void productSizesDialog(boolean show) {
        // ArrayAdapter works on the list it is given, so rebuilding on every open keeps the picker
        // on the sizeList object that getProductDetails last assigned.
        adapter_size = new ArrayAdapter<String>((getActivity()), android.R.layout.simple_list_item_1, android.R.id.text1,sizeList);
        dialog_size = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_size)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                            // The position indexes both parallel lists, so the shown size and the
                            // ID sent as product_size stay in step; getProductDetails fills the
                            // two lists together.
                            String size=sizeList.get(position);
                            et_product_size.setText(size);

                            productsize=sizeIDList.get(position);
                            dialog.dismiss();
                    }
                })
                .setExpanded(true)  // This will enable the expanded mode.
                .create();
        TextView header_title=dialog_size.getHeaderView().findViewById(R.id.header_title);
        header_title.setText("Select Size");
        // With show false the dialog is only built and kept in dialog_size; the click handler in
        // onClick always passes true.
        if (show){
            dialog_size.show();
        }

    }

    /**
     * Builds and opens a fresh picker over the list onClick chose from the current location, so
     * the choices always match that location.
     */
    private void payMethodDialog(final List<String> paymethodList) {
        adapter_paymethod = new ArrayAdapter<String>((getActivity()), android.R.layout.simple_list_item_1, android.R.id.text1,paymethodList);
        dialog_paymethod = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_paymethod)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            String pay_method=paymethodList.get(position);
                            et_pay_method.setText(pay_method);
                            dialog.dismiss();
                        // Only the pay-using-pin method shows the PIN row; any other choice hides
                        // it, and submit then skips the PIN check. The PIN text is cleared either
                        // way, so a PIN typed for an earlier choice is not carried into register.
                        if (!pay_method.equals(getString(R.string.pay_using_pin))) {
                            pin_layout.setVisibility(View.GONE);
                        }else {
                            pin_layout.setVisibility(View.VISIBLE);

                        }
                        et_unused_pin.setText("");
                    }
                })
                .setExpanded(true)  // This will enable the expanded mode.
                .create();
        TextView header_title=dialog_paymethod.getHeaderView().findViewById(R.id.header_title);
        header_title.setText("Select Payment Method");
        dialog_paymethod.show();
    }

    /**
     * Opens the swatch picker over colorList with the current colour preselected; a pick repaints
     * the preview and maps the colour int back to its ID.
     */
    private void showColorSelectDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.initialize(
                R.string.color_picker_default_title,
                colorList, selectedcolor,3,2);
        dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener(){
            public void onColorSelected(int colour) {
                selectedcolor=colour;
                et_product_color.setBackgroundColor(colour);
                // Linear search for the picked int: with duplicate colours the first matching
                // index wins, and an int not found in colorList leaves productcolor unchanged.
                int index = -1;
                for (int i = 0; i < colorList.length; i++) {
                    if (colorList[i] == colour) {
                        index = i;
                        break;
                    }
                }
                if (index !=-1) {
                    productcolor=colorIDList.get(index);
                }

            }
        });
        // The picker is shown through the activity's framework FragmentManager, not the support
        // manager used for the page transactions in register.
        FragmentManager fm = getActivity().getFragmentManager();
        dialog.show(fm, "colorpicker");
    }


    /**
     * Loads the sponsor, price, courier charges, image, colours and sizes for productID, and
     * resets the totals to the bare price with zero courier.
     */
    private void getProductDetails() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String ROOT_URL = "https://multiservices.example/";
        String url = ROOT_URL.concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed whether or not the fragment is still
                        // added.
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            // The lists are replaced, not cleared, so a repeated reply cannot
                            // append duplicates to the previous ones.
                            sizeIDList=new ArrayList<String>();
                            sizeList= new ArrayList<String>();

                            colorIDList=new ArrayList<String>();
                            colorList=new int[0];
                            try {

                                JSONObject Jobject = new JSONObject(response);
                                // All parsing runs in one try from top to bottom, so the first
                                // missing key or bad value stops everything after it; for example
                                // a bad colour string leaves the sizes unparsed and size_layout as
                                // it was.
                                String sponsorId = Jobject.getString("sponsorId");
                                Log.d("asdsadsa", "" + sponsorId);
                                // Setting the ID fires the sponsor TextWatcher, which empties the
                                // sponsor name; that is why et_sponsor_name is filled only further
                                // down, after this line.
                                et_sponsorID.setText(sponsorId);
                                JSONObject product_arr = Jobject.getJSONObject("product");
                                    product_amt = product_arr.getString("amount");
                                    courier_satara = product_arr.getString("courier_satara");
                                    courier_other = product_arr.getString("courier_other");
                                    String product_title = product_arr.getString("title");
                                    String photos = product_arr.getString("identity");
                                    String sponsorName = Jobject.getString("sponsorName");
                                    String sponsor_help = Jobject.getString("sponsor_help");

                                    txt_sponsor_help.setText(sponsor_help);
                                    et_subtotal.setText(product_amt);
                                    // Courier starts at 0 and the total at the bare price until a
                                    // location is picked.
                                    et_courier_charges.setText("0");
                                    et_total.setText(product_amt);

                                    et_sponsor_name.setText(sponsorName);

                                    txt_product_title.setText(product_title);
                                    txt_product_price.setText("₹ " + product_amt);

                                    //Product image

                                    String[] photo_arr = photos.split(",");
                                    if (photo_arr.length > 0) {
                                        String img_url = ROOT_URL.concat("admin/").concat("Upload/").concat(photo_arr[0]);
                                        Picasso.with(getActivity())
                                                .load(img_url)
                                                .into(img_product);
                                    } else {
                                        img_product.setImageResource(R.drawable.image_not_found);
                                    }

                                //Product colors
                                JSONArray color_arr = Jobject.getJSONArray("product_colors");
                                // The first colour is preselected, so productcolor is set even if
                                // the user never opens the picker, and the colour check in submit
                                // passes.
                                if (color_arr.length() > 0) {
                                    colorList = new int[color_arr.length()];
                                    color_layout.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = color_arr.getJSONObject(0);
                                    String color_id = jsonObject.getString("id");
                                    String product_color = jsonObject.getString("color");
                                    int colorint = Color.parseColor(product_color);
                                    selectedcolor = colorint;
                                    productcolor = color_id;
                                    et_product_color.setBackgroundColor(selectedcolor);

                                    // The loop reads the first entry again; index i goes into both
                                    // colorIDList and colorList so the picker can map a colour
                                    // back to its ID. Color.parseColor throws
                                    // IllegalArgumentException on a string it does not recognise.
                                    for (int i = 0; i < color_arr.length(); i++) {
                                        JSONObject jsonObject1 = color_arr.getJSONObject(i);
                                        String color_id1 = jsonObject1.getString("id");
                                        String product_color1 = jsonObject1.getString("color");
                                        int colorint1= Color.parseColor(product_color1);

                                        colorIDList.add(color_id1);
                                        colorList[i]=colorint1;
                                    }
                                }else {
                                    color_layout.setVisibility(View.GONE);
                                }
                                //Product Size
                                JSONArray size_arr = Jobject.getJSONArray("product_sizes");
                                // No size is preselected, so when sizes are listed submit requires
                                // the user to pick one.
                                if (size_arr.length() > 0) {
                                    size_layout.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < size_arr.length(); i++) {
                                        JSONObject jsonObject1 = size_arr.getJSONObject(i);
                                        String size_id = jsonObject1.getString("id");
                                        String size = jsonObject1.getString("size");
                                        sizeIDList.add(size_id);
                                        sizeList.add(size);
                                    }
                                }else {
                                    size_layout.setVisibility(View.GONE);
                                }



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure product_amt and the courier values stay empty, so a later
                        // location pick throws inside its handler and leaves the total unchanged.
                        pg.dismiss();

                        Log.d("falied", "falied " + volleyError.getMessage());
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The referral ID is read from a stored preference with an empty default.
                String referalID=Utils.GetReferalPreference(getActivity(), "referalID", "");
                Log.d("sddsdasdasda", ""+referalID);
                params.put("Type", "GetProductDetails");
                params.put("productID",productID);
                params.put("referalID",referalID);


                return params;
            }


        };
        requestQueue.add(stringRequest);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The && chain stops at the first check that returns false, in the order written;
                // checks after it are not evaluated.
                ValidationUtils validation = new ValidationUtils(getActivity());
                if (validation.isFilled(et_location,"Location")
                        &&
                        ((pay_layout.getVisibility() == View.GONE) ||
                                (pay_layout.getVisibility() == View.VISIBLE) && validation.isFilled(et_pay_method,getString(R.string.pay_method))
                        )&&
                        validation.isFilled(et_subtotal,getString(R.string.subtotal))&&
                        validation.isFilled(et_courier_charges,getString(R.string.courier_charges))&&
                        validation.isFilled(et_total,getString(R.string.total))&&
                        validation.isFilled(et_sponsorID,getString(R.string.sponsorid))&&
                        validation.isFilled(et_name,"Name")&&
                        validation.isFilled(et_address,"Address")&&
                        validation.isFilled(et_city,"City")&&
                        validation.isFilled(et_pincode,"Pin Code")&&
                        validation.isFilled(et_state,getString(R.string.state))&&
                        validation.isFilled(et_country,getString(R.string.country))&&
                        validation.isFilled(et_mobile,"Mobile Number")&&
                        validation.isValidMobile(et_mobile)&&
                        validation.isFilled(et_email,getString(R.string.email))&&
                        validation.isValidEmail(et_email)&&
                        validation.isFilled(et_password,"Password")&&
                        validation.isFilled(et_confmpass,"Confirm Password")&&
                        (
                                (pin_layout.getVisibility() == View.GONE) ||
                                        (pin_layout.getVisibility() == View.VISIBLE) && validation.isFilled(et_unused_pin,"Pin")
                        )
                        ){
                    // An empty sponsor name means the ID was edited and not verified since, or the
                    // server found no sponsor; break leaves the switch without registering.
                    if (et_sponsor_name.getText().toString().equals("")){
                        Toast.makeText(getActivity(), "Sponsor not found, Please enter correct Sponsor ID", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String newpass=et_password.getText().toString();
                    String confmpass=et_confmpass.getText().toString();


                    if (confmpass.equals(newpass)) {
                        // The colour check fails when color_layout is not GONE and it is either
                        // not VISIBLE (INVISIBLE) or no colour ID is held; the size check below
                        // follows the same pattern.
                        if (color_layout.getVisibility() !=View.GONE &&
                                (color_layout.getVisibility()!=View.VISIBLE ||
                                        productcolor.equals(""))){
                            Toast.makeText(getActivity(), "Please Select Product Color", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (size_layout.getVisibility() !=View.GONE &&
                                (size_layout.getVisibility()!=View.VISIBLE ||
                                        productsize.equals(""))){
                            Toast.makeText(getActivity(), "Please Select Product Size", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        register();


                    } else {
                        et_confmpass.setError(String.format("Password not matching"));
                        et_confmpass.requestFocus();
                    }

                }
                break;

            case R.id.btn_cancel:
                // Cancel hands over to the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.et_location:
                dialog_city.show();
                break;
            case R.id.et_pay_method:
                // The payment list depends on the location, so a location must be chosen first;
                // without one only an error is set on et_location and no dialog opens.
                if (et_location.getText().toString().equals("")){
                    et_location.setError(getString(R.string.loc_req));
                    break;
                }else if (et_location.getText().toString().equals(getString(R.string.satara))){
                    payMethodDialog(paymethodSataraList);
                }else {
                    payMethodDialog(paymethodOtherList);
                }
                break;
            case R.id.btn_verify:
                    ValidationUtils valid = new ValidationUtils(getActivity());
                    // The sponsor lookup runs only when an ID has been entered.
                    if (valid.isFilled(et_sponsorID,getString(R.string.sponsorid))){
                        chkSponsor();
                    }break;

            case R.id.et_product_color:
                showColorSelectDialog();
                break;
            case R.id.et_product_size:
                // Rebuilds the size dialog over the current sizeList before showing it.
                productSizesDialog(true);//onclick calling
                break;
        }
    }

    /**
     * Posts the form, the picked product options, the cashback values and the PIN ID to the
     * register endpoint, and chooses the next screen from the page field of the reply.
     */
    private void register() {
        // pinID is read once here, and getParams sends this stored value rather than re-reading
        // the field.
        pinID = et_unused_pin.getText().toString();
        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String ROOT_URL = "https://multiservices.example/";
        String url = ROOT_URL.concat("admin/").concat("handler/").concat("register.php");

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Log.d("loginresponse", "yessss" + response);
                            try {
                                // Parsing the fetched Json String to JSON Object
                                JSONObject Jobject = new JSONObject(response);

                                String result = Jobject.getString("result");
                                String message = Jobject.getString("message");
                                String page = Jobject.getString("page");

                                // On success the page field decides: COD shows the message and
                                // goes back; Online Payment opens Checkout with the new user id;
                                // any other value stores the returned user fields as preferences
                                // and opens Dashboard tagged home.
                                if (result.equals("success")) {

                                    if (page.equals("COD")) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        getActivity().onBackPressed();

                                    } else if (page.equals("Online Payment")) {

                                        JSONObject res = Jobject.getJSONObject("user");
                                        String id = res.getString("id");

                                        Fragment fragment = new Checkout();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", id);
                                        fragment.setArguments(bundle);
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.frameContainerdashboard, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();

                                    } else {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                                        // All five user fields are read before any is saved, so a
                                        // missing key throws before anything is stored and
                                        // Dashboard is not opened.
                                        JSONObject res = Jobject.getJSONObject("user");
                                        String id = res.getString("id");
                                        String ClientID = res.getString("ClientID");
                                        String userID = res.getString("userID");
                                        String sponsorID = res.getString("sponsorID");
                                        String name = res.getString("name");
                                        Utils.SavePreference(getActivity(), "id", id);
                                        Utils.SavePreference(getActivity(), "ClientID", ClientID);
                                        Utils.SavePreference(getActivity(), "userID", userID);
                                        Utils.SavePreference(getActivity(), "sponsorID", sponsorID);
                                        Utils.SavePreference(getActivity(), "name", name);

                                        Fragment fragment = new Dashboard();
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        fragmentTransaction.replace(R.id.frameContainerdashboard, fragment,"home");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                } else {
                                    // A result other than success only shows the server's message;
                                    // the form stays filled for another try.
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pg.dismiss();

                        Log.d("falied", "falied " + volleyError.getMessage());
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "android");
                params.put("PTask", "Add");
                params.put("sponsorUname", et_sponsorID.getText().toString());
                // ClientID is always sent empty from this form.
                params.put("ClientID", "");

                params.put("name", et_name.getText().toString());
                params.put("email", et_email.getText().toString());
                params.put("mobile", et_mobile.getText().toString());
                params.put("address", et_address.getText().toString());
                params.put("city", et_city.getText().toString());
                params.put("pincode", et_pincode.getText().toString());
                params.put("state", et_state.getText().toString());
                params.put("country", et_country.getText().toString());
                params.put("password", et_password.getText().toString());
                params.put("location", et_location.getText().toString());
                params.put("pay_method", et_pay_method.getText().toString());

                params.put("product", productID);
                params.put("product_color", productcolor);
                params.put("product_size", productsize);
                // These are empty if fetchcashback has not answered yet or its request failed.
                params.put("cashback_id", cashbackId);
                params.put("cashback_amount", cashbackAmount);
                params.put("pinID", pinID);


                return params;
            }


        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server for the name behind the entered sponsor ID and writes it to et_sponsor_name,
     * which submit requires to be non-empty.
     */
    private void chkSponsor() {
        pg.setMessage(getString(R.string.Pleasewait));
        pg.show();
        String ROOT_URL = "https://multiservices.example/";
        String url = ROOT_URL.concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Log.d("rseppppp", response);
                            try {

                                JSONObject Jobject = new JSONObject(response);
                                String name = Jobject.getString("sponsorName");
                                et_sponsor_name.setText(name);
                                // An empty name leaves et_sponsor_name empty, so submit stays
                                // blocked until a valid ID is verified; writing this field does
                                // not fire the watcher, which listens on et_sponsorID.
                                if (name.equals("")){
                                    Toast.makeText(getActivity(), "Sponsor not found, Please enter correct Sponsor ID", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pg.dismiss();

                        Log.d("falied", "falied " + volleyError.getMessage());
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Type", "checkSponsor");
                // The sponsor ID text goes in the userID parameter of the checkSponsor request.
                params.put("userID", et_sponsorID.getText().toString());


                return params;
            }


        };
        requestQueue.add(stringRequest);
    }
}
