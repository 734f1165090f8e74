/*
 * Home screen that shows wallet and business totals for the signed-in user and offers referral
 * sharing. onCreate initialises the Facebook SDK, a callback manager and a share dialog.
 * onCreateView builds share_link from the stored userID, then initViews binds the views, shows or
 * hides the status banner from the cached status, posts a GetDashboardData request and logs the
 * signing-key hashes. onViewCreated attaches Facebook link content to the share button. A
 * successful reply formats the amounts, stores the new status and re-runs checkStatus. Clicks lead
 * to a generic text share, a WhatsApp share or the LevelAchieved screen, and onActivityResult
 * forwards results so Facebook share outcomes reach the callback.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Dashboard extends Fragment implements View.OnClickListener {
    /**
     * Tag used by the Facebook share callback logs.
     */
    private static String TAG = Dashboard.class.getName();
    View view;
    ImageView img_share,fb_share,whatsapp_share;
    TextView txt_income_wallet,txt_total_business,txt_total_direct,txt_maxlevel,txt_funds_wallet;
    TextView txt_total_funds,txt_total_income,txt_total_pin,txt_total_withdraw,txt_cashback;
    TextView txt_notice;
    /**
     * Created in onCreate; it must receive every onActivityResult call for the share callback to
     * fire.
     */
    private CallbackManager callbackManager;
    ShareDialog shareDialog;
    ProgressDialog pg;
    LinearLayout status_msg;
    CardView level_layout;
    /**
     * Built in onCreateView and used by shareText and whatsappShare, which both append the sponsor
     * id.
     */
    String share_link="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the ShareDialog is created, because the dialog depends on
        // it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The callback field is set by its initializer when the fragment is constructed, so it is
        // already non-null here.
        shareDialog.registerCallback(callbackManager,callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_dashboard, container, false);
        // With no stored userID, the link ends in "id=" and carries no referral value.
        String userID = Utils.GetPreference(getActivity(), "userID", "");
        share_link="Hey check out new shopping app "+getString(R.string.app_name)+" http://shop-portal.example/playstore.php?id="+userID;
        initViews(view);
        return  view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

      // onViewCreated runs after onCreateView has returned, so the inflated view already contains
      // the Facebook share button.
      setLinkShare(view);
    }

    /**
     * Builds a link preview (title, logo image, sponsor id and referral URL) and gives it to the
     * Facebook ShareButton, which then shares it when tapped without any click handler here.
     */
    private void setLinkShare(View view) {
        String userID = Utils.GetPreference(getActivity(), "userID", "");
        String logo_img = "http://shop-portal.example/".concat( "").concat("images/")
                .concat("logo.png");
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Business Opportunity")
                .setImageUrl(Uri.parse(logo_img))
                .setContentDescription("Sponsor ID : "+userID)
                .setContentUrl(Uri.parse("http://shop-portal.example/playstore.php?id=" + userID))
                .build();
        ShareButton shareButton = view.findViewById(R.id.fb_share_button);
        shareButton.setShareContent(content);
    }
    /**
     * Receives the outcome of shares made through shareDialog; each case only writes a log line.
     */
    private FacebookCallback<Sharer.Result> callback =new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.v(TAG, "Successfully posted");
        }

        @Override
        public void onCancel() {
            Log.v(TAG, "Sharing cancelled");
        }
        @Override
        public void onError(FacebookException error) {
            Log.v(TAG, error.getMessage());
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, results from the Facebook share activity would never reach
        // callbackManager or the callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds views and creates pg before checkStatus and getDashboardData run, since both use them.
     */
    private void initViews(View view) {
        ((MainActivity) getActivity()).showToolbar();


        txt_income_wallet = view.findViewById(R.id.txt_income_wallet);
        txt_total_business = view.findViewById(R.id.txt_total_business);
        txt_total_direct = view.findViewById(R.id.txt_total_direct);
        txt_maxlevel = view.findViewById(R.id.txt_maxlevel);
        txt_funds_wallet = view.findViewById(R.id.txt_funds_wallet);
        txt_total_funds = view.findViewById(R.id.txt_total_funds);
        txt_total_income = view.findViewById(R.id.txt_total_income);
        txt_total_pin = view.findViewById(R.id.txt_total_pin);
        txt_total_withdraw = view.findViewById(R.id.txt_total_withdraw);
        txt_notice = view.findViewById(R.id.txt_notice);
        txt_cashback = view.findViewById(R.id.txt_cashback);
        status_msg = view.findViewById(R.id.status_msg);



        whatsapp_share =view.findViewById(R.id.whatsapp_share);
        whatsapp_share.setOnClickListener(this);

        level_layout = view.findViewById(R.id.level_layout);
        level_layout.setOnClickListener(this);

        // Selecting the TextView is what starts a marquee scroll when the layout gives it marquee
        // ellipsizing.
        txt_notice.setSelected(true);
        img_share =view.findViewById(R.id.img_share);
        img_share.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        }
        else
            pg = new ProgressDialog(getActivity());

        pg.setMessage(getString(R.string.Loading));

        // Uses the status cached from an earlier run so the banner is right at once; the response
        // handler refreshes it.
        checkStatus();

        getDashboardData();

        printHashKey();
    }
    /**
     * Hashes each signing certificate of the named package with SHA-1 and logs the Base64 result.
     * Both exceptions are swallowed, so a failed lookup logs nothing.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.midalor.multiservices.fragment", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps one certificate's bytes from mixing into the
                // next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    /**
     * Posts a GetDashboardData request on the shared Volley queue. The reply updates the amount
     * fields and the cached status.
     */
    private void getDashboardData() {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        //Creating a string request
        String url = "https://shop-portal.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss","u"+url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the attachment check so the dialog closes even if the
                        // fragment is gone.
                        pg.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            try {
                                // All keys are read before any view is set. One missing key throws
                                // into the catch, which shows the failure toast and leaves every
                                // field unchanged.
                                JSONObject Jobject = new JSONObject(response);
                                String income_wallet = Jobject.getString("income_wallet");
                                String total_business = Jobject.getString("total_business");
                                String total_direct = Jobject.getString("total_direct");
                                String maxlevel = Jobject.getString("maxlevel");
                                String funds_wallet = Jobject.getString("funds_wallet");
                                String total_funds = Jobject.getString("total_funds");
                                String total_income = Jobject.getString("total_income");
                                String total_pin = Jobject.getString("total_pin");
                                String total_withdraw = Jobject.getString("total_withdraw");
                                String status = Jobject.getString("status");
                                String cashback_amount = Jobject.getString("cashback_amount");


                                // Amounts are shown as rupee sign, value, then " /-": for example,
                                // "1500" becomes "₹ 1500 /-". The value is not parsed or rounded.
                                txt_income_wallet.setText("\u20B9 "+income_wallet+" /-");
                                txt_total_business.setText("\u20B9 "+total_business+" /-");
                                txt_total_direct.setText("\u20B9 "+total_direct+" /-");
                                txt_total_income.setText("\u20B9 "+total_income+" /-");
                                txt_maxlevel.setText(maxlevel);
                                txt_funds_wallet.setText("\u20B9 "+funds_wallet+" /-");
                                txt_total_funds.setText("\u20B9 "+total_funds+" /-");
                                txt_total_pin.setText("\u20B9 "+total_pin+" /-");
                                txt_total_withdraw.setText("\u20B9 "+total_withdraw+" /-");
                                // An empty cashback value or the literal text "null" shows "₹ 0/-"
                                // instead of a blank or the word null.
                                if(!cashback_amount.equals("") && !cashback_amount.equals("null")){
                                    txt_cashback.setText("\u20B9 "+cashback_amount+" /-");
                                }
                                else{
                                    txt_cashback.setText("\u20B9 0/-");
                                }


                                // The status is saved before checkStatus runs, because checkStatus
                                // reads the preference and not this local variable.
                                Utils.SavePreference(getActivity(),"status",status);
                                checkStatus();

                            }
                            catch (Exception e) {
                                Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pg.dismiss();
                        Log.d("falied","falied "+volleyError.getMessage());

                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            //display a notification
                            Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The request sends the "id" preference, which is a different key from the
                // "userID" used in the share texts.
                String id =  Utils.GetPreference(getActivity(),"id","");

                params.put("Type", "GetDashboardData");
                params.put("id", id);


                return params;
            }
        };

        requestQueue.add(stringRequest);


    }

    /**
     * Only the exact, case-sensitive value "Active" hides the banner. An empty, missing or any
     * other status shows it.
     */
    public void checkStatus() {
        String status = Utils.GetPreference(getActivity(), "status", "");
        if (status.equals("Active")) {
            status_msg.setVisibility(View.GONE);
        }
        else{
            status_msg.setVisibility(View.VISIBLE);
        }

    }
    /**
     * setPackage limits the share to the WhatsApp app. If it is not installed, startActivity
     * throws ActivityNotFoundException and a toast explains this.
     */
    private void whatsappShare() {
        String userID = Utils.GetPreference(getActivity(), "userID", "");
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        // The text is share_link followed by the sponsor id, for example share_link + " Sponsor ID
        // : U123".
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, share_link+" Sponsor ID : "+userID);
        try {
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),"Whatsapp have not been installed.",Toast.LENGTH_SHORT).show();
        }
    }
    private void facebookShare() {
    }

    @Override
    public void onClick(View view) {
        // The three registered views are the share icon, the WhatsApp icon and the level card.
        switch (view.getId()){
            case R.id.img_share:
                shareText();
                break;

            case R.id.whatsapp_share:
                whatsappShare();
                break;


            case R.id.level_layout:
                Fragment levelAchieved = new LevelAchieved();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The "dashboard" tag is attached to the LevelAchieved fragment that replaces this
                // one; the back stack entry lets Back return here.
                transaction.replace(R.id.frameContainerdashboard, levelAchieved, "dashboard");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }
    /**
     * No package is set, so the system lets the user choose any app that accepts plain text. If no
     * app can handle it, the exception is caught and nothing is shown.
     */
    private void shareText() {
        String userID = Utils.GetPreference(getActivity(), "userID", "");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_link+" Sponsor ID : "+userID);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }
}
