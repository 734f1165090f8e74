/*
 * Drives the shop's Cart flow end to end against the backend reached through AppHost's proxies. A
 * product is opened from the home grid, a deep link or a referral, and then the form is filled and
 * submitted. Each test checks both what the app shows (screens, toasts, field errors) and what the
 * backend stored, read back with ask(). The pay method decides where submit leads: a pin registers
 * and logs in the buyer, online payment opens Checkout and then the gateway post, and COD returns
 * to the product grid. A location is picked before the pay method because it sets the courier
 * charge and the methods offered.
 */
package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.fragment.Cart;
import com.midalor.multiservices.fragment.Checkout;
import com.midalor.multiservices.fragment.Dashboard;
import com.midalor.multiservices.fragment.PaymentInit;
import com.midalor.multiservices.fragment.Product;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class BuyTest extends AppHost {

    @Test
    public void buyWithAPinRegistersTheVisitorAndLogsTheNewMemberIn() throws Exception {
        // Gives the seed member a pin of 1000 so the buyer has one to pay with. Its pid is the
        // first of member 1's unused pins.
        post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "1000");
        String pin = new JSONArray(ask("Type", "GetPinList", "id", "1", "view", "UnusedPins")).getJSONObject(0).getString("pid");
        // A saved referral ID is what Cart fills in as the sponsor, without a verify tap.
        Utils.SaveReferalPreference(RuntimeEnvironment.getApplication(), "referalID", SEED_USER);
        launch();
        openProduct(1); // Cotton T-Shirt, 499; courier 60 for other places
        click(R.id.txt_buy);
        waitForScreen(Cart.class);
        waitFor("the referral sponsor", () -> text(view(R.id.et_sponsor_name)).equals("Company Account"));
        assertEquals(SEED_USER, text(view(R.id.et_sponsorID)));

        click(R.id.et_location);
        pick("Other");
        click(R.id.et_pay_method);
        pick("Pay Using Pin");
        type(R.id.et_unused_pin, pin);
        click(R.id.et_product_color);
        // The colour picker holds its swatches in a GridLayout, and child 1 is the second swatch.
        // Its colour is checked on the field and later in the stored order.
        find(dialog().getWindow().getDecorView(), GridLayout.class).getChildAt(1).performClick(); // the second colour
        idle();
        // This is the swatch's ARGB value. The order stores the same colour as #1976D2, without
        // the alpha byte.
        assertEquals(0xFF1976D2, ((ColorDrawable) view(R.id.et_product_color).getBackground()).getColor());
        click(R.id.et_product_size);
        pick("M");
        fillBuyer("Asha Patil");
        click(R.id.btn_submit);

        waitForScreen(Dashboard.class);
        // The buyer becomes the second member, MS1002, and the app saves that ID as the logged-in
        // user.
        assertEquals("Registration successful. Your user ID is MS1002", toast());
        assertEquals("MS1002", Utils.GetPreference(activity, "userID", ""));
        // The pin moves from member 1's unused list to the used one.
        assertTrue(ask("Type", "GetPinList", "id", "1", "view", "UsedPins").contains(pin));
        JSONObject order = new JSONObject(ask("Type", "GetCheckoutDetails", "id", "2"));
        assertEquals("Asha Patil", order.getString("name"));
        assertEquals("Cotton T-Shirt", order.getString("pro_title"));
        assertEquals("#1976D2", order.getString("pro_color"));
        assertEquals("M", order.getString("pro_size"));
        // The total is 499 for the shirt plus 60 courier for Other, which makes 559.
        assertEquals("559", order.getString("total"));
        // Paying by pin activates the new member at once, unlike the Inactive status after an
        // online-payment order in the next test.
        assertEquals("Active", new JSONObject(ask("Type", "GetDashboardData", "id", "2")).getString("status"));
    }

    /**
     * PostingWebView replaces Robolectric's WebView shadow for this test only, so the gateway post
     * can be read back.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void checkoutShowsTheHeldOrderAndPayPostsItToTheCardGateway() throws Exception {
        launch(productLink(9)); // LED Bulb Pack of 4, 399; courier 50 for other places
        waitForScreen(Cart.class);
        type(R.id.et_sponsorID, SEED_USER);
        click(R.id.btn_verify);
        // Verifying the sponsor is asynchronous, so the test waits until the name arrives before
        // going on.
        waitFor("the sponsor's name", () -> text(view(R.id.et_sponsor_name)).equals("Company Account"));
        click(R.id.et_location);
        pick("Other");
        click(R.id.et_pay_method);
        pick("Online Payment");
        fillBuyer("Ravi Jadhav");
        click(R.id.btn_submit);

        waitForScreen(Checkout.class);
        // The total is 399 plus 50 courier. Waiting on it also covers the time Checkout takes to
        // load the held order.
        waitFor("the order", () -> text(view(R.id.txt_total)).equals("449"));
        assertEquals("Ravi Jadhav", text(view(R.id.txt_name)));
        assertEquals("LED Bulb Pack of 4", text(view(R.id.txt_product_title)));
        assertEquals("Other", text(view(R.id.txt_location)));
        assertEquals("50", text(view(R.id.txt_courier_chg)));
        // The order is held but not paid, so member 2 stays Inactive until the gateway answers.
        assertEquals("Inactive", new JSONObject(ask("Type", "GetDashboardData", "id", "2")).getString("status"));

        click(R.id.btn_pay);
        waitForScreen(PaymentInit.class);
        WebView gateway = view(R.id.webView);
        PostingWebView posted = Shadow.extract(gateway);
        // Gets the URL and body that Pay handed to postUrl, with nothing actually sent.
        assertEquals("https://test.ccavenue.com/transaction/initTrans", posted.url);
        String handler = Uri.encode("https://portal.example/admin/ccavResponseHandler.php");
        // The body carries only the order id and the handler URL, encoded once, given as both the
        // return and the cancel target.
        assertEquals("order_id=2&redirect_url=" + handler + "&cancel_url=" + handler,
                new String(posted.data, StandardCharsets.UTF_8));
    }

    @Test
    public void productDeepLinkOpensCartForThatProduct() {
        launch(productLink(3));
        waitForScreen(Cart.class);
        waitFor("the product", () -> text(view(R.id.txt_product_title)).equals("Kurta"));
        // No location has been picked yet, so there is no courier charge and subtotal and total
        // match.
        assertEquals("899", text(view(R.id.et_subtotal)));
        assertEquals("899", text(view(R.id.et_total)));

        // A product link without id=, and a bare host, both fall back to the home product grid.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/product/3"))); // no id=
        waitForScreen(Product.class);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example"))); // no path
        waitForScreen(Product.class);
    }

    @Test
    public void referralBroadcastSavesTheSponsorThatCartFillsIn() {
        launch();
        // A VIEW broadcast carrying referalID is enough for the app to save the sponsor, and the
        // next Cart fills it in.
        activity.sendBroadcast(new Intent(Intent.ACTION_VIEW).putExtra("referalID", SEED_USER));
        idle();
        openProduct(2);
        click(R.id.txt_buy);
        waitForScreen(Cart.class);
        waitFor("the referral sponsor", () -> text(view(R.id.et_sponsor_name)).equals("Company Account"));
        assertEquals(SEED_USER, text(view(R.id.et_sponsorID)));
    }

    @Test
    public void cartCourierTotalAndPaymentMethodsFollowTheLocation() throws Exception {
        // The cashback request fails on the backend, and the order must still complete.
        backend.fail("GetCashBackPrice"); // no cashback reply: the order still goes through
        Utils.SaveReferalPreference(RuntimeEnvironment.getApplication(), "referalID", SEED_USER);
        launch(productLink(9)); // 399; courier 20 in Satara, 50 elsewhere
        waitForScreen(Cart.class);
        waitFor("the product", () -> text(view(R.id.et_subtotal)).equals("399"));
        click(R.id.et_pay_method);
        // Tapping the pay method before a location sets this error on the location field.
        assertEquals("Please select a location first", ((EditText) view(R.id.et_location)).getError().toString());

        click(R.id.et_location);
        pick("Other");
        assertEquals("50", text(view(R.id.et_courier_charges)));
        // The form shows the total as a decimal, so 399 + 50 reads 449.0.
        assertEquals("449.0", text(view(R.id.et_total)));
        click(R.id.et_pay_method);
        // For Other only two methods are offered. Satara adds COD below.
        assertEquals("[Pay Using Pin, Online Payment]", rows());
        pick("Online Payment");

        click(R.id.et_location);
        pick("Satara");
        assertEquals("20", text(view(R.id.et_courier_charges)));
        assertEquals("419.0", text(view(R.id.et_total)));
        // Changing the location clears the chosen pay method, because the methods offered differ
        // by location.
        assertEquals("", text(view(R.id.et_pay_method))); // picked again for the new location
        click(R.id.et_pay_method);
        assertEquals("[COD, Pay Using Pin, Online Payment]", rows());
        pick("COD");
        fillBuyer("Meera Shinde");
        click(R.id.btn_submit);

        // A COD order does not log the buyer in. The app returns to the product grid, and the
        // toast quotes the total and the new ID.
        waitForScreen(Product.class); // COD goes back
        assertEquals("Order placed: pay \u20B9 419 on delivery. Your user ID is MS1002", toast());
        JSONObject order = new JSONObject(ask("Type", "GetCheckoutDetails", "id", "2"));
        assertEquals("Satara", order.getString("location"));
        // The stored total is the whole number 419, not the 419.0 the form showed.
        assertEquals("419", order.getString("total"));
    }

    @Test
    public void cartSubmitRefusesAnEmptyFieldDifferentPasswordsAndAnUnknownSponsor() throws Exception {
        launch(productLink(9));
        waitForScreen(Cart.class);
        waitFor("the product", () -> text(view(R.id.et_subtotal)).equals("399"));
        click(R.id.et_location);
        pick("Other");
        click(R.id.et_pay_method);
        pick("Online Payment");
        // The name is left empty, and the sponsor ID below is never verified.
        fillBuyer("");
        type(R.id.et_sponsorID, "MS9999");
        click(R.id.btn_submit);
        // The name is checked before the sponsor, so only the name error appears here.
        assertEquals("Name is required", ((EditText) view(R.id.et_name)).getError().toString());

        type(R.id.et_name, "Sunil More");
        click(R.id.btn_verify);
        waitFor("the sponsor check", () -> "Sponsor not found, Please enter correct Sponsor ID".equals(toast()));
        assertEquals("", text(view(R.id.et_sponsor_name)));
        int toasts = ShadowToast.shownToastCount();
        click(R.id.btn_submit);
        // Each submit with a sponsor that failed verification shows the refusal toast again, so
        // the count grows by exactly one.
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the same refusal again
        assertEquals("Sponsor not found, Please enter correct Sponsor ID", toast());

        type(R.id.et_sponsorID, SEED_USER);
        click(R.id.btn_verify);
        waitFor("the sponsor's name", () -> text(view(R.id.et_sponsor_name)).equals("Company Account"));
        type(R.id.et_confmpass, "secret2");
        click(R.id.btn_submit);
        // A password mismatch is flagged on the confirm field, not on the password field.
        assertEquals("Password not matching", ((EditText) view(R.id.et_confmpass)).getError().toString());
        // Lets any late work run before checking that the screen did not change.
        idle();
        assertTrue(screen() instanceof Cart);
        // The seed member's downline is still empty, which shows that none of the refused submits
        // registered anyone.
        assertEquals("[]", ask("Type", "GetDownline", "userID", SEED_USER)); // no one registered
    }

    private static Intent productLink(int id) {
        // This is the deep-link form Cart reads: the product id after id= in the path.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/product/id=" + id));
    }

    /** The rows of the latest dialog's list. */
    private static String rows() {
        // Reads the list inside whichever dialog is showing, waiting for one if none is yet.
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
        }
        // The brackets and ", " match a List's toString, so the assertions compare against
        // list-style text.
        return "[" + rows + "]";
    }

    /** The buyer's part of the Cart form. */
    private void fillBuyer(String name) {
        // Every test buyer gets the same address and matching passwords. Only the name varies, so
        // an empty one can be passed to test validation.
        type(R.id.et_name, name);
        type(R.id.et_address, "12 Station Road");
        type(R.id.et_city, "Karad");
        type(R.id.et_pincode, "415110");
        type(R.id.et_state, "Maharashtra");
        type(R.id.et_country, "India");
        type(R.id.et_mobile, "9822012345");
        type(R.id.et_email, "buyer@mail.example");
        type(R.id.et_password, "secret1");
        type(R.id.et_confmpass, "secret1");
    }

    /** Robolectric's WebView keeps what it loads but not what it posts: this one keeps the post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until a post happens. The field is package-private so the test can read it
         * after Shadow.extract.
         */
        String url;
        byte[] data;

        /**
         * Overrides only postUrl: it records the last URL and body and posts nothing.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }
}
