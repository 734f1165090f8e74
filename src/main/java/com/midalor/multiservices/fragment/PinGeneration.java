/*
 * Loads the user's funds-wallet balance from the server when the view is built, shows it, and
 * clears any amount typed above it. On submit it posts a pin-generation request for that amount
 * and opens the pin list when the server reports success. The balance request fills funds_wallet,
 * which the text watcher then reads. One progress dialog serves both requests, so initViews must
 * create it before the first request shows it.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.midalor.multiservices.validation.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinGeneration  extends android.support.v4.app.Fragment implements View.OnClickListener{

    View view;

    /**
     * Amount to request; the watcher below clears it whenever it exceeds the loaded balance.
     */
    EditText et_amount;
    Button btn_submit,btn_cancel;
    /**
     * One progress dialog shared by the balance lookup and the submit request; it is created in
     * initViews, which must run before either request calls show on it.
     */
    ProgressDialog pg;

    TextView txt_paytm_no,showlist,txt_fund_wallet;
    /**
     * Balance text from the last limit response. It stays empty until that response arrives, so
     * parsing it fails and the amount check in the text watcher is skipped until then.
     */
    String funds_wallet="";

    public PinGeneration() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         view= inflater.inflate(R.layout.fragment_pin_generation, container, false);
         initViews(view);
        return view;
    }

    /**
     * Binds views and click listeners, attaches the amount check and builds the dialog, then
     * starts the balance lookup last because that call shows pg.
     */
    private void initViews(View view) {
        ((MainActivity)getActivity()).showToolbar();

        et_amount=view.findViewById(R.id.et_amount);

        txt_fund_wallet=view.findViewById(R.id.txt_fund_wallet);
        btn_submit=view.findViewById(R.id.btn_submit);
        btn_cancel=view.findViewById(R.id.btn_cancel);

        showlist=view.findViewById(R.id.showlist);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        showlist.setOnClickListener(this);
        //set validation
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Any parse failure, such as an empty field, a lone dot or a balance not yet
                    // loaded, lands in the empty catch and leaves the text as typed.
                    Float amount = Float.parseFloat(String.valueOf(s));
                    Float fund_amt=Float.parseFloat(funds_wallet);

                    // Example: with funds_wallet "500", typing 600 passes this test, so the field
                    // is cleared. Clearing calls onTextChanged again with an empty string, which
                    // fails to parse and so ends quietly.
                    if(amount > fund_amt) {
                        et_amount.setError("Amount should be less than or equal to amount in funds wallet");
                        et_amount.setText("");
                        et_amount.requestFocus();
                    }
                }
                catch (Exception e){}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The styled dialog constructor is used only on Lollipop and above; older versions get the
        // default dialog theme.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            pg =new ProgressDialog(getActivity(),R.style.ProgressDialog);
        }
        else
        {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));

        getWithdrawFundLimit();

    }


    //getWithdrawFundLimit
    private void getWithdrawFundLimit() {

        // Posts the stored id with Type GetWithdrawFundLimit and expects a JSON object whose
        // funds_wallet string becomes both the displayed balance and the upper bound for the
        // amount field.
        pg.setMessage(getString(R.string.Loading));
        pg.show();

        String method= "getlist.php";
        String URL = "https://pinservice.example/".concat("admin/").concat(method);
        Log.d("url=ss","u"+URL);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pg.dismiss();
                        Activity activity=getActivity();
                        // The reply can arrive after the fragment has left its activity; these
                        // checks keep it from touching views or string resources then, while the
                        // dialog is dismissed either way.
                        if(activity!=null && isAdded()) {


                            try {


                                JSONObject Jobject =new JSONObject(response);

                                // A missing key or a reply that is not a JSON object throws here,
                                // leaving funds_wallet unchanged and showing the failure toast.
                                funds_wallet=Jobject.getString("funds_wallet");

                                txt_fund_wallet.setText("₹ "+funds_wallet+" /-");

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pg.dismiss();
                        Log.d("falied","falied "+error.getMessage());
                        Activity activity=getActivity();
                        if(activity!=null && isAdded()) {

                            Toast.makeText(getActivity(),getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The id comes from stored preferences and defaults to an empty string when
                // absent. Volley calls getParams when it builds the request body, not when the
                // request object is created.
                String id= Utils.GetPreference(getActivity(), "id", "");

                params.put("Type","GetWithdrawFundLimit");
                params.put("id",id);

                return params;
            }

        };

        requestQueue.add(stringRequest);
    }


    @Override
    public void onClick(View v) {
        // Submit sends the request only when the validator accepts the amount field as filled.
        // Cancel acts like the back button, and showlist opens the list without sending anything.
        switch (v.getId()) {
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());
                if (validation.isFilled(et_amount, "Amount")) {
                    PinGenerationRequest();
                }

                break;
            case R.id.btn_cancel:

                getActivity().onBackPressed();

                break;
            case R.id.showlist:

                gotoList();
                break;

        }
    }

    /**
     * Posts the entered amount, with the stored userID as sponsorID and the stored ClientID. The
     * reply must carry result and message strings; the message is toasted whenever both parse, and
     * only a result of exactly "success" moves on to the list.
     */
    public void PinGenerationRequest() {

        pg.setMessage(getString(R.string.Saving));
        pg.show();

        String method= "pin.php";
        String URL = "https://pinservice.example/".concat("admin/").concat("handler/").concat(method);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pg.dismiss();
                        Activity activity=getActivity();
                        if(activity!=null && isAdded()) {

                            Log.d("loginresponse","yessss"+response);

                            try {

                                JSONObject Jobject = new JSONObject(response);

                                String result = Jobject.getString("result");
                                String message = Jobject.getString("message");
                                Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();

                                if(result.equals("success")){

                                    //goto list
                                    gotoList();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                            pg.dismiss();
                            Log.d("falied", "falied " + error.getMessage());
                            Activity activity = getActivity();
                            if (activity != null && isAdded()) {

                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                String userID= Utils.GetPreference(getActivity(), "userID", "");
                String ClientID= Utils.GetPreference(getActivity(), "ClientID", "");


                params.put("app","android");
                params.put("PTask","Add");
                params.put("sponsorID",userID);
                params.put("ClientID",ClientID);
                // Read when the body is built, so the value is the field's text at send time.
                params.put("pin_amount",et_amount.getText().toString());

                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Replaces the dashboard container with a new PinGenerationList under the tag pin_generation
     * and adds the change to the back stack, so back returns to this form.
     */
    public  void gotoList(){

        Fragment fragment = new PinGenerationList();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainerdashboard,fragment,"pin_generation");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

}
