/*
 * Lets the user change their password, or set a new one when opened with an otp argument, in which
 * case the old-password field is not required. Submit checks the required fields, then checks that
 * the confirmation equals the new password, and only then posts the change with the stored id
 * preference. A "success" result closes the screen through the activity's back handling. One
 * progress dialog is shown for the request and dismissed first in both callbacks.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class ChangePwd extends Fragment implements View.OnClickListener {
    ProgressDialog pg;
    View view;
    EditText et_oldpass, et_newpass, et_confmpass;
    Button btn_submit, btn_cancel;
    TextInputLayout txt_oldpass;
    /**
     * Holds the otp argument; any non-null value skips the old-password check and is also sent
     * with the request.
     */
    String otp;


    public ChangePwd() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((MainActivity) getActivity()).showToolbar();
        et_oldpass = view.findViewById(R.id.et_oldpass);
        et_newpass = view.findViewById(R.id.et_newpass);
        et_confmpass = view.findViewById(R.id.et_confmpass);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        txt_oldpass = view.findViewById(R.id.txt_oldpass);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        else
            pg = new ProgressDialog(getActivity());
        pg.setMessage(getString(R.string.Loading));
        // Arguments are optional; without them otp stays null and the old-password field stays
        // visible and required.
        Bundle b = getArguments();
        if (b != null) {
            otp = b.getString("otp");
            // The field is hidden only when the argument is exactly "otp"; any other non-null
            // value keeps it visible, though submit still does not require it.
            if (otp != null && otp.equals("otp")) {
                txt_oldpass.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());
                // With otp set, the old-password check is skipped; otherwise the fields are
                // checked in order, and each later check runs only if the earlier ones pass.
                if ((otp != null || validation.isFilled(et_oldpass, "Old Password"))
                        && validation.isFilled(et_newpass, "New Password")
                        && validation.isFilled(et_confmpass, "Confirm Password")) {

                    String newpass = et_newpass.getText().toString();
                    String confmpass = et_confmpass.getText().toString();
                    // The comparison is exact and case-sensitive: "Abc1" against "abc1" fails,
                    // marks the confirmation field with an error, focuses it and sends nothing.
                    if (confmpass.equals(newpass))
                        changePassword();

                    else {
                        et_confmpass.setError(String.format("Password not matching"));
                        et_confmpass.requestFocus();
                    }
                }
                break;
            case R.id.btn_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    public void changePassword() {
        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String url = "https://portal.example/".concat("admin/").concat("handler/").concat("changepassword.php");
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                final Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    Log.d("loginresponse", "yessss" + response);
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        String result = Jobject.getString("result");
                        String message = Jobject.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // Only a "success" result closes the screen; any other result leaves the
                        // form open with the server's message shown in the toast.
                        if (result.equals("success"))
                            getActivity().onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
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

                String id = Utils.GetPreference(getActivity(), "id", "");
                params.put("app", "android");
                params.put("PTask", "update");
                params.put("id", id);
                // The otp key is added only when an argument was supplied, while oldpass is always
                // sent and can be empty when its field was hidden.
                if (otp != null) {
                    params.put("otp", otp);
                }
                params.put("oldpass", et_oldpass.getText().toString());
                params.put("newpass", et_newpass.getText().toString());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

}
