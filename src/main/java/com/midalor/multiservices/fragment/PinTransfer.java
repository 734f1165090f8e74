/*
 * Form for transferring one of the user's unused pins to a sponsor ID. On creation, getUnusedPins
 * loads the pins into two parallel lists: pinList holds the displayed pid and pinIDList the server
 * id. Tapping the pin field opens a DialogPlus picker over pinList. A choice fills the field and
 * stores the matching id in pinID. Submit checks that both fields are filled and then posts the
 * transfer with that id. A successful transfer, or the showlist link, opens PinTransferList.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.midalor.multiservices.dialogplus.DialogPlus;
import com.midalor.multiservices.dialogplus.OnItemClickListener;
import com.midalor.multiservices.validation.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinTransfer extends Fragment implements View.OnClickListener {

    EditText et_pin,et_sponsorID;
    Button btn_submit,btn_cancel;
   TextView showlist;
   ProgressDialog pg;
   /**
    * Parallel to pinIDList: index i here is the pid shown to the user, and index i there is the id
    * sent to the server.
    */
   List<String> pinList;
   List<String> pinIDList;
   /**
    * Server id of the chosen pin; it stays empty until a pin is picked in the dialog.
    */
   String pinID = "";

   DialogPlus dialog_pin;
    ArrayAdapter<String> adapter_pin;
  View view;
    public PinTransfer() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_pin_transfer, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((MainActivity)getActivity()).showToolbar();
        et_pin = view.findViewById(R.id.et_pin);
        et_sponsorID = view.findViewById(R.id.et_sponsorID);
        // TYPE_NULL keeps the soft keyboard from editing the pin field; its text is set by the
        // picker opened on click.
        et_pin.setInputType(InputType.TYPE_NULL);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        showlist = view.findViewById(R.id.showlist);
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        showlist.setOnClickListener(this);
        et_pin.setOnClickListener(this);
        pinList = new ArrayList<>();
        pinIDList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));

        // Loads pins at once so the picker has data. Tapping the pin field before the response
        // arrives shows whatever pinList holds then, at first an empty list.
        getUnusedPins();
    }



    /**
     * Builds a new dialog on every call around the current pinList object. This matters because
     * getUnusedPins replaces the list instead of refilling the old one. The show flag lets the
     * dialog be built without opening it.
     */
    private void unusedPinDialog(boolean show) {
        adapter_pin = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, pinList);


        dialog_pin = DialogPlus.newDialog(getActivity())
                .setAdapter(adapter_pin)
                .setHeader(R.layout.header)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // position indexes both lists, which line up because they are filled in
                        // the same loop. The id stored in pinID is what the transfer sends.
                        String pin = pinList.get(position);
                        et_pin.setText(pin);
                        pinID = pinIDList.get(position);
                        dialog.dismiss();
                    }
                })
                .setExpanded(true)  // enables the expand feature
                .create();

        TextView textView = dialog_pin.getHeaderView().findViewById(R.id.header_title);
        textView.setText("Select Pin");


        if (show) {
            dialog_pin.show();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                ValidationUtils validation = new ValidationUtils(getActivity());

                // The transfer is posted only when both isFilled checks pass; the pin field is
                // checked first.
                if (validation.isFilled(et_pin, "Pin")) {
                    if (validation.isFilled(et_sponsorID, "Sponsor ID")) {
                        pinTransferRequest();
                    }
                }
                break;
            case R.id.btn_cancel:

                // Cancel hands off to the activity's back handling instead of replacing the
                // fragment.
                getActivity().onBackPressed();
                break;
            case R.id.showlist:
               // Opens the transfer list without submitting anything.
               gotoList();
                break;
            case R.id.et_pin:
                unusedPinDialog(true);
break;

        }

    }
    /**
     * Asks the list endpoint for the stored user's unused pins with Type GetUnusedPinsUser,
     * filling pinList and pinIDList.
     */
    private void getUnusedPins() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String strUrl = "https://multiservices.example/";
        String path = "admin/";
        String apipath = "getlist.php";
        final String url = strUrl.concat(path).concat(apipath);
        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pg.dismiss();
                Activity activity = getActivity();
                if (activity == null || !isAdded()) return;

                // Both lists are replaced before parsing, so a reload discards earlier pins. A row
                // missing id or pid throws, keeps the rows parsed before it and shows the failure
                // toast.
                pinList = new ArrayList<>();
                pinIDList = new ArrayList<>();
                //parse data
                try {
                    JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String pid = jsonObject.getString("pid");
                            pinIDList.add(id);
                            pinList.add(pid);

                        }



                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();

                if (activity == null || !isAdded()) return;

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String id = Utils.GetPreference(getActivity(), "id", "");
                params.put("Type", "GetUnusedPinsUser");
                params.put("userID", id);


                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the transfer to the pin handler. The server's message is shown in every case, and only
     * a result of exactly "success" opens the transfer list.
     */
    public void pinTransferRequest() {

        //get base url and path and Api
        pg.setMessage(getString(R.string.Saving));
        pg.show();
        String strUrl = "https://multiservices.example/";
        String path = "admin/";
        String apipath = "handler/pin.php";
        final String url = strUrl.concat(path).concat(apipath);


        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pg.dismiss();
                Activity activity = getActivity();
                if (activity == null || !isAdded()) return;
                Log.d("loginresponse", "yessss" + response);
                try {
                    JSONObject Jobject = new JSONObject(response);
                    String result = Jobject.getString("result");
                    String message = Jobject.getString("message");


                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    if (result.equals("success")) {

                        gotoList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();

                if (activity == null || !isAdded()) return;

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String id = Utils.GetPreference(getActivity(), "id", "");
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");
                params.put("app", "android");
                params.put("PTask", "transfer");
                params.put("ClientID", ClientID);
                // transferID is the stored user id. sponserid is read from the field when Volley
                // builds the request body, and selectpin is the id picked in the dialog, not the
                // pid shown in et_pin.
                params.put("transferID", id);
                params.put("sponserid",et_sponsorID.getText().toString());
                params.put("selectpin",pinID);





                return params;
            }


        };
        requestQueue.add(stringRequest);
    }

    /**
     * Replaces the dashboard container with PinTransferList under the tag "pin_transfer" and adds
     * it to the back stack. It runs after a successful transfer and from the showlist link.
     */
    private void gotoList() {
        Fragment fragment = new PinTransferList();
        FragmentTransaction fragmentTransaction= getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainerdashboard,fragment,"pin_transfer");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }
}
