/*
 * Shows a form for reporting a fund transfer. On creation it binds the views, builds a progress
 * dialog and at once posts a request whose JSON reply fills the number label. Submit validates the
 * amount and transaction ID fields, then posts them with the stored id and ClientID preferences to
 * a second endpoint. Cancel, or a reply whose result is "success", closes the screen through the
 * activity's back handling. One progress dialog serves both requests: it is shown before each
 * request is queued and is dismissed first in either callback.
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

public class AddFund extends Fragment implements View.OnClickListener {
    /**
     * A single dialog is reused by the lookup and the submit request, so its message is reset
     * before each show.
     */
    ProgressDialog pg;
    View view;
    Button btn_submit, btn_cancel;
    EditText et_amount, et_transactionID;
    TextView txt_paytm_no;

    public AddFund() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_add_fund, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        et_amount = view.findViewById(R.id.et_amount);
        et_transactionID = view.findViewById(R.id.et_transactionID);
        txt_paytm_no = view.findViewById(R.id.txt_paytm_no);

        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        ((MainActivity) getActivity()).showToolbar();
        // The custom ProgressDialog theme is applied only on API 21 and above; older devices get
        // the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        else
            pg = new ProgressDialog(getActivity());
        pg.setMessage(getString(R.string.Loading));
        // The lookup starts as soon as the views are bound, so the label fills without user
        // action; pg must already exist at this point.
        getPayTMNo();
    }

    private void getPayTMNo() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "http://portal.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the attached check, so it closes even if the
                // fragment has left the screen; the UI updates below are skipped once getActivity
                // is null or the fragment is detached.
                pg.dismiss();
                final Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    Log.d("loginresponse", "yessss" + response);
                    try {
                        JSONObject Jobject = new JSONObject(response);
                        // getString throws if paytm_no is missing or the body is not a JSON
                        // object; the catch then shows the generic failure toast, and the label
                        // keeps its layout text.
                        String paytm_no = Jobject.getString("paytm_no");
                        txt_paytm_no.setText(paytm_no);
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
                // The server picks the list through the Type field; Volley sends this map as the
                // form-encoded POST body.
                params.put("Type", "GetPaytmNo");
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());
                // The transaction ID check runs only if the amount check passes, and the request
                // is sent only when both pass.
                if ((validation.isFilled(et_amount, "Amount")) && validation.isFilled(et_transactionID, "Transaction ID"))

                    AddFundRequest();
                break;
            case R.id.btn_cancel:
                // Cancel leaves through the activity's back handling, the same exit used after a
                // successful submit.
                getActivity().onBackPressed();
                break;
        }
    }

    public void AddFundRequest() {
        // The message switches to Saving here; getPayTMNo sets Loading again on its own call.
        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String url = "https://portal.example/".concat("admin/").concat("handler/").concat("addfund.php");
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
                        // Only an exact "success" result closes the screen; any other result
                        // leaves the form filled, with the server's message shown in the toast.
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
                // Both preferences are read with an empty-string default, and the request is sent
                // either way.
                String id = Utils.GetPreference(getActivity(), "id", "");
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");
                params.put("app", "android");
                params.put("PTask", "addfund");
                params.put("id", id);
                params.put("ClientID", ClientID);
                // The field text is read when Volley builds the request body, not at click time,
                // and the amount is sent as typed with no numeric check here.
                params.put("amount", et_amount.getText().toString());
                params.put("transID", et_transactionID.getText().toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }


}
