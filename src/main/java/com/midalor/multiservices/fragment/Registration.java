/*
 * Runs a sign-up form for a new member as a support-library fragment that fills its pick-lists
 * from one POST list endpoint and then posts the whole form to a register handler. Picking a
 * location, payment method, category or product in a DialogPlus list updates shared fields and
 * starts the next request. The chain runs from the category list to that category's products, and
 * then to the cashback, colors, sizes and unused pins for the chosen product and location. Each
 * request goes through the application's Volley queue, and its reply replaces the matching
 * parallel name and id lists. The submit button checks the visible fields in order, then the
 * chosen color and size, and only then calls register.
 */
package com.midalor.multiservices.fragment;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole form state in fields shared by the dialog handlers, the Volley callbacks and
 * onClick. Every callback runs on the main thread, so these fields are read and written from one
 * thread.
 */
public class Registration extends Fragment implements View.OnClickListener {

    View view;
    EditText et_name,et_address,et_city,et_pincode,et_password,et_confmpass,et_location,et_pay_method,
            et_mobile,et_email,et_category,et_product,et_unused_pin,et_product_size,txt_cashback;
    ImageView et_product_color;
    Button btn_submit,btn_cancel;
    DialogPlus  dialog_location,dialog_paymethod,dialog_category,dialog_product,dialog_unused_pin;
    ProgressDialog pg;
    /**
     * Name and id lists are kept in parallel: index i of categoriesList labels the id at index i
     * of categoriesIDList, and likewise for products and pins. The request handlers assign new
     * list objects instead of clearing the old ones, so an adapter must be built from the field at
     * the moment its dialog opens.
     */
    List<String> categoriesList,categoriesIDList,productIDList,productList,paymethodList,cityList,pinList,pinIDList;
    /**
     * Selections kept between requests. category and productID hold server ids sent as request
     * parameters, and pinID holds the chosen pin's id. The cashback pair holds the last
     * GetCashBackPrice reply. All start empty, so a request sent before any choice carries empty
     * strings.
     */
    String category ="";
    String productID = "";
    String location = "";
    String cashbackId = "";
    String pinID = "";
    String cashbackAmount = "";


    public Registration() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      // The false argument leaves the view unattached, because the fragment manager adds the
      // returned view to container itself.
      view=  inflater.inflate(R.layout.fragment_registration, container, false);

        initViews(view);

        return view;
    }

    /**
     * Binds every widget, routes clicks to onClick, builds the fixed location and payment dialogs
     * and the progress dialog, and finally starts the category request. pg must exist before that
     * last call, because getCategories shows it at once.
     */
    private void initViews(View view) {
        ((MainActivity)getActivity()).showToolbar();

        et_name = view.findViewById(R.id.et_name);
        et_address = view.findViewById(R.id.et_address);
        et_city = view.findViewById(R.id.et_city);
        et_pincode = view.findViewById(R.id.et_pincode);
        et_password = view.findViewById(R.id.et_password);
        et_confmpass = view.findViewById(R.id.et_confmpass);
        et_location = view.findViewById(R.id.et_location);
        et_pay_method = view.findViewById(R.id.et_pay_method);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_email = view.findViewById(R.id.et_email);
        et_category = view.findViewById(R.id.et_category);
        et_product = view.findViewById(R.id.et_product);
        txt_cashback = view.findViewById(R.id.txt_cashback);

        et_product_color = view.findViewById(R.id.et_product_color);
        et_product_size = view.findViewById(R.id.et_product_size);
        et_unused_pin = view.findViewById(R.id.et_unused_pin);

         // These four rows are fields declared further down the class; their visibility decides
         // which checks submit applies.
         color_layout = view.findViewById(R.id.color_layout);
         size_layout = view.findViewById(R.id.size_layout);
        pin_layout = view.findViewById(R.id.pin_layout);
        pay_layout = view.findViewById(R.id.pay_layout);

        et_location.setOnClickListener(this);
        et_pay_method.setOnClickListener(this);
        et_category.setOnClickListener(this);
        et_product.setOnClickListener(this);
        et_unused_pin.setOnClickListener(this);
        et_product_size.setOnClickListener(this);
        et_product_color.setOnClickListener(this);

        // The payment, color and size rows start hidden. A location choice reveals payment, and
        // getProductDetails reveals color and size only when the product has such options. The pin
        // row keeps its layout visibility.
        pay_layout.setVisibility(View.GONE);
        color_layout.setVisibility(View.GONE);
        size_layout.setVisibility(View.GONE);

        btn_submit = view.findViewById(R.id.btn_submit);
         btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // TYPE_NULL keeps the soft keyboard from opening, so these fields act only as click
        // targets whose text is set by the pick dialogs.
        et_location.setInputType(InputType.TYPE_NULL);
        et_pay_method.setInputType(InputType.TYPE_NULL);
        et_category.setInputType(InputType.TYPE_NULL);
        et_product.setInputType(InputType.TYPE_NULL);
        et_unused_pin.setInputType(InputType.TYPE_NULL);
        et_product_size.setInputType(InputType.TYPE_NULL);


        // Empty lists let a dialog opened before its request returns show an empty list instead of
        // failing on a null adapter source.
        categoriesList = new ArrayList<String>();
        categoriesIDList = new ArrayList<String>();
        productIDList = new ArrayList<String>();
        productList = new ArrayList<String>();
        pinList = new ArrayList<String>();
        pinIDList = new ArrayList<String>();
        colorIDList = new ArrayList<String>();
        colorList = new int[0];
        sizeIDList = new ArrayList<String>();
        sizeList = new ArrayList<String>();

        cityList = new ArrayList<String>();
        // Two fixed locations. The location handler compares the chosen text with R.string.satara
        // to decide whether the payment row appears.
        cityList.add(getString(R.string.satara));
        cityList.add(getString(R.string.other));

        paymethodList = new ArrayList<String>();
        // Choosing COD hides the pin row; choosing the second entry shows it.
        paymethodList.add(getString(R.string.COD));
        paymethodList.add(getString(R.string.pay_using_pin));

        ArrayAdapter<String> adapter_city = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                cityList);

         // Built once, because cityList never changes after this point.
         dialog_location = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_city)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String city = cityList.get(position);
                        et_location.setText(city);
                        location = city;
                        dialog.dismiss();
                        // Example: choosing the satara entry shows the payment row, so submit then
                        // requires a payment method; choosing the other entry hides the row and
                        // that check is skipped.
                        if (city.equals(getString(R.string.satara))){
                            pay_layout.setVisibility(View.VISIBLE);
                        }
                        else {
                            pay_layout.setVisibility(View.GONE);

                        }
                        // The GetUnusedPins request sends the location text, so a new location
                        // makes the old pins stale. The pin field and lists are cleared and
                        // fetched again with the current productID, which is still empty if no
                        // product has been picked.
                        et_pay_method.setText("");
                        pin_layout.setVisibility(View.VISIBLE);
                        et_unused_pin.setText("");
                        pinList = new ArrayList<String>();
                        pinIDList = new ArrayList<String>();

                        getCategories("Pin");
                    }

                })
                .setExpanded(true)
                .create();

        TextView title = dialog_location.getHeaderView().findViewById(R.id.header_title);
        title.setText("Select Location");

        ArrayAdapter<String> adapter_paymethod = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                paymethodList);

        // Also built once, since paymethodList is fixed.
        dialog_paymethod = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_paymethod)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String pay_method = paymethodList.get(position);
                        et_pay_method.setText(pay_method);
                        dialog.dismiss();
                        // Cash on delivery needs no pin, so the pin row is hidden and submit skips
                        // the pin check. The other method shows the row and makes a pin required.
                        if (pay_method.equals(getString(R.string.COD))){
                            pin_layout.setVisibility(View.GONE);
                        }
                        else {
                            pin_layout.setVisibility(View.VISIBLE);

                        }
                        // Clears the shown category text, so submit stops at Category until one is
                        // picked again, and the pin list is fetched again.
                        et_category.setText("");
                        et_unused_pin.setText("");
                        pinList = new ArrayList<String>();
                        pinIDList = new ArrayList<String>();

                        getCategories("Pin");
                    }

                })
                .setExpanded(true)
                .create();

        TextView title_paymethod = dialog_paymethod.getHeaderView().findViewById(R.id.header_title);
        title_paymethod.setText("Select PaymentInit Method");

        // Uses the styled ProgressDialog only on API 21 and later, and the default one below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));


        // Starts the first request of the chain. The category dialog has entries only after this
        // reply arrives.
        getCategories("Category");

    }

    /**
     * Rebuilt on every click because getCategories assigns a new categoriesList; an adapter made
     * earlier would still point at the old, possibly empty list. With show false it would only
     * rebuild without displaying.
     */
    private void categoriesDialog(boolean show) {
        ArrayAdapter<String> adapter_categories = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                categoriesList);

         dialog_category = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_categories)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String cat = categoriesList.get(position);
                        et_category.setText(cat);
                        // The position indexes the parallel id list, so category holds the server
                        // id, not the shown name. That id is what GetCategoryProducts and register
                        // send.
                        category = categoriesIDList.get(position);
                        dialog.dismiss();

                        // A new category invalidates every choice below it. The product, the color
                        // swatch (reset to white), the size and the pins are cleared, and the
                        // color and size rows are hidden before the product list is requested.
                        et_product.setText("");
                        productList = new ArrayList<String>();
                        productIDList = new ArrayList<String>();
                        et_product_color.setBackgroundColor(Color.WHITE);
                        color_layout.setVisibility(View.GONE);
                        colorIDList = new ArrayList<String>();
                        colorList = new int[0];
                        et_product_size.setText("");
                        size_layout.setVisibility(View.GONE);
                        sizeIDList = new ArrayList<String>();
                        sizeList = new ArrayList<String>();

                        et_unused_pin.setText("");

                        pinList = new ArrayList<String>();
                        pinIDList = new ArrayList<String>();

                        getCategories("Product");
                    }

                })
                .setExpanded(true)
                .create();

        TextView title = dialog_category.getHeaderView().findViewById(R.id.header_title);
        title.setText("Select Category");

        if (show) {
            dialog_category.show();
        }

    }

    /**
     * Rebuilt on each click for the same reason as the category dialog: productList is replaced by
     * each Product reply.
     */
    private void productDialog(boolean show) {
        ArrayAdapter<String> adapter_product = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                productList);

         dialog_product = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_product)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String product = productList.get(position);
                        productID = productIDList.get(position);
                        et_product.setText(product);

                        dialog.dismiss();

                        et_unused_pin.setText("");
                        pinList = new ArrayList<String>();
                        pinIDList = new ArrayList<String>();
                        // Three requests go out together: cashback, product details and unused
                        // pins. getProductDetails and getCategories both show and dismiss the
                        // shared pg, so the progress dialog closes on whichever of those two
                        // replies arrives first.
                        fetchcashback(productID);
                        getProductDetails();
                        getCategories("Pin");


                    }

                })
                .setExpanded(true)
                .create();

        TextView title = dialog_product.getHeaderView().findViewById(R.id.header_title);
        title.setText("Select Product");

        if (show){
            dialog_product.show();
        }

    }

    /**
     * Asks the list endpoint for the cashback tied to productId and shows its price in
     * txt_cashback. It shows no progress dialog and no toast on failure, so the label keeps its
     * previous text.
     */
    private void fetchcashback(final String productId) {
        String Url = "https://shop.example/";
        String url = Url.concat("admin/").concat
                ("getlist.php");
        Log.d("url=", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive after the user has left the screen; this guard stops the
                // callback before it touches views of a detached fragment.
                if (getActivity() == null || !isAdded()) {

                    return;
                }
                Log.d("agritabres","yessss" + response);

                try {
                    // The cashback response is expected to be one JSON object with "id" and
                    // "price". Both are kept in fields and sent later as cashback_id and
                    // cashback_amount. On a parse failure they keep their previous values, empty
                    // until a reply has come.
                    JSONObject jsonObject = new JSONObject(response);
                    cashbackId = jsonObject.getString("id");
                    Log.d("id","id"+ cashbackId);
                    cashbackAmount = jsonObject.getString("price");
                    Log.d("price"," "+ cashbackAmount);
                    // Example: a reply with id 4 and price 50 stores both values and shows the
                    // label as ₹ 50.
                    txt_cashback.setText("₹ " + cashbackAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() == null || !isAdded()) {

                    return;
                }

                Log.d("failled",""+error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Utils.GetPreference(getActivity(), "userID", "");

                // Only the request type and the product id are posted.
                params.put("Type", "GetCashBackPrice");
                params.put("id", productId);

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }


    /**
     * Lists the pid strings returned by GetUnusedPins and stores the id at the same position in
     * pinID, which register sends as pinID.
     */
    private void unusedPinDialog(boolean show) {
        ArrayAdapter<String> adapter_unused_pin = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                pinList);

         dialog_unused_pin = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_unused_pin)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String pin = pinList.get(position);
                        et_unused_pin.setText(pin);
                        pinID = pinIDList.get(position);
                        dialog.dismiss();

                    }

                })
                .setExpanded(true)
                .create();

        TextView title = dialog_unused_pin.getHeaderView().findViewById(R.id.header_title);
        title.setText("Select Pin");

        if (show) {
            dialog_unused_pin.show();
        }

    }

    /**
     * Built on each click and held in a local variable, since nothing else reopens it. The chosen
     * size's id goes into productsize, not its label.
     */
    private void productSizesDialog(boolean show) {
        ArrayAdapter<String> adapter_size = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                sizeList);

        DialogPlus dialog_size = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_size)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        String size = sizeList.get(position);
                        et_product_size.setText(size);
                        productsize = sizeIDList.get(position);
                        dialog.dismiss();

                    }

                })
                .setExpanded(true)
                .create();

        TextView title = dialog_size.getHeaderView().findViewById(R.id.header_title);
        title.setText("Select Size");

        if (show) {
            dialog_size.show();
        }

    }

    /**
     * colorList holds parsed ARGB ints and colorIDList the server ids at the same positions. The
     * picker reports a color int, which is mapped back to its id through that shared index.
     */
    int[] colorList;
    List<String> sizeIDList,sizeList,colorIDList;
    LinearLayout color_layout;
    TextInputLayout  size_layout, pin_layout, pay_layout;
    /**
     * selectedcolor is the swatch marked in the picker. productcolor and productsize hold server
     * ids and stay empty until a choice is made, which is what submit checks.
     */
    int selectedcolor = 0;
    String productcolor = "";
    String productsize = "";

    /**
     * Opens the color picker over the current product's colors and, on a pick, paints the swatch
     * and records the matching color id.
     */
    private void showColorSelectDialog() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();

        // Initialize
        colorPickerDialog.initialize(
                R.string.color_picker_default_title, colorList, selectedcolor, 3, 2);

        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colour) {

                selectedcolor = colour;
                et_product_color.setBackgroundColor(colour);

                // A linear search for the first index holding the returned int. If two server
                // colors parse to the same value, the first id wins; if none matches, productcolor
                // keeps its earlier value. Example: with colorList {0xFFFF0000, 0xFF00FF00}, a tap
                // on green gives position 1 and the id at colorIDList index 1.
                int position = -1;
                for (int i = 0; i < colorList.length; i++) {
                    if (colorList[i] == colour) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    productcolor = colorIDList.get(position);
                }

            }
        });

        // Uses the activity's framework FragmentManager from android.app, not the support manager
        // this fragment belongs to.
        FragmentManager fm = getActivity().getFragmentManager();
        colorPickerDialog.show(fm, "colorpicker");

    }


    /**
     * Loads one of three lists from the same endpoint, chosen by type: Category, Product, or any
     * other value, which is handled as the unused-pin list. The reply must be a JSON array of
     * objects with an id and a label field named name, title or pid respectively.
     */
    private void getCategories(final String type) {

        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String Url = "https://shop.example/";
        String url = Url.concat("admin/").concat
                ("getlist.php");
        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the guard, so the progress dialog closes even when the fragment
                // is no longer added.
                pg.dismiss();
                if (getActivity() == null || !isAdded()) {

                    return;
                }


                // Fresh lists are assigned before parsing, so a reply that cannot be parsed leaves
                // the matching dialog empty, not showing stale entries. A failure partway through
                // keeps the items added before it.
                if (type.equals("Category")){
                    categoriesList = new ArrayList<String>();
                    categoriesIDList = new ArrayList<String>();
                }
              else   if (type.equals("Product")){
                    productList = new ArrayList<String>();
                    productIDList = new ArrayList<String>();
                }
                else {
                    pinList = new ArrayList<String>();
                    pinIDList = new ArrayList<String>();
                }


                try {
                    // Example: with type Category, the reply [{"id":"7","name":"Shoes"}] gives
                    // categoriesIDList [7] and categoriesList [Shoes].
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jobj = jsonArray.getJSONObject(i);
                        String id = jobj.getString("id");

                        if (type.equals("Category")){
                            String name = jobj.getString("name");

                            categoriesIDList.add(id);
                            categoriesList.add(name);
                        }
                        else if (type.equals("Product")){
                            String name = jobj.getString("title");

                            productIDList.add(id);
                            productList.add(name);

                        }
                        else {
                            // For pins the user sees the pid, while the row's id is what gets
                            // stored and submitted.
                            String pid = jobj.getString("pid");

                            pinIDList.add(id);
                            pinList.add(pid);

                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also closes the progress dialog first and shows the failed toast
                // only while the fragment is attached.
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());

                if (getActivity() == null || !isAdded()) {

                    return;
                }

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so category, productID
                // and the location text are read at send time, not when getCategories was called.
                Map<String, String> params = new HashMap<String, String>();
                // Read from the preference key id; register reads the key userID instead.
                String userID = Utils.GetPreference(getActivity(), "id", "");

                if (type.equals("Category")){
                    params.put("Type", "GetCategories");
                }
                else if (type.equals("Product")) {
                    params.put("Type", "GetCategoryProducts");
                    params.put("category", category);
                }
                else {
                    params.put("Type", "GetUnusedPins");
                    params.put("productID", productID);
                    params.put("location", et_location.getText().toString());
                    params.put("userID", userID);
                }

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }


    /**
     * Fetches the chosen product's colors and sizes and rebuilds the color and size options. The
     * first color is preselected, while a size must be picked by hand.
     */
    private void getProductDetails() {

        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String Url = "https://shop.example/";
        String url = Url.concat("admin/").concat
                ("getlist.php");
        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                if (getActivity() == null || !isAdded()) {

                    return;
                }


                // Sizes and colors, and the chosen size and color, are cleared before parsing so a
                // failed or empty response never leaves the previous product's options behind. The
                // visibility of the color and size rows is only updated inside the try block.
                productsize = "";
                productcolor = "";
                et_product_size.setText("");
                sizeIDList = new ArrayList<String>();
                sizeList = new ArrayList<String>();

                colorIDList = new ArrayList<String>();
                colorList = new int[0];

                try {
                    JSONObject Jobject = new JSONObject(response);

                    // getJSONArray throws if product_colors is absent, which skips size parsing as
                    // well and leaves both rows as they were.
                    JSONArray color_arr = Jobject.getJSONArray("product_colors");

                    if (color_arr.length() > 0){
                        // The int array is sized to the reply so each index matches colorIDList.
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB.
                        colorList = new int[color_arr.length()];
                        color_layout.setVisibility(View.VISIBLE);

                        // Preselects the first color, so productcolor is set and submit passes the
                        // color check unless the user picks another one.
                        JSONObject jsonObject1 = color_arr.getJSONObject(0);
                        String id1 = jsonObject1.getString("id");
                        String color1 = jsonObject1.getString("color");
                        int colorint1 = Color.parseColor(color1);

                        selectedcolor = colorint1;
                        productcolor = id1;
                        et_product_color.setBackgroundColor(selectedcolor);

                        // The loop starts again at 0, so the first entry is both preselected and
                        // stored at index 0, which keeps the ids and the ints aligned.
                        for (int i = 0; i < color_arr.length(); i++) {

                            JSONObject jobj = color_arr.getJSONObject(i);
                            String id = jobj.getString("id");
                            String color = jobj.getString("color");

                            int colorint = Color.parseColor(color);

                            colorIDList.add(id);
                            colorList[i] = colorint;

                        }
                    }
                    else {
                        color_layout.setVisibility(View.GONE);
                    }

                    JSONArray size_arr = Jobject.getJSONArray("product_sizes");

                    // Sizes are listed, but none is chosen. productsize stays empty from the reset
                    // above, so submit asks for a size whenever this row is shown.
                    if (size_arr.length() > 0){
                        size_layout.setVisibility(View.VISIBLE);


                        for (int i = 0; i < size_arr.length(); i++) {

                            JSONObject jobj = size_arr.getJSONObject(i);
                            String id = jobj.getString("id");
                            String size = jobj.getString("size");

                            sizeIDList.add(id);
                            sizeList.add(size);

                        }
                    }
                    else {
                        size_layout.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());

                if (getActivity() == null || !isAdded()) {

                    return;
                }

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Only the request type and the current productID are posted.
                params.put("Type", "GetProductDetails");
                params.put("productID", productID);


                return params;
            }
        };

        requestQueue.add(stringRequest);

    }


    /**
     * Single click handler for the buttons and every picker field, dispatched by view id.
     */
    @Override
    public void onClick(View v) {

        switch ((v.getId())) {
            case R.id.btn_submit:

                // The && chain stops at the first failing check, so each tap reports only one
                // problem, in the order of the form. Payment method and pin are required only
                // while their rows are visible.
                ValidationUtils validation = new ValidationUtils(getActivity());
                // check validation on widget click
                if (validation.isFilled(et_name, "Name") &&
                        validation.isFilled(et_address, "Address") &&
                        validation.isFilled(et_city, "City") &&
                        validation.isFilled(et_pincode, "Pin Code") &&
                        validation.isFilled(et_mobile, "Mobile Number") &&
                        validation.isValidMobile(et_mobile) &&
                        validation.isFilled(et_password, "Password") &&
                        validation.isFilled(et_confmpass, "Confirm Password") &&
                        validation.isFilled(et_location, "Location") &&
                        (pay_layout.getVisibility() == View.GONE
                                || (pay_layout.getVisibility() == View.VISIBLE && validation.isFilled(et_pay_method, getString(R.string.pay_method)))) &&
                        validation.isFilled(et_category, "Category") &&
                        validation.isFilled(et_product, "Product") &&
                        (pin_layout.getVisibility() == View.GONE ||
                                (pin_layout.getVisibility() == View.VISIBLE && validation.isFilled(et_unused_pin, "Pin")))
                 ) {


                    String newpass = et_password.getText().toString();
                    String confmpass = et_confmpass.getText().toString();

                    // Passwords are compared only after every field has passed. On a mismatch the
                    // error is shown on the confirmation field, which takes focus.
                    if (confmpass.equals(newpass)) {

                        // This class only sets these rows to VISIBLE or GONE, so each test reduces
                        // to: row visible and no id chosen. Example: a product whose details
                        // return colors shows the row and preselects one, so the color test
                        // passes; a product with sizes shows the size row with none chosen, so the
                        // user is asked for a size.
                        if ((color_layout.getVisibility() != View.GONE
                                && (color_layout.getVisibility() != View.VISIBLE || (productcolor.equals(""))))){
                            Toast.makeText(getActivity(),"Please Select Product Color",Toast.LENGTH_SHORT).show();
                        }
                        else if ((size_layout.getVisibility() != View.GONE
                                && (size_layout.getVisibility() != View.VISIBLE || (productsize.equals(""))))) {
                            Toast.makeText(getActivity(),"Please Select Product Size",Toast.LENGTH_SHORT).show();
                        }

                        else {
                            register();
                        }
                    }
                    else{
                        et_confmpass.setError(String.format("Password not matching"));
                        et_confmpass.requestFocus();
                    }


                }

                break;

            case R.id.btn_cancel:
                // Cancel leaves the form through the activity's back handling.
                getActivity().onBackPressed();
                break;

            case R.id.et_location:
                // The location and payment dialogs are reused as built in initViews; the other
                // pickers are rebuilt on each open.
                dialog_location.show();
                break;


            case R.id.et_pay_method:
                dialog_paymethod.show();
                break;

            case R.id.et_unused_pin:
                unusedPinDialog(true);
                break;

            case R.id.et_category:
                categoriesDialog(true);
                break;

            case R.id.et_product:

                productDialog(true);
                break;

            case R.id.et_product_color:

                showColorSelectDialog();
                break;

            case R.id.et_product_size:

                productSizesDialog(true);
                break;

            default:
                break;
        }
    }

    /**
     * Posts the whole form plus the stored ids to the register handler. The reply is expected to
     * be JSON with result and message; when both parse, the message is shown, and only the result
     * success leaves the screen.
     */
    private void register() {

        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String Url = "https://shop.example/";
        String url = Url.concat("admin/").concat
                ("handler/").concat("register.php");


        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                if (getActivity() == null || !isAdded()) {

                    return;
                }
                Log.d("loginresponse", "yessss" + response);

                try {
                    JSONObject Jobject = new JSONObject(response);

                    String result = Jobject.getString("result");
                    String message = Jobject.getString("message");

                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    // On success, leaves the form the same way Cancel does.
                    if (result.equals("success")) {
                        getActivity().onBackPressed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());

                if (getActivity() == null || !isAdded()) {

                    return;
                }

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The sponsor is the userID preference, and ClientID also comes from preferences;
                // both are empty strings when unset.
                String userID = Utils.GetPreference(getActivity(), "userID", "");
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");

                params.put("app", "android");
                params.put("PTask", "Add");
                params.put("sponsorUname", userID);
                params.put("ClientID", ClientID);

                params.put("name", et_name.getText().toString());
                params.put("email", et_email.getText().toString());
                params.put("mobile", et_mobile.getText().toString());
                params.put("address", et_address.getText().toString());
                params.put("city", et_city.getText().toString());
                params.put("pincode", et_pincode.getText().toString());
                params.put("password", et_password.getText().toString());
                params.put("location", et_location.getText().toString());
                // The payment method is sent as its shown text, while category, product, color,
                // size and pin are sent as server ids.
                params.put("pay_method",  et_pay_method.getText().toString());
                params.put("category",  category);
                params.put("product",  productID);
                params.put("product_color",  productcolor);
                params.put("product_size",  productsize);
                params.put("pinID", pinID);
                // The cashback values are those of the last GetCashBackPrice reply, or empty if
                // none has arrived.
                params.put("cashback_id", cashbackId);
                params.put("cashback_amount", cashbackAmount);

                Log.d("chkvall", pinID + " " + userID + " " + location);

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

}
