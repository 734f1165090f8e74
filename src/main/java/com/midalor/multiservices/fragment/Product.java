/*
 * Shows a two-column grid of products filtered by chosen categories, with an image slider, a
 * scrolling notice and a share button. On creation it restores category ids saved in preferences
 * and then sends two POSTs to the same list endpoint: fillspinner loads the categories and
 * getHomeSlider loads the slider and notice. The slider callback, on success or on error, starts
 * fetchdata for the first page, so that ProductAdapter receives the finished slider adapter.
 * fetchdata builds productList from a full-width header row, product rows and, while a later page
 * loads, a loading row at the end. The category dialog reports its checks through callbackTag,
 * which rewrites categoryList. Tapping a product saves those ids and opens DetailProduct.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.Model.MyItem;
import com.midalor.multiservices.Model.ProductModel;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Constants;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.adapters.MyCustomAdapter;
import com.midalor.multiservices.adapters.ProductAdapter;
import com.midalor.multiservices.adapters.ViewPageAdapter;
import com.midalor.multiservices.interfaces.Myadapterinterface;
import com.midalor.multiservices.interfaces.OnLoadMoreListener;
import com.midalor.multiservices.interfaces.ProductOnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product extends Fragment implements Myadapterinterface, View.OnClickListener, ProductOnClickListener {

    View view;
    ListView categoryListView ;
    MyCustomAdapter adapter;
    ArrayList<MyItem> myitems;
    ProgressDialog pg;
    EditText searchproductname;
    String productname;
    ProductAdapter recyclerAdapter;
    TextView txt_noresult;
    RecyclerView recyclerView;
    List<ProductModel> productList;
    Button btnsearchproduct;
    /**
     * Total number of products the server reports for the current filter, read by onLoadMore to
     * decide whether another page exists.
     */
    int product_cnt;
    FragmentTransaction transaction;
    LinearLayout sliderDotspanel,notice_layout;
    FloatingActionButton fab_share;
    TextView txt_notice;
    int dotscount;
    private ImageView[] dots;
    /**
     * categoryList holds the selected category ids and categorynamelist their names, in the same
     * order; getParams reads categoryList when each product request is built.
     */
    List<String> categoryList, categorynamelist;
    List<String> imgList;
    List<String> imagename;
    ViewPageAdapter viewPageAdapter;
    RelativeLayout imageslidermainpage;
    long delay = 3000L;
    private int[] pagerIndex = { -1 };
    Handler handler = new Handler();
    String categoryIds="",productnameforsearch="";
    /**
     * Passed to MyCustomAdapter so that check changes in the category dialog come back to
     * callbackTag.
     */
    Myadapterinterface myadapterinterface = this;
    ProductOnClickListener productOnClickListener;
    /**
     * Maps 1-based row numbers in the category list to category ids, filled in fillspinner.
     */
    HashMap<Integer,String> categoryIdByRow = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_product, container, false);
        ((MainActivity) getActivity()).showToolbar();

        // Uses the themed progress style only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }

        productOnClickListener = this;

        // This transaction is handed to ProductAdapter; onClick(ProductModel) begins a new one
        // because a transaction can be committed only once.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        pg.setMessage(getString(R.string.Loading));

        txt_noresult = view.findViewById(R.id.txt_noresult);
        txt_noresult.setVisibility(View.GONE);

        notice_layout = view.findViewById(R.id.notice_layout);
        notice_layout.setVisibility(View.GONE);

        txt_notice = view.findViewById(R.id.txt_notice);
        fab_share = view.findViewById(R.id.fab_share);
        fab_share.setOnClickListener(Product.this);

        txt_notice.setSelected(true);

        pg.dismiss();
        myitems = new ArrayList<MyItem>();
        imagename = new ArrayList<String>();
        recyclerView = view.findViewById(R.id.card_recycler_view);
        productList = new ArrayList<>();
        btnsearchproduct = view.findViewById(R.id.btnsearchproduct);
        searchproductname = view.findViewById(R.id.txt_serchproduct);
        // Field opens the category dialog instead of the keyboard
        searchproductname.setInputType(InputType.TYPE_NULL);

        searchproductname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity());
                searchproduct();
            }
        });

        // Joins the selected ids with commas and strips the last comma, e.g. ["4","7"] gives
        // "4,7,", then "4,7". It then reloads from the first page; getParams builds the same
        // string again from categoryList.
        btnsearchproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryIds ="";
                for(String   categoryId  :  categoryList)
                {
                    categoryIds = categoryIds + categoryId  + ",";
                }
                categoryIds =  categoryIds.replaceAll(",$","");
                fetchdata("0",true);
            }
        });
        productname = searchproductname.getText().toString();
        categoryList = new ArrayList<String>();
        categorynamelist = new ArrayList<String>();
        imgList = new ArrayList<>();
        viewPageAdapter = new ViewPageAdapter(getActivity(), getActivity().getLayoutInflater(), imagename, false);

        // Ids saved by onClick(ProductModel) as one comma-separated string, so categories chosen
        // before opening a product are checked again when this view is rebuilt.
        String[] saved_catId =  Utils.GetReferalPreference(getActivity(),"SearchCategory","").split(",");
        categoryList = new ArrayList<String>(Arrays.asList(saved_catId));
        // Category ids must already be restored here, because fillspinner marks matching
        // categories as checked.
        fillspinner();

        // Products are not requested here; the slider callbacks start the first page once
        // viewPageAdapter is ready.
        getHomeSlider();

        return view;
    }
    /**
     * Detaches the adapter when the view is destroyed, so the recycler no longer holds an adapter
     * that refers to the activity and the old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
    }

    /**
     * Builds a new dialog on each call, listing myitems with their current checks. Checks reach
     * callbackTag through the adapter. Cancel only closes the dialog and does not restore
     * categoryList or myitems.
     */
    private void searchproduct() {

        final Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialog);
        dialog.setContentView(R.layout.spinnerlayout);
        dialog.setCancelable(false);

        categoryListView =  dialog.findViewById(R.id.mainactivitylistview);

        Button btnsave = dialog.findViewById(R.id.btnsubmitspinnerdialog);
        Button btncancel = dialog.findViewById(R.id.btncancelspinnerdialog);

        adapter = new MyCustomAdapter(myitems, getActivity(),myadapterinterface);
        categoryListView.setAdapter(adapter);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Log.d("333", "d" + categoryList.size());

                Log.d("444", "d" + categorynamelist.size());


                // Joins the selected names for the search field, e.g. ["Shoes","Bags"] gives
                // "Shoes,Bags".
                String categorysnamelist ="";
                  for(String   categoryName  :  categorynamelist)
                {
                    categorysnamelist = categorysnamelist + categoryName  + ",";
                }
                categorysnamelist =  categorysnamelist.replaceAll(",$","");

                Log.d("tagsnamelistvv","Ddddd" +  categorysnamelist);

                searchproductname.setText(categorysnamelist);

                // Restarts from the first page, so the list is replaced rather than extended.
                fetchdata("0",true);
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Posts Type=GetCategories and expects a JSON array of objects with id and name. It rebuilds
     * myitems and checks each category whose id is already in categoryList, then writes the
     * checked names into the search field.
     */
    public void fillspinner() {

        pg.setMessage(getResources().getString(R.string.Loading));
        pg.show();
        String url = "http://shop.example/".concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int i = jsonArray.length();
                    Log.d("length", "u" + i);
                    // Starts a fresh list, so the dialog shows only the categories from this
                    // response.
                    myitems = new ArrayList<MyItem>();

                    for (int k = 0; k < jsonArray.length(); k++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(k);

                        String id = jsonObject.getString("id");
                        Log.d("idname=", "u" + id);

                        String name = jsonObject.getString("name");
                        Log.d("name=", "u" + name);

                        boolean chkd = false;

                        // Categories saved from an earlier search start checked
                        if (categoryList.contains(id))
                        {
                            chkd = true;
                            categorynamelist.add(name);
                        }

                        // Row numbers start at 1, so the first category in the response is stored
                        // under key 1.
                        categoryIdByRow.put(k+1,id);

                        myitems.add(new MyItem(name, chkd,id));
                        Log.d("checktrie", "dfs " + chkd);

                    }

                    String categorysnamelist ="";
                    for(String   categoryName  :  categorynamelist)
                    {
                        categorysnamelist = categorysnamelist + categoryName  + ",";
                    }
                    categorysnamelist =  categorysnamelist.replaceAll(",$","");

                    Log.d("tagsnamelistvv","Ddddd" +  categorysnamelist);

                    searchproductname.setText(categorysnamelist);

                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("Type","GetCategories");

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads one page of products for categoryList. start_index is the number of products already
     * shown; "0" with isFirstPage true replaces the whole list. Later pages append to productList
     * and clear the adapter's loading state through setLoaded.
     */
    public void fetchdata(final String start_index, final boolean isFirstPage)
    {
        // Later pages show a loading row in the grid, so only the first page blocks with the
        // progress dialog.
        if(isFirstPage)
        {
            pg.setMessage(getString(R.string.Loading));
            pg.show();
        }

        String url = "http://shop.example/".concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                // The response can arrive after the fragment has left its activity; returning here
                // keeps the code below from touching views that are gone.
                final Activity activity = getActivity();
                if (activity == null || !isAdded()) {
                    return;
                }

                pg.dismiss();
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONArray jsonArray  =responseJson.getJSONArray("product");
                    // A missing or non-numeric count throws and is caught below, leaving the list
                    // as it was after the removal or reset above.
                    product_cnt = Integer.parseInt(responseJson.getString("product_cnt"));

                    int i = jsonArray.length();
                    // Next page: drop the loading row; first page: start with the header row
                    if(!isFirstPage)
                        productList.remove(productList.size()-1);
                    else
                    {

                        // The first page replaces the list object, so the adapter built further
                        // down gets the new list and onLoadMore reads it through the field.
                        productList = new ArrayList<>();
                        ProductModel product = new ProductModel();
                        product.setViewtype("3");
                        productList.add(product);
                    }
                    if(i > 0 )
                    {
                        txt_noresult.setVisibility(View.GONE);
                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(k);

                            ProductModel product = new ProductModel();
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("title");
                            String image = jsonObject.getString("identity");
                            String video = jsonObject.getString("video");

                            String bv = jsonObject.getString("pro_amt");

                            String price = jsonObject.getString("price");
                            String sale_price = jsonObject.getString("amount");
                            String disc_perc = jsonObject.getString("disc_perc");
                            String des = jsonObject.getString("description");

                            String  category =  jsonObject.getString("category");


                            product.setId(id);
                            product.setName(name);
                            product.setImage(image);
                            product.setBv(bv);
                            product.setVideo(video);
                            product.setDescript(des);
                            product.setPrice(price);
                            product.setSale_price(sale_price);
                            product.setDisc_perc(disc_perc);
                            product.setCategory(category);
                            // Viewtype "0" marks product rows; "3" is the header and "1" the
                            // loading row.
                            product.setViewtype("0");


                            productList.add(product);
                        }
                        Log.d("loadmore","loadmore" + start_index + " "+productList.size() + " " + product_cnt );
                        // On the first page the layout manager and adapter are created again,
                        // dropping any scroll position and load-more state from earlier searches.
                        if(isFirstPage) {

                            // With products reported as MAIN_VIEW, a list of [header, p1, p2, p3]
                            // lays out as the header alone, then p1 beside p2, then p3 on its own.
                            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
                            // Products take one column, other rows span the full width
                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    switch (recyclerAdapter.getItemViewType(position)) {
                                        case ProductAdapter.MAIN_VIEW:
                                            return 1;
                                        default:
                                            return 2;
                                    }
                                }
                            });

                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            // viewPageAdapter is the slider adapter built by getHomeSlider, which
                            // is why the first page is requested only after the slider finishes.
                            recyclerAdapter = new ProductAdapter(recyclerView,getActivity(), productList,transaction, pg, viewPageAdapter);
                            recyclerView.setAdapter(recyclerAdapter);
                            // Product taps come back to onClick(ProductModel) in this fragment.
                            recyclerAdapter.setProductOnClickListener(productOnClickListener);

                            recyclerAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Subtracting one leaves out the header row. With product_cnt
                                    // 25 and 20 products loaded, size is 21 and 20 < 25, so
                                    // another page is requested.
                                    if(productList.size()-1 < product_cnt)
                                    {
                                        // The loading row is removed again at the start of the
                                        // next response or in the error handler.
                                        ProductModel product = new ProductModel();
                                        product.setViewtype("1");
                                        productList.add(product);

                                        recyclerAdapter.notifyDataSetChanged();
                                        Log.d("listing","listing " + productList.size());
                                        Log.d("listing","listing " + product_cnt);
                                        // The next page is requested 3000 ms after the loading row
                                        // appears.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                // After the loading row is added, the size is the
                                                // header plus the N products plus one, so size minus
                                                // 2 equals N. With 20 products the size is 22 and
                                                // the next page starts at 20. end_index is only
                                                // logged.
                                                int start_index = productList.size()-2;
                                                int end_index = start_index + 2;
                                                Log.d("Start_index",String.valueOf(start_index));
                                                Log.d("End_index",String.valueOf(end_index));

                                                try {
                                                    fetchdata(String.valueOf(start_index),false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, 3000);

                                    }

                                }
                            });
                        }
                        else
                        {
                            // setLoaded is called after every later page, whether it returned
                            // products or not, and also on error, so the adapter can ask for the
                            // next page again.
                            recyclerAdapter.notifyDataSetChanged();
                            recyclerAdapter.setLoaded();
                        }
                    }
                    else
                    {
                        // An empty first page still gets a new adapter, holding only the header
                        // row, along with the no-result text.
                        if(isFirstPage){
                            txt_noresult.setVisibility(View.VISIBLE);
                            recyclerAdapter = new ProductAdapter(recyclerView,getActivity(), productList,transaction, pg, viewPageAdapter);
                            recyclerView.setAdapter(recyclerAdapter);
                        }
                        else
                        {
                            // The loading row was already removed above, so this only redraws the
                            // list without it.
                            recyclerAdapter.notifyDataSetChanged();
                            recyclerAdapter.setLoaded();
                        }

                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        final Activity activity = getActivity();
                        if (activity == null || !isAdded()) {
                            return;
                        }
                        pg.dismiss();
                        Log.d("failled", "" + error);
                        // A failed later page removes the last row, which is the loading row, if
                        // the list is not empty. A failed first page shows an empty list with no
                        // header row.
                        if(!isFirstPage)
                        {
                            if(productList.size()>0)
                            {
                                productList.remove(productList.size()-1);
                                recyclerAdapter.notifyDataSetChanged();

                            }
                            recyclerAdapter.setLoaded();

                        }
                        else
                        {
                            productList = new ArrayList<>();
                            recyclerAdapter = new ProductAdapter(recyclerView,getActivity(), productList,transaction, pg, viewPageAdapter);
                            recyclerView.setAdapter(recyclerAdapter);
                            recyclerAdapter.notifyDataSetChanged();
                            txt_noresult.setVisibility(View.VISIBLE);
                            Log.d("failled","failed");
                        }


                    }
                }) {

            // Volley calls this when it sends the request, so the category filter reflects
            // categoryList at that moment rather than at the time fetchdata was called. The page
            // size comes from Constants.LIMIT.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                Utils.GetPreference(getActivity(),"userID","");
                String  categoryIds ="";
                for(String   categoryId  :  categoryList)
                {
                    categoryIds = categoryIds + categoryId  + ",";
                }
                categoryIds =  categoryIds.replaceAll(",$","");
                params.put("Type","GetProductList");
                params.put("start_index",start_index);
                params.put("limit",Constants.LIMIT);
                params.put("category",categoryIds);

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }



    /**
     * Needs a non-null activity. If no view has focus, nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts Type=GetAdvertiseSlider and expects an object with a "slider" array of image entries
     * and a "notice" string. It fills the notice bar and slider adapter, then always goes on to
     * load the first product page.
     */
    private void getHomeSlider() {


        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "http://shop.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed before the attached check, so it is not left
                // showing if the fragment has gone; fetchdata shows it again for the first page.
                pg.dismiss();
                imgList = new ArrayList<>();
                final Activity activity = getActivity();
                if (activity == null || !isAdded()) {
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONArray jsonArray  =responseJson.getJSONArray("slider");
                    String notice = responseJson.getString("notice");
                    txt_notice.setText(notice);
                    // An empty notice hides the whole notice bar.
                    if(!notice.equals(""))
                        notice_layout.setVisibility(View.VISIBLE);
                    else
                        notice_layout.setVisibility(View.GONE);

                    // With no slider images, viewPageAdapter stays the one created in onCreateView
                    // over the empty imagename list.
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String image = jsonObject.getString("image");
                            imgList.add(image);
                        }
                        viewPageAdapter = new ViewPageAdapter(getActivity(), getActivity().getLayoutInflater(), imgList, false);

                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Runs even if parsing failed, so products still load without a slider.
                fetchdata("0",true);

            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pg.dismiss();
                        Log.d("falied","falied "  + error.getMessage());
                        final Activity activity = getActivity();
                        // Views are touched before the attached check here, unlike the success
                        // path.
                        txt_noresult.setVisibility(View.GONE);

                        if (activity == null || !isAdded()) {
                            return;
                        }
                        // After telling the user the slider failed, the product list is still
                        // loaded.
                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        fetchdata("0",true);
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("Type","GetAdvertiseSlider");

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }



    /**
     * Called by MyCustomAdapter with its full item list. It rebuilds both selection lists from
     * scratch, in item order, so items [id 5 unchecked, id 8 checked, id 9 checked] give ids
     * ["8","9"]. Keeping categoryItems as myitems makes the next dialog show the same checks.
     */
    @Override
    public void callbackTag(ArrayList<MyItem> categoryItems) {
        categoryList = new ArrayList<String>();
        categorynamelist = new ArrayList<String>();
        myitems = categoryItems;
        Log.d("hjjh", "g" + categoryItems.size());
        for (int i = 0; i < categoryItems.size(); i++) {

            boolean isCheck = categoryItems.get(i).isChecked();
            if (isCheck)
            {
                categoryList.add(categoryItems.get(i).getId());
                categorynamelist.add(categoryItems.get(i).getTitle());
            }
        }
        Log.d("111", "d" + categoryList.size());

        Log.d("222", "d" + categorynamelist.size());
    }

    /**
     * Only the share button is handled; other views that use this listener are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.fab_share:
                sharePlayStoreLink();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a share message with the app name and a store page address. The address carries the
     * user id as a query parameter when one is saved, then goes to any app that accepts plain-text
     * ACTION_SEND.
     */
    public void sharePlayStoreLink() {

        String share_link = "Hey check out new shopping app "+ getString(R.string.app_name) +" " ;
        String userID = Utils.GetPreference(getActivity(),"userID","");
        if(!userID.equals(""))
            share_link +=  "http://shop.example/playstore.php?id=" + userID;
        else
            share_link +=  "http://shop.example/playstore.php";


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Saves the current category ids under "SearchCategory" before leaving, because onCreateView
     * reads them back when this fragment's view is created again on return. Every product field is
     * passed to DetailProduct as a string argument.
     */
    @Override
    public void onClick(ProductModel product) {

        String category="";
        for(String cat : categoryList)
        {
            category = category + cat + ",";
        }
        category = category.replaceAll(",$","");
        Utils.SaveReferalPreference(getActivity(),"SearchCategory",category);
        Fragment fragment = new DetailProduct();
        Bundle args = new Bundle();
        args.putString("ID",product.getId());
        args.putString("image",product.getImage());
        args.putString("video",product.getVideo());
        args.putString("price",product.getPrice());
        args.putString("sale_price",product.getSale_price());
        args.putString("disc_perc",product.getDisc_perc());
        args.putString("des",product.getDescript());
        args.putString("name",product.getName());
        args.putString("category",product.getCategory());
        args.putString("bv",product.getBv());

        fragment.setArguments(args);
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment replaces the dashboard container; adding it to the back stack lets Back
        // bring this list back.
        transaction.replace(R.id.frameContainerdashboard, fragment, "home");

        transaction.addToBackStack(null);
        transaction.commit();
    }
}
