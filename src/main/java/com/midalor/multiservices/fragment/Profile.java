/*
 * Shows the signed-in user's profile in a form, loads it from the server when the view is created,
 * and posts the edited values back. onCreateView inflates the layout and calls initViews, which
 * binds the fields, locks seven of them, builds the shared progress dialog and then starts
 * GetProfileDetails. That request fills every field from the response's "user" object. Submit runs
 * five checks before saveProfileDetails posts the form. On success it stores the new name,
 * rebuilds the activity's navigation view and returns to the previous screen. Both requests
 * identify the user by the "id" preference.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class Profile extends Fragment implements View.OnClickListener {

    View view;
    Button btn_submit,btn_cancel;
    EditText et_name,et_userID,et_sponsorID,et_address,et_city,et_pincode,et_mobile,et_email,et_nominee,et_pancard_no,et_paytm;
    EditText et_adhaar_no,et_bank,et_branch,et_account_no,et_ifsc_code,et_gstin;
    /**
     * Shared by the load and save requests: each sets its own message before show(), and each
     * response and error callback dismisses it.
     */
    ProgressDialog pg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // initViews must run before the view is returned: it binds the fields that the load
        // callback writes into, and it starts that load.
        initViews(view);
        return view;
    }

    /**
     * Binds views, wires both buttons to onClick, disables the server-owned fields and creates the
     * dialog, then starts the profile load. The load comes last because GetProfileDetails calls
     * pg.show() and its callback writes to the fields bound here.
     */
    private void initViews(View view) {
        ((MainActivity)getActivity()).showToolbar();

        et_name = view.findViewById(R.id.et_name);
        et_userID = view.findViewById(R.id.et_userID);
        et_sponsorID = view.findViewById(R.id.et_sponsorID);
        et_address = view.findViewById(R.id.et_address);
        et_city = view.findViewById(R.id.et_city);
        et_pincode = view.findViewById(R.id.et_pincode);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_email = view.findViewById(R.id.et_email);
        et_nominee = view.findViewById(R.id.et_nominee);
        et_pancard_no = view.findViewById(R.id.et_pancard_no);
        et_adhaar_no = view.findViewById(R.id.et_adhaar_no);
        et_paytm=view.findViewById(R.id.et_paytm);
        et_bank = view.findViewById(R.id.et_bank);
        et_branch = view.findViewById(R.id.et_branch);
        et_account_no = view.findViewById(R.id.et_account_no);
        et_ifsc_code = view.findViewById(R.id.et_ifsc_code);
        et_gstin = view.findViewById(R.id.et_gstin);

        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel=view.findViewById(R.id.btn_cancel);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // These seven fields only display server values. Address, city, pincode, mobile and email
        // are still read and sent by saveProfileDetails, so they keep whatever the load put in
        // them.
        et_userID.setEnabled(false);
        et_sponsorID.setEnabled(false);
        et_address.setEnabled(false);
        et_city.setEnabled(false);
        et_pincode.setEnabled(false);
        et_mobile.setEnabled(false);
        et_email.setEnabled(false);

        // create a progress dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));
        GetProfileDetails();

    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.btn_submit:

                ValidationUtils validation = new ValidationUtils(getActivity());
                // Each check that fails breaks out at once, so saveProfileDetails runs only when
                // all five pass. Address, city, pincode and mobile are disabled, so they pass only
                // if the profile load filled them.
                if (!validation.isFilled(et_name, "Name")) {
                    break;
                } else if (!validation.isFilled(et_address, "Address")) {
                    break;
                } else if (!validation.isFilled(et_city, "City")) {
                    break;
                } else if (!validation.isFilled(et_pincode, "Pincode")) {
                    break;
                } else if (!validation.isFilled(et_mobile, "Mobile")) {
                    break;
                } else {
                    saveProfileDetails();
                }
                break;

            case R.id.btn_cancel:
                // Cancel sends no request; it leaves through the activity's normal back handling.
                getActivity().onBackPressed();
                break;


            default:
                break;

        }
    }



    /**
     * Posts Type=GetProfileDetails with the stored id and copies the returned "user" fields into
     * the form. Only a "result" of "success" fills the form. Any other result does nothing and
     * shows no message.
     */
    public void GetProfileDetails(){
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "https://backend.example/admin/getlist.php";

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the attachment check, so it closes even
                        // when the fragment is gone by the time the reply arrives.
                        pg.dismiss();
                        Activity activity = getActivity();
                        // A detached fragment has no context, and getString would throw, so the
                        // reply is dropped.
                        if ( null == activity || !isAdded())return;

                        Log.d("loginresponse","yessss"+ response);
                        try {
                            JSONObject Jobject=new JSONObject(response);
                            String result=Jobject.getString("result");
                            if(result.equals("success")){
                                // All seventeen keys are read before any setText. One missing key
                                // throws JSONException, which leads to the "failed" toast and
                                // leaves every field unchanged.
                                JSONObject res=Jobject.getJSONObject("user");
                                String name=res.getString("name");
                                String userID=res.getString("userID");
                                String sponsorID=res.getString("sponsorID");
                                String address=res.getString("address");
                                String city=res.getString("city");
                                String pincode=res.getString("pincode");
                                String mobile=res.getString("mobile");
                                String email=res.getString("email");
                                String nominee=res.getString("nominee");
                                String pan_no=res.getString("pan_no");
                                String adhaar_no=res.getString("adhaar_no");
                                String paytm=res.getString("paytm");
                                String bank_name=res.getString("bank_name");
                                String branch=res.getString("branch");
                                String acno=res.getString("acno");
                                String ifsc=res.getString("ifsc");
                                String gstin=res.getString("gstin");

                                et_name.setText(name);
                                et_userID.setText(userID);
                                et_sponsorID.setText(sponsorID);
                                et_address.setText(address);
                                et_city.setText(city);
                                et_pincode.setText(pincode);
                                et_mobile.setText(mobile);
                                et_email.setText(email);
                                et_nominee.setText(nominee);
                                et_pancard_no.setText(pan_no);
                                et_adhaar_no.setText(adhaar_no);
                                et_paytm.setText(paytm);
                                et_bank.setText(bank_name);
                                et_branch.setText(branch);
                                et_account_no.setText(acno);
                                et_ifsc_code.setText(ifsc);
                                et_gstin.setText(gstin);

                            }

                        } catch (Exception e) {
                            // Malformed JSON, a missing "result" or a missing "user" key also
                            // lands here.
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

                // The id saved in preferences identifies the user. It defaults to an empty string
                // if none was stored. Volley calls getParams when it builds the POST body.
                String id = Utils.GetPreference(getActivity(), "id", "");

                params.put("Type", "GetProfileDetails");
                params.put("id", id);
                return params;
            }

        };
        // Enqueuing returns at once. Volley later calls exactly one of the two listeners.
        requestQueue.add(stringRequest);

    }

    /**
     * Posts the form to the profile update handler with PTask=update. A success reply stores the
     * name and leaves the screen; any other reply keeps the user here with their edits.
     */
    public void saveProfileDetails(){

        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String url = "https://backend.example/admin/";
        // The result is the admin base path plus "handler/userprofile.php".
        url=url.concat("handler/").concat("userprofile.php");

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
                            // "message" is required whatever the result. If it is missing, the
                            // exception is thrown before the success branch, so nothing is saved
                            // locally.
                            String message=Jobject.getString("message");
                            // The server's message is shown for both success and failure replies.
                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                            if(result.equals("success")){
                                // save values to SharedPreferences
                                Utils.SavePreference(getActivity(), "name", et_name.getText().toString());
                                ((MainActivity) getActivity()).configNavigationView();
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

                // Same stored id as the load. An empty default is sent as-is.
                String id = Utils.GetPreference(getActivity(), "id", "");

                params.put("app", "android");
                params.put("PTask", "update");
                params.put("id", id);
                // userID and sponsorID are shown but not sent; the record is selected by "id". The
                // text values are read when the body is built, not when the Submit button is
                // clicked.
                params.put("name", et_name.getText().toString());
                params.put("address", et_address.getText().toString());
                params.put("city", et_city.getText().toString());
                params.put("pincode", et_pincode.getText().toString());
                params.put("mobile", et_mobile.getText().toString());
                params.put("email", et_email.getText().toString());
                params.put("pan_no", et_pancard_no.getText().toString());
                params.put("adhaar_no", et_adhaar_no.getText().toString());
                params.put("nominee", et_nominee.getText().toString());
                params.put("bank_name", et_bank.getText().toString());
                params.put("branch", et_branch.getText().toString());
                params.put("paytm", et_paytm.getText().toString());
                params.put("acno", et_account_no.getText().toString());
                params.put("ifsc", et_ifsc_code.getText().toString());
                params.put("gstin", et_gstin.getText().toString());

                return params;
            }

        };
        requestQueue.add(stringRequest);

    }

}
