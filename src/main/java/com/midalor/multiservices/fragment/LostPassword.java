/*
 * Runs the forgot-password screen: the username typed here is POSTed with app=android to the
 * forgot_password handler through the application's shared Volley queue. The JSON reply's message
 * is shown as a toast, and a result of "success" replaces this screen with OTP, passing the
 * username in its arguments. One progress dialog, built in initViews, is shown for the request and
 * dismissed by whichever listener answers.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.validation.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LostPassword extends Fragment implements View.OnClickListener {

    /**
     * Built once in initViews and reused by forgotPassword, so forgotPassword can only run after
     * onCreateView has finished.
     */
    ProgressDialog pg;
    EditText et_username;
    TextView loginBack;
    Button btn_submit;


    public LostPassword() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_lost_password, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.loginBack = view.findViewById(R.id.lostpwd_loginback);
        this.et_username = view.findViewById(R.id.et_username);
        this.btn_submit = view.findViewById(R.id.btn_submit);
        loginBack.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ((MainActivity) getActivity()).hideToolbar();
        // The custom ProgressDialog style is applied only on API 21 and above; older devices get
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        }else {
            this.pg = new ProgressDialog(getActivity());
        }
        // forgotPassword replaces this message with Pleasewait before it shows the dialog.
        pg.setMessage(getString(R.string.Loading));
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());

                // The request goes out only when validation.isFilled accepts the username field.
                if(validation.isFilled(et_username, "Username")){
                    forgotPassword();
                }
                break;
            case R.id.lostpwd_loginback:
                // Delegates to the activity's back handling, which pops this screen off the back
                // stack.
                getActivity().onBackPressed();
                break;
        }
    }


    public void forgotPassword(){
        pg.setMessage(getString(R.string.Pleasewait));
        pg.show();
        String url = "https://app-server.example/".concat("admin/").concat("handler/").concat("forgot_password.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the attach check, so the dialog is closed even when the reply
                // arrives after the user has left.
                pg.dismiss();
                final Activity activity = getActivity();
                // A late reply can find the fragment detached; getActivity is then null and
                // getString would throw, so all UI work is skipped.
                if (activity != null && isAdded()) {
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        // getString throws if the body is not JSON or lacks result or message; the
                        // catch turns that into the generic failed toast.
                        String result = Jobject.getString("result");
                        String message = Jobject.getString("message");
                        // The server message is shown for every parsed reply; only an exact
                        // "success" result moves on to OTP.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        Log.d("loginresponse1 ", result);
                        if(result.equals("success")){
                            gotoOTP();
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
                // Volley asks for these params when it builds the request body, so the username is
                // read from the field at that point.
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "android");
                params.put("username", et_username.getText().toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void gotoOTP() {
        Bundle bundle = new Bundle();
        // OTP reads this username key in its initViews and sends it with both of its requests.
        bundle.putString("username", et_username.getText().toString());
        Fragment fr = new OTP();
        fr.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Adding to the back stack lets back navigation, including OTP's failure path, return to
        // this screen.
        fragmentTransaction.replace(R.id.frameContainerdashboard, fr, "forgot_password");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
