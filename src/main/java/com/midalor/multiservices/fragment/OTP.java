/*
 * Runs the one-time-code step that follows LostPassword: the username arrives in the fragment
 * arguments, and the typed code is POSTed with it to the otp handler. A "success" reply stores the
 * returned user fields in preferences, reconfigures the activity's navigation view and opens
 * ChangePwd; any other result goes back. While resumed, a local broadcast receiver listens for
 * "otp" intents, cuts the code out of the message text, fills the field and presses submit, which
 * runs the same validated checkOTP path. SMS permissions are requested when the view is built, and
 * a resend request can be sent from the resend link.
 */
package com.midalor.multiservices.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OTP extends Fragment implements View.OnClickListener {

    /**
     * Shared by checkOTP and resendOTP; each request shows it and both of its listeners dismiss
     * it.
     */
    ProgressDialog pg;
    TextView txt_resend_otp;
    EditText et_otp;
    Button btn_submit;
    /**
     * Stays "" if the fragment has no arguments; it is sent as the username param in both
     * requests.
     */
    String username="";
    public OTP() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_otp, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.txt_resend_otp = view.findViewById(R.id.txt_resend_otp);
        this.et_otp = view.findViewById(R.id.et_otp);
        this.btn_submit = view.findViewById(R.id.btn_submit);
        txt_resend_otp.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ((MainActivity) getActivity()).hideToolbar();
        // The custom dialog style is used only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        }else {
            this.pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));
        Bundle bundle = getArguments();
        if(bundle!=null) {
            // Bundle.getString returns null if the key is absent, so a bundle without "username"
            // leaves this null rather than "".
            username = bundle.getString("username");
        }
        // Runs every time the view is created; if all three SMS permissions are already granted it
        // requests nothing.
        checkAndRequestPermissions();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());

                // checkOTP runs only when validation.isFilled accepts the code field; the
                // receiver's performClick goes through this same check.
                if(validation.isFilled(et_otp, "OTP")){
                    checkOTP();
                }
                break;
            case R.id.txt_resend_otp:
                // No validation here; resendOTP relies only on the username taken from the
                // arguments.
                resendOTP();
                break;
        }
    }

    public void checkOTP(){
        pg.setMessage(getString(R.string.Pleasewait));
        pg.show();
        String url = "https://app-server.example/".concat("admin/").concat("handler/").concat("otp.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                final Activity activity = getActivity();
                // Guards against a reply arriving after the fragment was detached, when
                // getActivity is null and getString would throw.
                if (activity != null && isAdded()) {
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        String result = Jobject.getString("result");
                        // A missing result or message key throws JSONException, which the catch
                        // below shows as the failed toast.
                        String message = Jobject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        Log.d("loginresponse1 ", result);
                        if(result.equals("success")){
                            // On success the reply must carry a user object with all five keys; a
                            // missing one throws after the server message toast has already been
                            // shown, so both toasts appear and nothing is saved past that key.
                            JSONObject res = Jobject.getJSONObject("user");
                            String id = res.getString("id");
                            String ClientID = res.getString("ClientID");
                            String userID = res.getString("userID");
                            String sponsorID = res.getString("sponsorID");
                            String name = res.getString("name");

                            // Each value is written under its own preference key; PayoutHistory
                            // later reads userID from these preferences for its requests.
                            Utils.SavePreference(getActivity(), "id", id);
                            Utils.SavePreference(getActivity(), "ClientID", ClientID);
                            Utils.SavePreference(getActivity(), "userID", userID);
                            Utils.SavePreference(getActivity(), "sponsorID", sponsorID);
                            Utils.SavePreference(getActivity(), "name", name);

                            ((MainActivity) getActivity()).configNavigationView();
                            Fragment fragment = new ChangePwd();
                            Bundle bundle = new Bundle();
                            // The "otp" argument is what ChangePwd receives when it is opened from
                            // this path.
                            bundle.putString("otp", "otp");
                            fragment.setArguments(bundle);

                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Replaces this screen under the tag "home" and keeps it on the back
                            // stack, so back from ChangePwd returns here.
                            fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }else{
                            // Any non-success result pops this screen, returning to LostPassword
                            // when it was opened from there.
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e) {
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
                        final Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "android");
                params.put("username", username);
                // The code is read from the field when Volley builds the body, which includes a
                // value filled in by the receiver.
                params.put("otp", et_otp.getText().toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void resendOTP(){
        pg.setMessage(getString(R.string.Pleasewait));
        pg.show();
        // Unlike checkOTP, the resend goes to getlist.php and selects the action with the Type
        // param.
        String url = "https://app-server.example/".concat("admin/").concat("getlist.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                final Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        String result = Jobject.getString("result");
                        String message = Jobject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        Log.d("loginresponse1 ", result);
                        // A success reply causes nothing here beyond the message toast.
                        if(result.equals("success")){

                        }
                    } catch (Exception e) {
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
                        final Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Type", "ReSendOTP");
                params.put("username", username);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Request code passed with the SMS permission request, for matching in the permission result
     * callback.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Collects whichever of RECEIVE_SMS, READ_SMS and SEND_SMS are not yet granted and asks for
     * them all in one request, so the user sees one prompt for the missing ones. Returns true only
     * when none were missing; otherwise the request is started and false is returned before the
     * user answers.
     */
    private boolean checkAndRequestPermissions() {
        int permissionSendMessage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.SEND_SMS);
        int receiveSMS = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int readSMS = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Requested through the activity, so the answer goes to the activity's permission
            // result callback with this request code.
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Extracts the code from the broadcast's "message" extra by two splits. For example
     * "...Message: 482913 is your code" gives "482913 is your code" after the first split and
     * "482913" after the second. The text must contain "Message: " for index 1 to exist.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String smsMessageStr = intent.getStringExtra("message");
                String[] message_split = smsMessageStr.split("Message: ");
                String rem_message = message_split[1];
                String[] rem_message_split = rem_message.split(" is your");
                Toast.makeText(getActivity(), rem_message_split[0], Toast.LENGTH_LONG).show();
                et_otp.setText(rem_message_split[0]);
                // Simulates a tap on submit, so the auto-filled code goes through validation and
                // checkOTP exactly as a typed one would.
                btn_submit.performClick();
            }
        }
    };

    @Override
    public void onResume() {
        // Registered on resume and unregistered on pause, so codes are only filled while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered is a no-op for LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }


}
