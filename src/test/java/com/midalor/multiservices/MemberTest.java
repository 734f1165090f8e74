/*
 * Robolectric tests of the member features: login, lost password by OTP and SMS, dashboard figures
 * and sharing, profile, registration, change password, logout, back navigation and the
 * ValidationUtils rules. Tests seed the backend with post() and query it with ask(), so a check
 * covers both the screen and the stored record. Several tests call cutOff("http") before a form is
 * sent, so the request only succeeds if it goes over https. login(), confirm(), choose() and
 * receiveSms() come from AppHost and are used as the ordered steps a member would take.
 */
package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.fragment.ChangePwd;
import com.midalor.multiservices.fragment.Dashboard;
import com.midalor.multiservices.fragment.LevelAchieved;
import com.midalor.multiservices.fragment.Login;
import com.midalor.multiservices.fragment.LostPassword;
import com.midalor.multiservices.fragment.OTP;
import com.midalor.multiservices.fragment.PinGeneration;
import com.midalor.multiservices.fragment.PinGenerationList;
import com.midalor.multiservices.fragment.PinTransfer;
import com.midalor.multiservices.fragment.PinTransferList;
import com.midalor.multiservices.fragment.Product;
import com.midalor.multiservices.fragment.Profile;
import com.midalor.multiservices.fragment.Registration;
import com.midalor.multiservices.validation.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends AppHost {

    @Test
    public void loginShowsDashboardAndMemberDrawerAndRefusesAWrongPassword() throws Exception {
        launch();
        cutOff("http"); // the password goes over https only
        menu(R.id.action_login);
        type(R.id.txt_username, SEED_USER);
        type(R.id.txt_password, "wrong");
        click(R.id.login_btn);
        // The server's refusal arrives asynchronously, so the toast is polled; the screen must
        // still be Login afterwards.
        waitFor("the server's message", () -> "Invalid user ID or password".equals(toast()));
        assertTrue(screen() instanceof Login);

        login();
        // Logged in, the drawer gains dashboard, register and logout items.
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_dashboard).isVisible());
        assertTrue(drawer.findItem(R.id.nav_Register).isVisible());
        assertTrue(drawer.findItem(R.id.nav_logout).isVisible());
        // The toolbar swaps login for logout.
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(options.findItem(R.id.action_login).isVisible());
        assertTrue(options.findItem(R.id.action_logout).isVisible());
        assertEquals("Company Account", header(R.id.login_username));
        assertEquals(SEED_USER, header(R.id.txt_userID));
    }

    @Test
    public void lostPasswordByOtpFromSmsSetsANewPasswordWithoutTheOldOne() {
        launch();
        menu(R.id.action_login);
        click(R.id.login_lostPwd);
        waitForScreen(LostPassword.class);
        type(R.id.et_username, SEED_USER);
        click(R.id.btn_submit);
        waitForScreen(OTP.class);
        // A wrong OTP sends the member back to LostPassword with a toast, so the request is
        // started again below.
        type(R.id.et_otp, "000000");
        click(R.id.btn_submit);
        waitForScreen(LostPassword.class);
        assertEquals("Invalid OTP", toast());

        type(R.id.et_username, SEED_USER);
        click(R.id.btn_submit);
        waitForScreen(OTP.class);
        click(R.id.txt_resend_otp);
        waitFor("the OTP sent again", () -> "OTP sent again to your registered mobile number".equals(toast()));
        // The text the backend last sent to the member is kept to be delivered later as an
        // incoming SMS.
        String sms = backend.lastSms(SEED_USER);
        // An unrelated SMS must neither fill the OTP field nor leave the OTP screen.
        receiveSms("Your parcel is on its way");
        assertTrue(screen() instanceof OTP);
        assertEquals("", text(view(R.id.et_otp)));
        // Receiving the real SMS fills the OTP by itself and moves on to ChangePwd with no click.
        receiveSms(sms);
        waitForScreen(ChangePwd.class);
        // In this path the old password field is hidden, since the member has proven identity by
        // OTP.
        assertEquals(View.GONE, view(R.id.txt_oldpass).getVisibility());
        type(R.id.et_newpass, "fresh123");
        type(R.id.et_confmpass, "fresh123");
        click(R.id.btn_submit);
        waitForScreen(Product.class);
        assertEquals("Password changed", toast());

        menu(R.id.action_logout);
        confirm();
        // Logging in with the new password after logout shows the change was stored.
        login(SEED_USER, "fresh123");
    }

    @Test
    public void dashboardShowsFiguresStatusSharesAndLevelCard() throws Exception {
        // Seeds one 1000 pin, then two members under the seed member: one paid with pin 1, one
        // paid COD.
        post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "1000");
        post("handler/register.php", "sponsorUname", SEED_USER, "product", "1", "product_color", "1", "product_size", "1",
                "name", "Ravi Jadhav", "mobile", "9000000002", "password", "ravi123", "location", "Satara",
                "pay_method", "Pay Using Pin", "pinID", "1");
        post("handler/register.php", "sponsorUname", SEED_USER, "product", "1", "product_color", "1", "product_size", "1",
                "name", "Asha Patil", "mobile", "9000000003", "password", "asha123", "location", "Satara", "pay_method", "COD");
        // The dashboard's figure requests must use https, as plain http is blocked from here on.
        cutOff("http"); // the figures come over https only
        login();
        waitFor("the figures", () -> !text(view(R.id.txt_maxlevel)).isEmpty());
        assertEquals("\u20B9 30 /-", text(view(R.id.txt_income_wallet)));
        // The funds wallet (9000) is 1000 below total funds (10000), the same amount as total pin.
        assertEquals("\u20B9 9000 /-", text(view(R.id.txt_funds_wallet)));
        assertEquals("\u20B9 300 /-", text(view(R.id.txt_total_business)));
        assertEquals("\u20B9 30 /-", text(view(R.id.txt_total_direct)));
        assertEquals("\u20B9 30 /-", text(view(R.id.txt_total_income)));
        assertEquals("\u20B9 10000 /-", text(view(R.id.txt_total_funds)));
        assertEquals("\u20B9 1000 /-", text(view(R.id.txt_total_pin)));
        assertEquals("\u20B9 0 /-", text(view(R.id.txt_total_withdraw)));
        assertEquals("1", text(view(R.id.txt_maxlevel)));
        assertEquals(View.GONE, view(R.id.status_msg).getVisibility());

        click(R.id.img_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the link and sponsor ID of the seed member, MS1001.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("playstore.php?id=MS1001 Sponsor ID : MS1001"));
        // With this set, starting an activity nothing can handle fails, which makes the chat share
        // take its not-installed toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.whatsapp_share);
        assertEquals("Whatsapp have not been installed.", toast());
        // The social share button's content repeats the sponsor ID as description and the link
        // with it as URL.
        ShareLinkContent fb = (ShareLinkContent) ((ShareButton) view(R.id.fb_share_button)).getShareContent();
        assertEquals("Business Opportunity", fb.getContentTitle());
        assertEquals("Sponsor ID : MS1001", fb.getContentDescription());
        assertEquals("http://shop-portal.example/playstore.php?id=MS1001", fb.getContentUrl().toString());
        click(R.id.level_layout);
        waitForScreen(LevelAchieved.class);

        menu(R.id.action_logout);
        confirm();
        // MS1003 is the COD member; unlike the seed member it sees the status message.
        login("MS1003", "asha123");
        waitFor("the figures", () -> !text(view(R.id.txt_maxlevel)).isEmpty());
        assertEquals(View.VISIBLE, view(R.id.status_msg).getVisibility());
    }

    @Test
    public void profileShowsAndUpdatesTheMember() throws Exception {
        login();
        drawer(R.id.nav_profile);
        waitForScreen(Profile.class);
        // The form fills asynchronously, so the test waits until the user ID field holds the seed
        // user.
        waitFor("the member's details", () -> text(view(R.id.et_userID)).equals(SEED_USER));
        assertEquals("Company Account", text(view(R.id.et_name)));
        assertEquals("9000000001", text(view(R.id.et_mobile)));
        assertEquals("accounts@shop.example", text(view(R.id.et_email)));
        assertEquals("1 Station Road", text(view(R.id.et_address)));
        type(R.id.et_name, "Midalor Traders");
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
        assertEquals("Profile updated", toast());
        // The stored profile of member id 1 is read back to confirm the new name reached the
        // backend.
        assertEquals("Midalor Traders", new JSONObject(ask("Type", "GetProfileDetails", "id", "1"))
                .getJSONObject("user").getString("name"));
        // The drawer header follows the updated name too.
        assertEquals("Midalor Traders", header(R.id.login_username));
    }

    @Test
    public void registrationAddsAMemberUnderTheMemberPaidByAnUnusedPin() throws Exception {
        login();
        post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "1000");
        // The pid of the first unused pin of member 1 is the one the form must offer.
        String pid = new JSONArray(ask("Type", "GetUnusedPinsUser", "userID", "1")).getJSONObject(0).getString("pid");
        drawer(R.id.nav_Register);
        waitForScreen(Registration.class);
        type(R.id.et_name, "Ravi Jadhav");
        type(R.id.et_address, "4 Market Lane");
        type(R.id.et_city, "Satara");
        type(R.id.et_pincode, "415002");
        type(R.id.et_mobile, "9000000002");
        type(R.id.et_email, "ravi@mail.example");
        type(R.id.et_password, "ravi123");
        type(R.id.et_confmpass, "ravi123");
        choose(R.id.et_location, "Satara");
        choose(R.id.et_pay_method, "Pay Using Pin");
        choose(R.id.et_category, "Clothing");
        choose(R.id.et_product, "Denim Jeans");
        // Choosing the jeans reveals the size row, so a size can be picked before switching
        // product.
        waitFor("its sizes", () -> view(R.id.size_layout).getVisibility() == View.VISIBLE);
        choose(R.id.et_product_size, "30");
        choose(R.id.et_product, "Cotton T-Shirt"); // the jeans' size is no size of the shirt
        // Switching product clears the size and loads the shirt's cashback of 50.
        waitFor("sizes and cashback", () -> text(view(R.id.et_product_size)).isEmpty()
                && text(view(R.id.txt_cashback)).equals("\u20B9 50"));
        assertEquals(View.VISIBLE, view(R.id.color_layout).getVisibility());
        choose(R.id.et_unused_pin, pid);
        click(R.id.btn_submit);
        // Submitting with the cleared size is refused locally, before any request.
        assertEquals("Please Select Product Size", toast());
        choose(R.id.et_product_size, "M");
        click(R.id.et_product_color);
        // Child 1 of the colour grid is the second colour, which the stored order later shows.
        find(dialog().getWindow().getDecorView(), GridLayout.class).getChildAt(1).performClick();
        idle();
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
        assertEquals("Registration successful. Your user ID is MS1002", toast());

        // The backend must record MS1002 as an active direct member of the seed member.
        JSONObject member = new JSONArray(ask("Type", "GetDownline", "userID", SEED_USER)).getJSONObject(0);
        assertEquals("MS1002", member.getString("userID"));
        assertEquals(SEED_USER, member.getString("sponsorID"));
        assertEquals("Active", member.getString("status"));
        // Order id 2 holds the chosen colour and size and a total of 519.
        JSONObject order = new JSONObject(ask("Type", "GetCheckoutDetails", "id", "2"));
        assertEquals("#1976D2", order.getString("pro_color"));
        assertEquals("M", order.getString("pro_size"));
        assertEquals("519", order.getString("total"));
        // The pin chosen in the form must now appear in the seed member's used pins.
        assertEquals(pid, new JSONArray(ask("Type", "GetPinList", "id", "1", "view", "UsedPins"))
                .getJSONObject(0).getString("pid"));
    }

    @Test
    public void registrationGoesThroughWhenTheCashbackRequestFails() {
        // Failing only the cashback request checks that registration does not depend on it.
        backend.fail("GetCashBackPrice");
        login();
        registerMember(generatePin("2000"));
        assertEquals("Registration successful. Your user ID is MS1002", toast());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndMatchingNewOnes() throws Exception {
        login();
        cutOff("http"); // the passwords go over https only
        drawer(R.id.nav_ChangePwd);
        waitForScreen(ChangePwd.class);
        assertEquals(View.VISIBLE, view(R.id.txt_oldpass).getVisibility());
        // An empty submit puts the required error on the old password field.
        click(R.id.btn_submit);
        assertEquals("Old Password is required", String.valueOf(((EditText) view(R.id.et_oldpass)).getError()));
        type(R.id.et_oldpass, "wrong");
        type(R.id.et_newpass, "fresh123");
        type(R.id.et_confmpass, "fresh124");
        click(R.id.btn_submit);
        // Mismatched new passwords are caught locally on the confirmation field.
        assertEquals("Password not matching", String.valueOf(((EditText) view(R.id.et_confmpass)).getError()));
        type(R.id.et_confmpass, "fresh123");
        click(R.id.btn_submit);
        // A wrong old password passes local checks and is refused by the server, leaving the
        // member on ChangePwd.
        waitFor("the refusal", () -> "Old password is wrong".equals(toast()));
        assertTrue(screen() instanceof ChangePwd);

        type(R.id.et_oldpass, SEED_PASSWORD);
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
        assertEquals("Password changed", toast());
        // A direct login request with the new password confirms the backend stored it.
        assertEquals("success", new JSONObject(post("handler/userlogin.php", "user_name", SEED_USER, "password", "fresh123"))
                .getString("result"));
    }

    @Test
    public void logoutFromMenuAndDrawerClearsTheMemberAndShowsHome() {
        login();
        menu(R.id.action_logout);
        // Logout always asks for confirmation; confirm() accepts it.
        assertEquals("Are you sure to Logout?", shadowOf((AlertDialog) dialog()).getMessage());
        confirm();
        waitForScreen(Product.class);
        // The stored member id is cleared, the drawer hides member items and the header falls back
        // to the app name with an empty user ID.
        assertEquals("", Utils.GetPreference(activity, "id", ""));
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_dashboard).isVisible());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_login).isVisible());
        assertEquals("Multiservices", header(R.id.login_username));
        assertEquals("", header(R.id.txt_userID));

        login();
        // The drawer's logout goes through the same confirmation and clears the stored userID as
        // well.
        drawer(R.id.nav_logout);
        confirm();
        waitForScreen(Product.class);
        assertEquals("", Utils.GetPreference(activity, "userID", ""));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_login).isVisible());
    }

    @Test
    public void backFollowsTheScreenTagsAndTwiceOnHomeExits() {
        launch();
        menu(R.id.action_login);
        click(R.id.login_lostPwd);
        waitForScreen(LostPassword.class);
        // Back from LostPassword returns to Login, and back from OTP returns to LostPassword.
        back();
        waitForScreen(Login.class);
        click(R.id.login_lostPwd);
        type(R.id.et_username, SEED_USER);
        click(R.id.btn_submit);
        waitForScreen(OTP.class);
        back();
        waitForScreen(LostPassword.class);

        login();
        drawer(R.id.nav_profile);
        waitForScreen(Profile.class);
        // Back from a member screen returns to Dashboard; from a list screen it returns to the
        // screen that opened it.
        back();
        waitForScreen(Dashboard.class);
        drawer(R.id.nav_generate_pin);
        click(R.id.showlist);
        waitForScreen(PinGenerationList.class);
        back();
        waitForScreen(PinGeneration.class);
        drawer(R.id.nav_transfer_pin);
        click(R.id.showlist);
        waitForScreen(PinTransferList.class);
        back();
        waitForScreen(PinTransfer.class);
        back();
        waitForScreen(Dashboard.class);
        back();
        waitForScreen(Product.class);

        // On home the first back only warns; the activity must still be running.
        back();
        assertEquals("Please click BACK again to exit.", toast());
        assertFalse(activity.isFinishing());
        // A second back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void validationRulesForEmptyMobileAndEmail() {
        ValidationUtils rules = new ValidationUtils(RuntimeEnvironment.getApplication());
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // An empty field fails isFilled and gets the field's label plus is required.
        assertFalse(rules.isFilled(field, "Name"));
        assertEquals("Name is required", String.valueOf(field.getError()));
        field.setText("Ravi");
        assertTrue(rules.isFilled(field, "Name"));

        // Letters, 5 digits and 11 digits are each rejected; only exactly 10 digits pass below.
        for (String wrong : new String[] {"abcdefghij", "98765", "98765432101"}) {
            field.setText(wrong);
            // The error is cleared on each pass so the assertion reads the message set by this
            // call.
            field.setError(null);
            assertFalse(wrong, rules.isValidMobile(field));
            assertEquals("Please enter a valid 10 digit mobile number", String.valueOf(field.getError()));
        }
        field.setText("9876543210");
        assertTrue(rules.isValidMobile(field));

        // An address without a dot after @ is rejected.
        field.setText("ravi@mail");
        assertFalse(rules.isValidEmail(field));
        assertEquals("Please enter a valid email address", String.valueOf(field.getError()));
        field.setText("ravi@mail.example");
        assertTrue(rules.isValidEmail(field));
    }
}
