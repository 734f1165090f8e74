/*
 * Robolectric tests that drive the home activity through the helpers inherited from AppHost and
 * check the product grid's paging, the advert sliders, the update and offline dialogs, the
 * category filter, sharing, product detail and the two web pages. Each test that changes the
 * backend (clearSlider, fail, setVersionCode) does so before launch(), so that the requests
 * launch() triggers see the change. Screens are reached by simulated clicks and back presses, and
 * asynchronous results are awaited with waitFor polling a condition. The private helpers at the
 * end locate dialogs, slider pages and loaded URLs through Robolectric shadows.
 * FrameThreadRetriever.asked is the only state kept outside a single test, so it is reset before
 * use.
 */
package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.NetworkDispatcher;
import com.midalor.multiservices.adapters.ProductAdapter;
import com.midalor.multiservices.adapters.ViewPageAdapter;
import com.midalor.multiservices.Util.TouchImageView;
import com.midalor.multiservices.fragment.BusinessOpportunity;
import com.midalor.multiservices.fragment.PayoutHistory;
import com.midalor.multiservices.fragment.Policies;
import com.midalor.multiservices.fragment.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.Arrays;

/**
 * Every test relies on AppHost for launch, waitFor, view, click, the backend object and the
 * activity field; the class adds only the few lookup helpers below.
 */
public class HomeTest extends AppHost {

    @Test
    public void startLoadsTheNextPageWhenTheGridIsScrolledNearItsEnd() {
        launch();
        final RecyclerView grid = productGrid();
        // 21 rows are the slider header plus the 20 products of the first page.
        assertEquals(21, grid.getAdapter().getItemCount());
        // Scrolling far past the end is what makes the grid ask for the next page; no explicit
        // load call exists.
        grid.scrollBy(0, 100_000);
        waitFor("second page", () -> grid.getAdapter().getItemCount() == 26); // header and all 25 products
        // Row 25 is the last of the 26, so a product view type there shows the temporary loading
        // row was replaced by real products.
        assertEquals(ProductAdapter.MAIN_VIEW, grid.getAdapter().getItemViewType(25)); // not the loading row
    }

    @Test
    public void startLoadsTheNextPageOnAScrollAfterAFailedOne() throws Exception {
        launch();
        final RecyclerView grid = productGrid();
        // Both schemes are blocked so the next-page request cannot succeed over either.
        cutOff("http", "https");
        grid.scrollBy(0, 100_000);
        // 22 means the loading row was appended below the 21 existing rows while the request is
        // pending.
        waitFor("the loading row", () -> grid.getAdapter().getItemCount() == 22);
        // Dropping back to 21 shows the failure removes the loading row rather than leaving it
        // stuck.
        waitFor("the failure", () -> grid.getAdapter().getItemCount() == 21);
        reconnect();
        // Scrolling up first and then down again produces a fresh scroll past the threshold,
        // proving a failed load does not block later attempts.
        grid.scrollBy(0, -500);
        grid.scrollBy(0, 100_000);
        waitFor("second page", () -> grid.getAdapter().getItemCount() == 26);
    }

    @Test
    public void startShowsProductsWithoutSliderImagesAndWhenTheSliderFails() {
        backend.clearSlider();
        launch();
        // The only check is that productGrid() returns, i.e. the grid appears even when the slider
        // has no images.
        productGrid();
        // The second launch repeats the check with the slider request failing outright.
        backend.fail("GetAdvertiseSlider");
        launch();
        productGrid();
    }

    @Test
    public void slidersStopOnceTheirScreenIsLeft() {
        launch();
        // The home slider lives inside the header row, which is adapter position 0.
        ViewPager home = productGrid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.advertiseViewPager);
        openProduct(1);
        ViewPager detail = view(R.id.productDetailviewPager);
        click(R.id.txt_policies);
        waitForScreen(Policies.class);
        // Pages are recorded after both screens are hidden, so any change during the idle below
        // would come from a slider still ticking.
        int homePage = home.getCurrentItem(), detailPage = detail.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // a slide every 3 s while shown
        // Unchanged pages on both sliders mean each stopped its auto-advance when its screen was
        // left.
        assertEquals(homePage, home.getCurrentItem());
        assertEquals(detailPage, detail.getCurrentItem());
    }

    @Test
    public void everyScreenSendsThroughOneRequestQueue() {
        launch();
        productGrid();
        // Baseline number of live Volley dispatcher threads once the first screen has loaded.
        long dispatchers = dispatchers();
        openProduct(1);
        back();
        productGrid();
        filter("Electronics");
        login();
        drawer(R.id.nav_payout_history);
        waitForScreen(PayoutHistory.class);
        loaded();
        // Each started Volley RequestQueue runs its own dispatcher threads, so an equal count
        // after product detail, filter, login and payout history means no screen started a new
        // queue.
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Counts threads by type across every live thread in the JVM, not only those of this test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void sliderShowsAnImageWhateverTheCaseOfItsExtension() {
        launch();
        // The adapter is built directly with an upper-case extension to check image detection
        // ignores case.
        View page = (View) new ViewPageAdapter(activity, activity.getLayoutInflater(), Arrays.asList("RED.PNG"), true)
                .instantiateItem(new ViewPager(activity), 0);
        // An image page shows the zoom button and hides the video icon; a video page would do the
        // reverse.
        assertEquals(View.VISIBLE, page.findViewById(R.id.zoomimagebtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.videoViewicon).getVisibility());
    }

    @Test
    public void startShowsTheUpdateDialogWhenTheServerVersionIsAbove3() {
        // 4 is the smallest version above 3, the threshold the test name states.
        backend.setVersionCode(4);
        launch();
        waitFor("update dialog", () -> showing("Latest Version is Available") != null);
        showing("Latest Version is Available").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the update both finishes the activity and starts the store page for this
        // package.
        assertTrue(activity.isFinishing());
        assertEquals("market://details?id=com.midalor.multiservices",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startShowsTheOfflineDialogWithoutAConnectionUntilItComesBack() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later; null makes the app see no
        // connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        // showing() matches by prefix, so the dialog message only has to begin with the internet
        // string.
        AlertDialog offline = showing(activity.getString(R.string.internet));
        assertNotNull(offline);
        assertEquals("Sorry! Not connected to internet", toast());

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still offline
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Restoring the network and broadcasting again must close the existing dialog, and no new
        // one may be open.
        assertFalse(offline.isShowing());
        assertNull(showing(activity.getString(R.string.internet)));
    }

    @Test
    public void categoryFilterShowsOnlyThatCategoryOrNoResult() {
        launch();
        final RecyclerView grid = productGrid();

        filter("Stationery"); // a category without products
        waitFor("no result", () -> view(R.id.txt_noresult).getVisibility() == View.VISIBLE);
        assertEquals(1, grid.getAdapter().getItemCount()); // the slider alone
        assertEquals("Stationery", text(view(R.id.txt_serchproduct)));

        filter("Stationery", "Electronics"); // untick Stationery, tick Electronics
        waitFor("electronics", () -> grid.getAdapter().getItemCount() == 7); // header and 6 products
        assertEquals(View.GONE, view(R.id.txt_noresult).getVisibility());
        assertEquals("Electronics", text(view(R.id.txt_serchproduct)));
        // The first card's view holder exists only after layout, so the test waits before reading
        // it.
        waitFor("first card", () -> grid.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the first product because position 0 is the slider header.
        assertEquals("Bluetooth Earphones", text(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgtitle)));
    }

    @Test
    public void shareSendsThePlaystoreLinkWithTheMembersIdOnceLoggedIn() {
        launch();
        waitForScreen(Product.class);
        // Logged out, the shared text carries the plain store link with no member id.
        click(R.id.fab_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey check out new shopping app Multiservices http://shop.example/playstore.php",
                share.getStringExtra(Intent.EXTRA_TEXT));

        login();
        drawer(R.id.nav_home);
        waitForScreen(Product.class);
        click(R.id.fab_share);
        // After login the same button appends ?id= and the seed member's user ID to the link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://shop.example/playstore.php?id=" + SEED_USER));
    }

    @Test
    @Config(shadows = FrameThreadRetriever.class)
    public void productDetailShowsTheProductAndZoomsImagesAndPlaysVideos() {
        // asked is static, so it is cleared first to keep a value from another test from
        // satisfying the final check.
        FrameThreadRetriever.asked = null;
        launch();
        openProduct(1); // Cotton T-Shirt: 2 images, 1 video, 4 sizes, 3 colours, cashback 50
        assertEquals("Cotton T-Shirt", text(view(R.id.txt_productTitle)));
        assertEquals("Price : \u20B9 499", text(view(R.id.txt_price)));
        assertEquals("\u20B9 699", text(view(R.id.txt_org_price)));
        // 499 against 699 is 200 off, about 28.6 %, shown as 29.
        assertEquals("Discount : 29 % off", text(view(R.id.txt_discount)));
        assertEquals("Category : Clothing", text(view(R.id.txt_category)));
        waitFor("cashback", () -> view(R.id.txt_cashback).getVisibility() == View.VISIBLE);
        assertEquals("Cash Back : \u20B9 50", text(view(R.id.txt_cashback)));
        final ViewGroup sizes = view(R.id.sizecontainer), colours = view(R.id.colorcontainer);
        waitFor("sizes and colours", () -> sizes.getChildCount() == 4 && colours.getChildCount() == 3);
        // Child 3 is the fourth of the four sizes, so the last size added is XL.
        assertEquals("XL", text(sizes.getChildAt(3).findViewById(R.id.txt_size)));

        ViewPager slider = view(R.id.productDetailviewPager);
        // 3 pages are the 2 images followed by the 1 video.
        assertEquals(3, slider.getAdapter().getCount());
        slider.setCurrentItem(0);
        idle();
        // page() returns the visible zoom button among the laid-out pages, i.e. the one on the
        // current image page.
        page(slider, R.id.zoomimagebtn).performClick();
        final View progress = dialog().findViewById(R.id.progress);
        // The dialog's progress view disappears once the full-size image has loaded.
        waitFor("full-screen image", () -> progress.getVisibility() == View.GONE);
        View window = dialog().getWindow().getDecorView();
        TouchImageView zoomed = find(window, TouchImageView.class);
        assertTrue(zoomed.getDrawable() instanceof BitmapDrawable); // the stand-in's image, not the placeholder
        // Comparing the sizes as one string checks that the zoomed image fills the dialog window
        // in both dimensions.
        assertEquals(window.getWidth() + "x" + window.getHeight(), zoomed.getWidth() + "x" + zoomed.getHeight());
        dialog().dismiss();

        slider.setCurrentItem(2); // the video comes after the images
        idle();
        page(slider, R.id.videoViewicon).performClick();
        final VideoView video = find(dialog().getWindow().getDecorView(), VideoView.class);
        // Waits until the dialog's video view has been given the product's video address.
        waitFor("video", () -> "http://app-backend.example/admin/Upload/demo.mp4".equals(shadowOf(video).getVideoURIString()));
        assertNotSame(Looper.getMainLooper().getThread(), FrameThreadRetriever.asked); // the thumbnail's frame is fetched aside
    }

    /** Robolectric's retriever, noting the thread that asks it for a frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class FrameThreadRetriever extends ShadowMediaMetadataRetriever {
        /**
         * volatile because it is written on whatever thread fetches the frame and read on the test
         * thread.
         */
        static volatile Thread asked;

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // The thread is recorded before delegating, so the default Robolectric frame is still
            // returned unchanged.
            asked = Thread.currentThread();
            return super.getFrameAtTime(timeUs, option);
        }
    }

    @Test
    public void businessOpportunityAndPoliciesOpenFromMenuDrawerAndProductDetail() {
        launch();
        // The options menu and the drawer must open the same plans page.
        menu(R.id.action_business_opportunity);
        assertEquals("https://portal.example/plans.php", loadedUrl(waitForScreen(BusinessOpportunity.class).getView()));
        drawer(R.id.nav_policies);
        assertEquals("https://portal.example/policies.php", loadedUrl(waitForScreen(Policies.class).getView()));

        drawer(R.id.nav_home);
        openProduct(2);
        // From product detail the policies link opens the same policies page as the drawer.
        click(R.id.txt_policies);
        assertEquals("https://portal.example/policies.php", loadedUrl(waitForScreen(Policies.class).getView()));
        // Back returns to product detail so its business link can be tried next.
        back();
        click(R.id.txt_business);
        assertEquals("https://portal.example/plans.php", loadedUrl(waitForScreen(BusinessOpportunity.class).getView()));
    }

    /** The showing alert dialog whose message starts with the text, or null. */
    private static AlertDialog showing(String message) {
        // Robolectric's list also keeps dialogs already dismissed, hence the isShowing check
        // below.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(message)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Opens the category dialog from the search field, taps the rows with those names, then Search. */
    private void filter(String... categories) {
        click(R.id.txt_serchproduct);
        Dialog dialog = dialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The category dialog must list exactly 5 categories.
        assertEquals(5, list.getAdapter().getCount());
        for (String name : categories) {
            // Every row whose text matches is clicked, so naming a category already ticked unticks
            // it, as the filter test does with Stationery.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                CheckBox row = (CheckBox) list.getAdapter().getView(i, null, list);
                if (name.equals(text(row))) {
                    row.performClick();
                }
            }
        }
        // Search applies the selection; idle() then runs the request it starts.
        dialog.findViewById(R.id.btnsubmitspinnerdialog).performClick();
        idle();
    }

    /** The slider page now showing whose view with that id is visible. */
    private static View page(ViewPager slider, int id) {
        // Only pages the ViewPager currently has as children are searched: the current page and
        // any neighbours kept alive.
        for (int i = 0; i < slider.getChildCount(); i++) {
            View v = slider.getChildAt(i).findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        // Failing here reports the view id that was not found visible on any page.
        throw new AssertionError("no page showing " + id);
    }

    private static String loadedUrl(View page) {
        // Reads the last URL handed to the page's web view, not what was actually rendered.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
