/*
 * Hosts all of the app's screens as fragments that are swapped into one container, driven by a
 * navigation drawer, an action bar menu, an incoming link and the back key. onCreate picks the
 * first fragment, runs a connectivity check that may raise a blocking offline dialog, and queues a
 * version check whose answer can raise an update dialog. Every screen change is a replace plus
 * addToBackStack, and the tag given at that moment decides where onBackPressed sends the user
 * next, so the tags act as the back-navigation map. Login state is read from the "id" preference:
 * configNavigationView and showDrawerIcon show member menus and the drawer icon only when it is
 * non-empty.
 */
package com.midalor.multiservices.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.ConnectivityReceiver;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.fragment.AddFund;
import com.midalor.multiservices.fragment.AddFundHistory;
import com.midalor.multiservices.fragment.BusinessOpportunity;
import com.midalor.multiservices.fragment.Cart;
import com.midalor.multiservices.fragment.ChangePwd;
import com.midalor.multiservices.fragment.Dashboard;
import com.midalor.multiservices.fragment.Downline;
import com.midalor.multiservices.fragment.Login;
import com.midalor.multiservices.fragment.LostPassword;
import com.midalor.multiservices.fragment.PayoutHistory;
import com.midalor.multiservices.fragment.PinGeneration;
import com.midalor.multiservices.fragment.PinList;
import com.midalor.multiservices.fragment.PinTransfer;
import com.midalor.multiservices.fragment.Policies;
import com.midalor.multiservices.fragment.Product;
import com.midalor.multiservices.fragment.Profile;
import com.midalor.multiservices.fragment.Registration;
import com.midalor.multiservices.fragment.WithdrawFund;
import com.midalor.multiservices.fragment.WithdrawFundHistory;
import com.midalor.multiservices.fragment.WithdrawIncome;
import com.midalor.multiservices.fragment.WithdrawIncomeHistory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single activity that serves as its own drawer item listener and as the connectivity listener
 * that MyApplication calls back once onResume registers it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Kept as a field so the toolbar helpers below can hide it, show it and change its navigation
     * icon after onCreate.
     */
    Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Created once in onResume and reused; it is registered in every onResume and unregistered in
     * every onPause, so those two calls must stay paired.
     */
    ReferalReceiver referalReceiver;

    /**
     * The offline dialog currently on screen, if any; kept so that a reconnect or a second
     * disconnect can dismiss it before anything new is shown.
     */
    private AlertDialog offlineDialog;
    /**
     * Set in onCreateOptionsMenu; configNavigationView reads the login and logout items from it,
     * so that method must not run before the options menu exists.
     */
    private Menu menu;

    /**
     * Builds the layout, drawer toggle and listeners, then commits one transaction that puts the
     * first screen in the container. The connectivity check runs before the screen is chosen, and
     * the version check is only queued here; its answer arrives later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        checkConnection();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Intent intent = getIntent();

        // Both branches below share this one transaction; when several replace calls are made on
        // it, the last one decides what is shown.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        checkForUpdate();

        Uri appLinkData = intent.getData();

        // A link whose last path segment contains "=" opens the cart. For example a last segment
        // "product=42" splits into "product" and "42", and "42" is passed to Cart as productID.
        if (appLinkData != null && appLinkData.getLastPathSegment() != null && appLinkData.getLastPathSegment().contains("=")) {

            String lastPathSegment = appLinkData.getLastPathSegment();
            Log.d("idsharedfvgh", "lop" + lastPathSegment);
            String[] pathParts = lastPathSegment.split("=");
            Log.d("imagearrayd23", "pp" + pathParts);
            Log.d("imagearrayddd", "pp" + pathParts[0]);
            Log.d("imagearray123", "pp" + pathParts[1]);
            Fragment fragment = new Cart();
            Bundle bundle = new Bundle();
            bundle.putString("productID", pathParts[1]);

            Log.d("ddddddddd", "dd" + pathParts[1]);
            fragment.setArguments(bundle);
            // Tagged "home", so a back press on this cart replaces it with the Product screen.
            fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
        } else {
            // Without such a link the start screen is Product, added with no tag, which is what
            // lets onBackPressed apply the press-twice exit to it.
            Fragment fragment = new Product();
            fragmentTransaction.replace(R.id.frameContainerdashboard, fragment);
            if (intent != null) {
                String otp = intent.getStringExtra("otp");
                // Any non-null "otp" extra replaces Product in the same transaction with
                // ChangePwd. The bundle holds the fixed string "otp" under the key "otp", so the
                // fragment learns only that the extra was present, and the "dashboard" tag sends a
                // back press to Dashboard.
                if (otp != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("otp", "otp");
                    fragment = new ChangePwd();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                }
            }
        }
        // The initial screen is itself pushed on the fragment back stack.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Called through the listener registered in onResume; each change goes through the same dialog
     * logic used at startup.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showConnectionState(isConnected);
    }

    private void checkConnection() {
        // The state is read once here because the change listener is only registered later, in
        // onResume.
        boolean isConnected = ConnectivityReceiver.isConnected();
        Log.d("connection", "Con" + isConnected);
        showConnectionState(isConnected);

    }

    /**
     * Hides the whole toolbar; showToolbar makes it visible again and resets its navigation icon
     * to match the login state.
     */
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        showDrawerIcon();
    }

    /**
     * Turns off the up and home affordances and removes any navigation icon; configNavigationView
     * calls it for logged-out users.
     */
    public void hideDrawerIcon() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setNavigationIcon(null);
    }

    //------------------------------------------App Update check---------------------------------------------------------//
    private void checkForUpdate() {
        // Sends a form POST with Type=getversioncode and expects a JSON object whose
        // "version_code" string is compared with a built-in value; only a higher server code opens
        // the update dialog.
        String url = "http://app-backend.example/".concat("admin/").concat("getlist.php");
        Log.d("getversioncodeeurl=", "u   " + url);

        // Uses the application-wide Volley queue, so the request is not tied to this activity's
        // lifecycle.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stays 0 when the response object is empty, and 0 never exceeds 3, so no dialog
                // appears in that case.
                int version_code = 0;
                Log.d("getversioncode", "yessss" + response);

                // Any JSON or number parsing failure lands in the empty catch, so a malformed
                // response shows neither a dialog nor an error.
                try {
                    JSONObject versionJson = new JSONObject(response);

                    if (versionJson.length() > 0) {
                        // For example a response of {"version_code":"4"} parses to 4, which is
                        // greater than 3, so the update dialog opens; "3" or lower does nothing,
                        // and a non-numeric value throws NumberFormatException into the catch.
                        version_code = Integer.parseInt(versionJson.getString("version_code"));
                    }
                    // The fixed value server codes are compared against; changing it changes which
                    // codes trigger the dialog.
                    int currentversionCode = 3;
                    Log.d("currentversionCode", "" + currentversionCode);
                    Log.d("version_code", "" + version_code);
                    if (version_code > currentversionCode) {
                        showUpdateDialog();
                    }

                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures, including no connection, are only printed; the user sees nothing and
                // the check is not repeated in this class.
                error.printStackTrace();
                if (error instanceof NoConnectionError) {
                }
            }
        }) {
            // Volley sends these pairs as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "getversioncode");

                return params;
            }
        };
        // Replaces Volley's default policy. Each attempt may take up to 50000 milliseconds, and
        // retry rethrows the error at once, so Volley gives up after the first failure; the
        // reported retry count does not change that.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);

    }

    /**
     * Shows a dialog that back or an outside tap cannot dismiss; its only button leads to the
     * store listing.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder_download;
        // The themed constructor with the ProgressDialog style is used only from Lollipop on;
        // older devices get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder_download = new AlertDialog.Builder(MainActivity.this, R.style.ProgressDialog);
        } else {
            builder_download = new AlertDialog.Builder(MainActivity.this);
        }
        builder_download.setTitle(getResources().getString(R.string.app_name));
        builder_download.setIcon(R.drawable.logo);
        builder_download.setMessage("Latest Version is Available. Click on update to install updated version");
        builder_download.setCancelable(false);
        builder_download.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // finish runs before the store intent starts, so this activity is already closing
                // when the store page opens.
                finish();
                // A market details URI built from this app's package name opens the store page for
                // the installed package.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

            }
        });
        builder_download.show();
    }

    /**
     * Re-enables the home affordance and, when the "id" preference is non-empty, sets the drawer
     * icon with a click listener that opens the left drawer; otherwise no icon is shown. This
     * replaces any listener set by showBackbutton.
     */
    public void showDrawerIcon() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!Utils.GetPreference(getApplicationContext(), "id", "").equals("")) {
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.openDrawer(Gravity.LEFT);
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Shows a back arrow whose click runs onBackPressed, so the same tag-based routing applies as
     * with the hardware back key. A later showDrawerIcon or showToolbar call swaps the listener
     * back.
     */
    public void showBackbutton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * When connected, dismisses any offline dialog; when not, builds a fresh blocking dialog and
     * also shows a long toast.
     */
    private void showConnectionState(boolean isConnected) {
        if (isConnected) {
            if (offlineDialog != null)
                offlineDialog.dismiss();
        } else {
            String message = "Sorry! Not connected to internet";
            // The back key on this dialog closes the task. Only a key-up that was not cancelled
            // counts, so one press acts once instead of on both down and up events.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {

                        if (event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled()) {
                            finishAffinity();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Not cancelable, so an outside tap or the default back handling cannot close it; the
            // user must pick a button or press back, which the key listener handles.
            builder.setCancelable(false);
            builder.setTitle("Alert.....");
            builder.setIcon(R.drawable.ic_add_alert_black_24dp);

            builder.setPositiveButton(" Go to Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses the dialog and opens the system settings screen; the dialog
                    // reappears only through a later call with isConnected false.
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            builder.setNegativeButton("Exit from App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    finishAffinity();

                }
            });

            builder.setMessage(getResources().getString(R.string.internet));
            // An earlier offline dialog is dismissed first so repeated disconnect callbacks never
            // stack dialogs, and offlineDialog always refers to the one on screen.
            if (offlineDialog != null)
                offlineDialog.dismiss();
            offlineDialog = builder.create();
            offlineDialog.show();

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Unregisters the receiver that onResume registered; onPause always follows an onResume, so
     * the receiver exists at this point.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(referalReceiver);

    }

    /**
     * While in the foreground, registers this activity for connectivity callbacks and listens for
     * ACTION_VIEW broadcasts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // The receiver is created only once, so the same instance is registered and unregistered
        // on every resume and pause.
        if (referalReceiver == null)
            referalReceiver = new ReferalReceiver();
        registerReceiver(referalReceiver, new IntentFilter(Intent.ACTION_VIEW));
    }

    //----------------------------------------------public class ReferalReceiver----------------------------------------------//
    public class ReferalReceiver extends BroadcastReceiver {
        /**
         * Passes the "referalID" extra of each received broadcast to Utils.SaveReferalPreference
         * under the key "referalID"; when the extra is absent, getStringExtra yields null and null
         * is passed on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String referrer = intent.getStringExtra("referalID");
            Utils.SaveReferalPreference(context,"referalID",referrer);
            Log.d("referrerreferrer","sd "+referrer);
        }
    }

    //--------------------------------------------Back pressed Exit Activity--------------------------------------------------//
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Both flags are set by the first back press on the Product screen and reset by a Handler 2
     * seconds later; a second press while exit is true closes the app.
     */
    private Boolean exit = false;

    /**
     * Routes back presses by the tag of the fragment in the container rather than by popping the
     * fragment back stack, except for untagged fragments.
     */
    @Override
    public void onBackPressed() {
        // Codes used below: 0 Product, 1 Dashboard, 2 Login, 3 LostPassword, 4 PinGeneration, 5
        // PinTransfer, and -1 stays on the current screen.
        int backTarget = 0;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing an open drawer does not end the method, so the same press also navigates.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameContainerdashboard);

        String fragmentTag = "";
        // With an empty container currentFragment is null and getTag throws; the catch leaves the
        // tag as "", which hits the default case, so the press does nothing.
        try {
            fragmentTag = currentFragment.getTag();
        } catch (Exception ex) {
        }

        // Every tagged fragment, including one with an unknown tag, is handled here and never
        // reaches super.onBackPressed. For example Profile is tagged "dashboard", so back opens
        // Dashboard (tagged "home"), and back again opens Product.
        if (fragmentTag != null) {
            switch (fragmentTag) {
                case "forgot_password":
                    backTarget = 3;
                    break;
                case "pin_transfer":
                    backTarget = 5;
                    break;
                case "pin_generation":
                    backTarget = 4;
                    break;
                case "login":
                    backTarget = 2;
                    break;
                case "dashboard":
                    backTarget = 1;
                    break;
                case "home":
                    backTarget = 0;
                    break;
                default:
                    backTarget = -1;
                    break;
            }

            // Tagged fragments go back to their parent screen; unknown tags do nothing
            switch (backTarget) {
                // Each case builds a new fragment and pushes it with addToBackStack, so the back
                // stack keeps growing as the user goes back through screens.
                case 0:
                    // Product goes in untagged, so the next back press on it reaches the
                    // press-twice exit branch below.
                    currentFragment = new Product();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case 1:
                    currentFragment = new Dashboard();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment, "home");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case 2:
                    currentFragment = new Login();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment, "home");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;
                case 3:
                    currentFragment = new LostPassword();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // LostPassword gets the tag "login", so a back press from it goes to Login,
                    // which is tagged "home" and in turn leads to Product.
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment, "login");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;
                case 4:
                    currentFragment = new PinGeneration();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // PinGeneration and PinTransfer are re-added with the "dashboard" tag, so the
                    // next back press from them goes to Dashboard.
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment, "dashboard");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;
                case 5:
                    currentFragment = new PinTransfer();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainerdashboard, currentFragment, "dashboard");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    break;

                default:
                    break;
            }
        } else if (currentFragment instanceof Product) {
            // A second press within the 2-second window calls finish and then finishAffinity,
            // which also closes activities below this one in the task that share its affinity.
            if (exit) {
                finish();
                finishAffinity();
            } else if (!doubleBackToExitPressedOnce) {
                // The first press arms both flags, warns the user and schedules a reset after 2 *
                // 1000 = 2000 milliseconds on the main thread.
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit.",
                        Toast.LENGTH_SHORT).show();
                exit = true;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                        exit = false;
                    }
                }, 2 * 1000);

            } else {
                super.onBackPressed();
            }
        } else {
            // The default behaviour pops the fragment back stack, or finishes the activity when
            // the stack is empty.
            super.onBackPressed();
        }
    }

    //--------------------------------------------- Nav and Actionbar menu methods -----------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu must be stored before configNavigationView runs, because that method reads the
        // login and logout items from it.
        this.menu = menu;
        // Sets item visibility from the current login state each time the options menu is created.
        configNavigationView();
        return true;
    }

    /**
     * Login and BusinessOpportunity get the "home" tag, so back from them leads to Product; logout
     * only opens the confirmation dialog here. super is called for every item and its result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        switch (id) {
            case R.id.action_login:
                fragment = new Login();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.action_logout:
                logout();
                break;
            case R.id.action_business_opportunity:

                fragment = new BusinessOpportunity();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the chosen screen in the container, then closes the drawer. nav_home adds Product
     * untagged; Dashboard and Policies are tagged "home", so back leads to Product; the others are
     * tagged "dashboard", so back leads to Dashboard. Returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment fragment;
        Bundle bundle;
        FragmentTransaction fragmentTransaction;
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new Product();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_dashboard:
                fragment = new Dashboard();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.nav_profile:
                fragment = new Profile();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_Register:
                fragment = new Registration();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_WithdrawIncome:
                fragment = new WithdrawIncome();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_WithdrawFund:
                fragment = new WithdrawFund();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_AddFund:
                fragment = new AddFund();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.nav_generate_pin:
                fragment = new PinGeneration();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // The used and unused pin items share PinList; the "view" argument, UsedPins or
            // UnusedPins, tells it which list to show.
            case R.id.nav_used_pin:
                fragment = new PinList();
                bundle = new Bundle();
                bundle.putString("view","UsedPins");
                fragment.setArguments(bundle);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_unused_pin:
                fragment = new PinList();
                bundle = new Bundle();
                bundle.putString("view","UnusedPins");
                fragment.setArguments(bundle);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_transfer_pin:
                fragment = new PinTransfer();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_withdraw_income_history:
                fragment = new WithdrawIncomeHistory();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_withdraw_fund_history:
                fragment = new WithdrawFundHistory();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_add_fund_history:
                fragment = new AddFundHistory();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.nav_downline:
                fragment = new Downline();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_payout_history:
                fragment = new PayoutHistory();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.nav_ChangePwd:
                fragment = new ChangePwd();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;


            case R.id.nav_policies:
                fragment = new Policies();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "home");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

            // Logout only opens the confirmation dialog; the drawer below still closes at once.
            case R.id.nav_logout:
                logout();
                break;
        }

        // Runs for every item, including ids that match no case.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //-----------------------------------------------Navigation View methods----------------------------------//

    public void logout() {
        // Asks for confirmation; only the positive button changes any state, and the negative one
        // just dismisses.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ProgressDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Are you sure to Logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Preferences are cleared before configNavigationView runs, so the menus
                        // and header are rebuilt from the cleared values; then Product is pushed
                        // untagged as the new screen.
                        Utils.clearPreferences(getApplicationContext());
                        configNavigationView();
                        Fragment fragment = new Product();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frameContainerdashboard, fragment);
                        fragmentTransaction.addToBackStack(null);

                        fragmentTransaction.commit();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Rebuilds menu visibility and the drawer header from the "id" preference. When it is
     * non-empty, reads name and userID, shows the member items and sets the drawer icon; when it
     * is empty, shows the app name and a blank id and hides them. nav_home and nav_policies are
     * not touched, so they keep the visibility the menu resource gives them in both states.
     */
    public void configNavigationView() {
        String id = Utils.GetPreference(getApplicationContext(), "id", "");
        String name;
        String userID;

        // The header text views are looked up in header 0 of the NavigationView, not in the
        // activity layout.
        View header = navigationView.getHeaderView(0);
        TextView txt_username = header.findViewById(R.id.login_username);
        TextView txt_userID = header.findViewById(R.id.txt_userID);

        // menu should be considered as top level menu
        MenuItem menu_login = menu.findItem(R.id.action_login);
        MenuItem menu_logout = menu.findItem(R.id.action_logout);
        // sub menu items
        Menu navmenu = navigationView.getMenu();
        MenuItem nav_dashboard = navmenu.findItem(R.id.nav_dashboard);
        MenuItem nav_profile = navmenu.findItem(R.id.nav_profile);
        MenuItem nav_Register = navmenu.findItem(R.id.nav_Register);
        MenuItem nav_WithdrawIncome = navmenu.findItem(R.id.nav_WithdrawIncome);
        MenuItem nav_WithdrawFund = navmenu.findItem(R.id.nav_WithdrawFund);
        MenuItem nav_AddFund = navmenu.findItem(R.id.nav_AddFund);
        MenuItem nav_generate_pin = navmenu.findItem(R.id.nav_generate_pin);
        MenuItem nav_used_pin = navmenu.findItem(R.id.nav_used_pin);
        MenuItem nav_unused_pin = navmenu.findItem(R.id.nav_unused_pin);
        MenuItem nav_transfer_pin = navmenu.findItem(R.id.nav_transfer_pin);
        MenuItem nav_withdraw_income_history = navmenu.findItem(R.id.nav_withdraw_income_history);
        MenuItem nav_withdraw_fund_history = navmenu.findItem(R.id.nav_withdraw_fund_history);
        MenuItem nav_add_fund_history = navmenu.findItem(R.id.nav_add_fund_history);
        MenuItem nav_downline = navmenu.findItem(R.id.nav_downline);
        MenuItem nav_payout_history = navmenu.findItem(R.id.nav_payout_history);
        MenuItem nav_ChangePwd = navmenu.findItem(R.id.nav_ChangePwd);
        MenuItem nav_logout = navmenu.findItem(R.id.nav_logout);

        // When logged in, the login action is hidden while the logout action and all 17 drawer
        // items listed above are shown.
        if (!id.equals("")) {
            name = Utils.GetPreference(getApplicationContext(), "name", "");
            userID = Utils.GetPreference(getApplicationContext(), "userID", "");
            menu_login.setVisible(false);
            menu_logout.setVisible(true);
            nav_dashboard.setVisible(true);
            nav_profile.setVisible(true);
            nav_Register.setVisible(true);
            nav_WithdrawIncome.setVisible(true);
            nav_WithdrawFund.setVisible(true);
            nav_AddFund.setVisible(true);
            nav_generate_pin.setVisible(true);
            nav_used_pin.setVisible(true);
            nav_unused_pin.setVisible(true);
            nav_transfer_pin.setVisible(true);
            nav_withdraw_income_history.setVisible(true);
            nav_withdraw_fund_history.setVisible(true);
            nav_add_fund_history.setVisible(true);
            nav_downline.setVisible(true);
            nav_payout_history.setVisible(true);
            nav_ChangePwd.setVisible(true);

            nav_logout.setVisible(true);

            // Logged-in users get the drawer icon and its click listener.
            showDrawerIcon();

        } else {
            // When logged out, the header shows the app name with an empty user id line, and the
            // login action is the only account action left visible.
            name = getString(R.string.app_name);
            userID = "";
            //---------------action bar
            menu_login.setVisible(true);
            menu_logout.setVisible(false);

            //--------------navigation column
            nav_dashboard.setVisible(false);
            nav_profile.setVisible(false);
            nav_Register.setVisible(false);
            nav_WithdrawIncome.setVisible(false);
            nav_WithdrawFund.setVisible(false);
            nav_AddFund.setVisible(false);
            nav_generate_pin.setVisible(false);
            nav_used_pin.setVisible(false);
            nav_unused_pin.setVisible(false);
            nav_transfer_pin.setVisible(false);
            nav_withdraw_income_history.setVisible(false);
            nav_withdraw_fund_history.setVisible(false);
            nav_add_fund_history.setVisible(false);
            nav_downline.setVisible(false);
            nav_payout_history.setVisible(false);
            nav_ChangePwd.setVisible(false);
            nav_logout.setVisible(false);

            // Removes the navigation icon, so logged-out users open the drawer only by swiping.
            hideDrawerIcon();
        }
        // The header text is set in both branches, so it always reflects the state just read.
        txt_username.setText(name);
        txt_userID.setText(userID);

    }
}
