/*
 * Signs a user in with a username and password, or opens the lost-password screen. The login
 * button requires both fields to be filled before gotoLogin posts them with Volley. The server's
 * message is always toasted. On a success reply the user's fields are saved to preferences, the
 * activity's navigation is rebuilt and the dashboard replaces this screen. Network errors and
 * unreadable replies show the generic failure text.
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
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.validation.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends Fragment implements View.OnClickListener {
    View view;
    EditText txt_username;
    EditText txt_password;
    TextView lostPwd;
    ProgressDialog pg;
    Button loginbtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Kept in a field, although only onCreateView uses it here.
         view = inflater.inflate(R.layout.fragment_login, container, false);
        txt_username = view.findViewById(R.id.txt_username);
        txt_password = view.findViewById(R.id.txt_password);
        lostPwd = view.findViewById(R.id.login_lostPwd);
        lostPwd.setOnClickListener(this);
        // The themed dialog is used only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        ((MainActivity)getActivity()).hideToolbar();

        // Default dialog text; gotoLogin replaces it with the logging-in text.
        pg.setMessage(getString(R.string.Loading));
        loginbtn = view.findViewById(R.id.login_btn);
        loginbtn.setOnClickListener(this);



        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                ValidationUtils validation = new ValidationUtils(getActivity());
                // The password is checked only if the username passed, and gotoLogin runs only
                // when both are filled.
                if (validation.isFilled(txt_username, "Username")) {
                    if (validation.isFilled(txt_password, "Password")) {
                        gotoLogin();
                    }
                }
                break;
            case R.id.login_lostPwd:
                Fragment someFragment = new LostPassword();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The lost-password screen replaces the shared container and is added to the back
                // stack, so Back returns to this form.
                transaction.replace(R.id.frameContainerdashboard, someFragment, "login");
                transaction.addToBackStack(null);
                // Commit the transaction
                transaction.commit();
                break;
        }

    }

    public void gotoLogin() {
        // Shown until either Volley callback dismisses it.
        pg.setMessage(getString(R.string.Logging));
        pg.show();
        String url = "https://api-host.example/".concat("admin/").concat("handler/").concat("userlogin.php");
        Log.d("url=", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                // Skips the rest when the reply arrives after the fragment has left its activity.
                Activity activity = getActivity();
                if (activity != null) {
                    if (isAdded()) {
                        JSONObject Jobject;
                        try {
                            Jobject = new JSONObject(response);
                            String result = Jobject.getString("result");
                            String message = Jobject.getString("message");
                            // The server's message is shown before the result is checked, so
                            // failures are reported with the server's own text.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                            Log.d("loginresponse1 ", result);
                            // Only the exact string success logs the user in; any other result
                            // leaves this form on screen with just the toast.
                            if (result.equals("success")) {

                                JSONObject res = Jobject.getJSONObject("user");
                                String id = res.getString("id");
                                String ClientID = res.getString("ClientID");
                                String userID = res.getString("userID");
                                String sponsorID = res.getString("sponsorID");
                                String name = res.getString("name");


                                // These preference values are what later screens read; the
                                // downline and level lists send the saved userID.
                                Utils.SavePreference(getActivity(), "id", id);
                                Utils.SavePreference(getActivity(), "ClientID", ClientID);
                                Utils.SavePreference(getActivity(), "userID", userID);
                                Utils.SavePreference(getActivity(), "sponsorID", sponsorID);
                                Utils.SavePreference(getActivity(), "name", name);
                                ((MainActivity)getActivity()).configNavigationView();

                                // Swaps the dashboard into the same container and adds the step to
                                // the back stack.
                                Fragment fragment = new Dashboard();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                        } catch (Exception ex) {
                            // Reached when the reply is not JSON or lacks result, message or a
                            // user field.
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();
                if (activity != null) {
                    if (isAdded()) {

                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();

                // The field values are read when Volley builds the body, so they reflect the
                // fields at send time.
                params.put("app", "android");
                params.put("user_name", txt_username.getText().toString());
                params.put("password", txt_password.getText().toString());

                return params;
            }


        };
        requestQueue.add(stringRequest);

    }
}
