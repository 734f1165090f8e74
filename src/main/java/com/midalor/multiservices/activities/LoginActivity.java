/*
 * Hosts the login screens in one fragment container and watches network state. onCreate checks
 * connectivity once and shows the Login fragment. Later changes reach onNetworkConnectionChanged
 * through the listener registered in onResume. Both routes end in showConnectionState, which keeps
 * at most one offline dialog in offlineDialog. onBackPressed picks its action from the tag or
 * class of the fragment now in the container, and for an untagged Login it needs two presses
 * within 2000 ms to close the app.
 */
package com.midalor.multiservices.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.ConnectivityReceiver;
import com.midalor.multiservices.fragment.Login;
import com.midalor.multiservices.fragment.LostPassword;

public class LoginActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Set together with doubleBackToExitPressedOnce on the first back press over Login and cleared
     * by the delayed reset; while it is true, the next back press closes the app.
     */
    private Boolean exit = false;
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * The offline dialog now on screen, if any; kept so it can be dismissed when the connection
     * returns or before a new one replaces it.
     */
    private AlertDialog offlineDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs before the Login fragment is added, so when offline the dialog appears over the
        // login screen from the start.
        checkConnection();
        Fragment fr = new Login();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainerlogin, fr);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showConnectionState(isConnected);
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        Log.d("connection","Con"+isConnected);
        showConnectionState(isConnected);
    }

    // Shows a blocking dialog while offline, dismisses it once connected
    private void showConnectionState(boolean isConnected) {
        if (isConnected) {
            if (offlineDialog != null) {
                offlineDialog.dismiss();
            }
        } else {
            String message = "Sorry! Not connected to internet";

            // The back key on the dialog calls finishAffinity; requiring ACTION_UP and a
            // non-canceled event makes one press act once rather than on both key down and key up.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled())) {
                        finishAffinity();
                        return true;
                    }
                    return false;
                }
            });
            // Touches outside do not close the dialog; it goes away only through its two buttons,
            // the back key handler above, or a dismiss on reconnect.
            builder.setCancelable(false);
            builder.setTitle("Alert.....");
            builder.setIcon(R.drawable.ic_add_alert_black_24dp);
            builder.setPositiveButton(" Go to Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            }).setNegativeButton("Exit from App", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });
            builder.setMessage(getResources().getString(R.string.internet));
            // Repeated offline events replace the old dialog instead of stacking a new one on top
            // of it.
            if (offlineDialog != null) {
                offlineDialog.dismiss();
            }
            offlineDialog = builder.create();
            offlineDialog.show();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameContainerlogin);
        String tag = "";
        // With an empty container currentFragment is null and getTag throws; the catch leaves tag
        // as the empty string, which matches no case below, so that press does nothing.
        try {
            tag = currentFragment.getTag();
        } catch (Exception e) {

        }
        FragmentTransaction transaction;
        if (tag != null) {

            // Tagged fragments are replaced rather than popped: one tagged login is swapped for a
            // fresh Login, and one tagged forgot_password for a LostPassword that is itself tagged
            // login. The Login added in onCreate has no tag and goes to the else branch.
            switch (tag) {
                case "login":
                    Fragment fragment = new Login();
                     transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameContainerlogin, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                case "forgot_password":
                    Fragment lostPasswordFragment = new LostPassword();
                     transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameContainerlogin, lostPasswordFragment,"login");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;

            }
        } else {
            // An untagged Login is recreated on each press before the exit rule runs: the first
            // press shows the toast and sets both flags, and a second press within 2000 ms finds
            // exit true and closes the app.
            if (currentFragment instanceof Login) {
                Fragment fragment = new Login();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainerlogin, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                if (exit) {
                    finish(); // finish activity
                    finishAffinity();
                } else {
                    if (!doubleBackToExitPressedOnce) {

                        doubleBackToExitPressedOnce = true;

                        Toast.makeText(this, "Please click BACK again to exit.",
                                Toast.LENGTH_SHORT).show();
                        exit = true;
                        // Clears both flags after 2000 ms, so a later single press starts the
                        // count again.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                                exit = false;
                            }
                        }, 2000);

                    } else {
                        super.onBackPressed();
                    }

                }
            } else {
                // Any other untagged fragment gets the default back handling, which pops the back
                // stack.
                super.onBackPressed();
            }
        }

    }




}
