/*
 * Lets the user request a withdrawal from an income wallet. On creation it fetches the limits
 * (minimum, admin charge percent, TDS percent, wallet balance and terms HTML) into string fields.
 * A text watcher on the amount then recomputes the read-only charge, TDS and received fields from
 * those percentages. Submit checks that the four amount fields are filled, then posts them with
 * the chosen transfer target, and a "success" result pops back to the previous screen. The terms
 * link opens the fetched HTML in a WebView dialog.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class WithdrawIncome extends Fragment implements View.OnClickListener {
    TextView txt_minwithdraw_amt,txt_income_wallet,txt_withdraw_terms;
    EditText et_amount,et_admin_charge,et_tds,et_received_amt;
    Button btn_submit,btn_cancel;
    ProgressDialog pg;
    RadioGroup rg_transfer_to;
    /**
     * These fields are filled by getWithdrawIncomeLimit and stay empty until it succeeds.
     * Float.parseFloat("") throws, so the amount watcher computes nothing before the limits
     * arrive.
     */
    String admin_charge="",tds="",income_wallet="",terms="";
    /**
     * Holds the fragment's root after onCreateView, but showTerms overwrites it with the dialog's
     * layout.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_withdraw_income, container, false);
        initViews(view);
        return view;

    }

    private void initViews(View view) {
        ((MainActivity) getActivity()).showToolbar();
        et_amount=view.findViewById(R.id.et_amount);
        et_admin_charge=view.findViewById(R.id.et_admin_charge);
        et_tds=view.findViewById(R.id.et_tds);
        rg_transfer_to=view.findViewById(R.id.rg_transfer_to);
        et_received_amt=view.findViewById(R.id.et_received_amt);
        txt_minwithdraw_amt=view.findViewById(R.id.txt_minwithdraw_amt);
        txt_income_wallet=view.findViewById(R.id.txt_income_wallet);
        txt_withdraw_terms=view.findViewById(R.id.txt_withdraw_terms);
        txt_withdraw_terms.setOnClickListener(this);

        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // The three derived fields cannot be typed into. They are set only by the limits response
        // and by the amount watcher.
        et_received_amt.setEnabled(false);
        et_admin_charge.setEnabled(false);
        et_tds.setEnabled(false);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank value, a lone "." or any other text that is not a number makes a parse
                // throw. The exception is swallowed, so the derived fields keep their previous
                // text.
                try {
                    Float amount = Float.parseFloat(String.valueOf(s));
                    Float income_amt= Float.parseFloat(income_wallet);

                    // Clearing the field runs this watcher again with "", which fails to parse and
                    // is ignored. The derived fields therefore keep the last values computed.
                    if (amount>income_amt){
                        et_amount.setError("Amount should be less than or equal to amount in Income wallet");
                        et_amount.setText("");
                        et_amount.requestFocus();
                    }else {

                        // admin charge and TDS are percentages of the amount
                        Float admin_chg = amount * Float.parseFloat(admin_charge) / (100);
                        Float tds_amt = amount * Float.parseFloat(tds) / (100);
                        // Example: amount 1000, admin_charge "10" and tds "5" give 100, then 50,
                        // then 1000 − 150 = 850. These are shown as "100.00", "50.00" and
                        // "850.00".
                        Float received_amt = amount - (admin_chg + tds_amt);

                        // String.format uses the device's default locale, so the decimal separator
                        // shown, and later sent, follows that locale.
                        String admin_charge_str = String.format("%.2f", admin_chg);
                        String tds_str = String.format("%.2f", tds_amt);
                        String received_amt_str = String.format("%.2f", received_amt);

                        et_admin_charge.setText(admin_charge_str);
                        et_tds.setText(tds_str);
                        et_received_amt.setText(received_amt_str);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));

        // The limits are requested as soon as the views exist, and the progress dialog covers the
        // wait.
        getWithdrawIncomeLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());

                // The && chain stops at the first field that fails isFilled, so at most one field
                // is flagged per tap.
                if (validation.isFilled(et_amount, "Amount")  &&
                        validation.isFilled(et_admin_charge, "Admin Charge") &&
                        validation.isFilled(et_tds, "TDS") &&
                        validation.isFilled(et_received_amt, "Received Amount")

                        ) {
                    addWithdrawIncome();
                }
                break;
            case R.id.btn_cancel:
                // Cancel leaves the screen the same way the back button does.
                getActivity().onBackPressed();
                break;
            case R.id.txt_withdraw_terms:
                showTerms();
                break;
        }

    }
    /**
     * Posts the GetWithdrawIncomeLimit request for the stored user id and fills the limit fields
     * and labels from the reply.
     */
    private void getWithdrawIncomeLimit() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "https://service-host.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest postRequest = new
                StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {

                            try {

                                // The reply must be a single JSON object. A missing key throws at
                                // that key, so the fields read before it keep their new values and
                                // the rest keep their old ones, and a failure toast is shown.
                                JSONObject Jobject = new JSONObject(response);
                                String min_withdraw = Jobject.getString("min_withdraw");
                                 admin_charge = Jobject.getString("admin_charge");
                                 tds = Jobject.getString("tds");
                                 income_wallet = Jobject.getString("income_wallet");
                                 terms = Jobject.getString("terms");

                                txt_minwithdraw_amt.setText("₹ " + min_withdraw+" /-");
                                txt_income_wallet.setText("₹ " + income_wallet+" /-");
                                // Until an amount is typed, the disabled charge and TDS fields
                                // show a label with the percentage, not an amount.
                                et_admin_charge.setText(getString(R.string.fdmincharge)+" ("+admin_charge+"%)");
                                et_tds.setText(getString(R.string.tds)+" ("+tds+"%)");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pg.dismiss();
                        Log.d("falied", "falied " + error.getMessage());
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String id = Utils.GetPreference(getActivity(), "id", "");

                params.put("Type", "GetWithdrawIncomeLimit");
                params.put("id", id);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
    /**
     * Posts the withdrawal, reading every value from the form when Volley builds the body. The
     * progress dialog shows the saving message until a listener dismisses it.
     */
    public void addWithdrawIncome() {
        pg.setMessage(getString(R.string.Saving));
        pg.show();

        String url = "https://service-host.example/".concat("admin/").concat("handler/").concat("withdraw.php");

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest postRequest = new
                StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Log.d("loginresponse", "yessss" + response);
                            try {
                                JSONObject Jobject = new JSONObject(response);
                                String result = Jobject.getString("result");
                                String message = Jobject.getString("message");

                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // The server's message is always shown, but only the exact result
                                // "success" leaves the screen. Any other result keeps the form for
                                // another try.
                                if (result.equals("success")){
                                getActivity().onBackPressed();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pg.dismiss();
                        Log.d("falied", "falied " + error.getMessage());
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String id = Utils.GetPreference(getActivity(), "id", "");
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");

                // getCheckedRadioButtonId returns -1 when nothing is selected, so this relies on
                // one option in rg_transfer_to being checked.
                RadioButton transferButton = rg_transfer_to.findViewById(rg_transfer_to.getCheckedRadioButtonId());
                String type = transferButton.getText().toString();

                // "1" for the default target, "2" for the fund wallet
                String transfer="1";
                // The comparison is exact and case-sensitive on the button's visible text.
                if (type.equals("Fund")){
                    transfer="2";
                }

                params.put("app", "android");
                params.put("PTask", "withdraw_income");
                params.put("id", id);
                params.put("ClientID", ClientID);
                // The amounts are sent as the text shown in the form, so the derived values carry
                // the watcher's two-decimal formatting.
                params.put("amount", et_amount.getText().toString());
                params.put("admin_charge", et_admin_charge.getText().toString());
                params.put("tds", et_tds.getText().toString());
                params.put("amt_received", et_received_amt.getText().toString());
                params.put("transfer", transfer);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    private void showTerms(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the view field for the dialog layout, replacing the fragment root it held before.
        view = inflater.inflate(R.layout.webview, null);
        WebView wv = view.findViewById(R.id.webView);
        // terms is empty until the limits response arrives, so an early tap shows an empty page.
        wv.loadDataWithBaseURL("", terms, "text/html", "UTF-8", "");

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links are loaded in the same WebView, and returning true keeps the system
                    // from handling them elsewhere.
                    view.loadUrl(url);

                return true;
            }
        });
        builder.setView(view);
        // Close only dismisses the dialog and changes no form state.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });

        builder.show();
    }

}
