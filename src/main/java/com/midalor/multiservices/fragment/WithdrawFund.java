/*
 * Takes a withdrawal request from the user's funds wallet. On creation it fetches the wallet
 * balance, minimum, maximum and admin-charge percentage, and shows them. It also keeps the charge
 * and balance as strings in fields. A TextWatcher on the amount field uses those strings to check
 * the amount against the balance and to fill in the fee and net amount as the user types. Submit
 * checks that the three amount fields are filled, then posts the amount, fee and net amount with
 * the stored id and ClientID. A success reply returns to the previous screen.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class WithdrawFund extends Fragment implements View.OnClickListener {

    Button btn_submit,btn_cancel;
    EditText et_amount,et_admin_charge,et_received_amt;
    TextView txt_minwithdraw_amt,txt_maxwithdraw_amt,txt_funds_wallet;
    /**
     * Shared by the limits request and the withdrawal post, each with its own message; every
     * callback dismisses it.
     */
    ProgressDialog pg;
    View view;


    /**
     * Raw strings from the limits response. They stay "" until it arrives, and the watcher
     * re-parses them on every keystroke.
     */
    String admin_charge="";
    String funds_wallet="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_withdraw_fund, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((MainActivity)getActivity()).showToolbar();

        et_amount = view.findViewById(R.id.et_amount);
        et_admin_charge = view.findViewById(R.id.et_admin_charge);
        et_received_amt = view.findViewById(R.id.et_received_amt);
        txt_minwithdraw_amt= view.findViewById(R.id.txt_minwithdraw_amt);
        txt_maxwithdraw_amt= view.findViewById(R.id.txt_maxwithdraw_amt);
        txt_funds_wallet=view.findViewById(R.id.txt_funds_wallet);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel=view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // user cannot edit the EditText
        et_received_amt.setEnabled(false);
        et_admin_charge.setEnabled(false);

        // Only onTextChanged does work; the other two callbacks are empty.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any parse failure is swallowed and leaves both derived fields as they were. That
                // covers empty text, a lone ".", or limits not yet loaded with funds_wallet still
                // "".
                try {
                    // Example with funds_wallet "1000" and admin_charge "10": typing 500 gives
                    // amount 500.0, fee 50.0 and received 450.0.
                    Float amount = Float.parseFloat(String.valueOf(charSequence));
                    Float fund_amt = Float.parseFloat(funds_wallet);
                    // Only the wallet balance is enforced here. For example, 1500 against a
                    // balance of 1000 takes this branch.
                    if(amount>fund_amt){
                        et_amount.setError("Amount should be less than or equal to amount in funds wallet");
                        // Clearing the text calls onTextChanged again with empty text, which fails
                        // to parse and is swallowed.
                        et_amount.setText("");
                        et_amount.requestFocus();
                    }else {

                        // admin_charge is a percentage, so the fee is amount × percent / 100.
                        Float admin_charge_ = Float.parseFloat(admin_charge);
                        Float admin_chg = amount * admin_charge_ / 100;
                        Float received_amt = amount - admin_chg;


                        // format values to 2 decimal places
                        String admin_charge_str = String.format("%.2f", admin_chg);
                        String received_amt_str = String.format("%.2f", received_amt);

                        et_admin_charge.setText(admin_charge_str);
                        et_received_amt.setText(received_amt_str);
                    }
                }catch (Exception ex){

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // create a progress dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));

        // Started last, after pg exists, because the request shows the dialog.
        getWithdrawFundLimit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());
                // Stops at the first empty field, so the post runs only when all three are filled.
                // Before any amount is typed, the charge field holds the label set by the limits
                // reply rather than a number.
                if (!validation.isFilled(et_amount, "Amount")) {
                    break;
                } else if (!validation.isFilled(et_admin_charge, "Admin Charge")) {
                    break;
                } else if (!validation.isFilled(et_received_amt, "Received Amount")) {
                    break;
                } else  {
                    addWithdrawFund();

                }
                break;

            case R.id.btn_cancel:
               // Leaves without any request.
               getActivity().onBackPressed();
                break;


            default:
                break;

        }
    }




    /**
     * Posts Type=GetWithdrawFundLimit with the stored id and shows the returned limits. The
     * response is not checked for a "result" key.
     */
    private void getWithdrawFundLimit() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();

        String url = "https://backend.example/admin/getlist.php";

        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if ( null == activity || !isAdded())return;

                        try {
                            JSONObject Jobject=new JSONObject(response);

                            // All four keys are required. A missing one throws to the catch and
                            // shows "failed". Fields assigned before the throw keep their new
                            // values.
                            String  min_withdraw=Jobject.getString("min_withdraw");
                            String  max_withdraw=Jobject.getString("max_withdraw");
                            admin_charge=Jobject.getString("admin_charge");
                            funds_wallet=Jobject.getString("funds_wallet");

                            // The minimum and maximum are only displayed. Nothing in this class
                            // checks the amount against them.
                            txt_minwithdraw_amt.setText("₹ "+min_withdraw+" /-");
                            txt_maxwithdraw_amt.setText("₹ "+max_withdraw+" /-");
                            txt_funds_wallet.setText("₹ "+funds_wallet+" /-");
                            // Shows a label with the percentage, e.g. "(10%)". This text stays
                            // until the watcher overwrites it with a computed fee.
                            et_admin_charge.setText(getString(R.string.fdmincharge)+" ("+admin_charge+"%)");

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pg.dismiss();
                        Log.d("falied", "falied " + error.getMessage());
                        Activity activity = getActivity();
                        if ( null == activity || !isAdded())return;
                        Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                String id = Utils.GetPreference(getActivity(), "id", "");
                // The stored id defaults to "" if the preference was never saved.
                params.put("Type", "GetWithdrawFundLimit");
                params.put("id", id);

                return params;
            }

        };
        requestQueue.add(stringRequest);

    }

    /**
     * Posts the withdrawal to the withdraw handler with PTask=withdraw_fund. The server's message
     * is shown for any parsed reply.
     */
    public void addWithdrawFund(){

        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String url = "https://backend.example/admin/";
        // The result is the admin base path plus "handler/withdraw.php".
        url=url.concat("handler/").concat("withdraw.php");

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if ( null == activity || !isAdded())return;

                        Log.d("loginresponse","yessss"+ response);
                        try {
                            JSONObject Jobject=new JSONObject(response);
                            String result=Jobject.getString("result");
                            // "message" is read before the result is tested. If it is missing, the
                            // "failed" toast shows and the screen stays.
                            String message=Jobject.getString("message");
                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            if(result.equals("success")){

                                // The fragment leaves only on success; on failure the form keeps
                                // its values.
                                getActivity().onBackPressed();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pg.dismiss();
                        Log.d("falied", "falied " + error.getMessage());
                        Activity activity = getActivity();
                        if ( null == activity || !isAdded())return;
                        Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                String id = Utils.GetPreference(getActivity(), "id", "");
                // ClientID comes from preferences alongside id, and an empty default is sent
                // as-is.
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");

                params.put("app", "android");
                params.put("PTask", "withdraw_fund");
                params.put("id", id);
                params.put("ClientID", ClientID);
                // The amounts are sent as the displayed text, e.g. "500", "50.00" and "450.00".
                // The server receives the rounded strings, not the float values.
                params.put("amount", et_amount.getText().toString());
                params.put("admin_charge", et_admin_charge.getText().toString());
                params.put("amt_received", et_received_amt.getText().toString());

                return params;
            }

        };
        requestQueue.add(stringRequest);

    }
}
