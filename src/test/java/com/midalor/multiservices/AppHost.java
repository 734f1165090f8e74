package com.midalor.multiservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.fragment.Dashboard;
import com.midalor.multiservices.fragment.DetailProduct;
import com.midalor.multiservices.fragment.PinGeneration;
import com.midalor.multiservices.fragment.PinGenerationList;
import com.midalor.multiservices.fragment.Product;
import com.midalor.multiservices.fragment.Registration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host's part for the tests and the launcher: the backend stand-in reached through the JVM's
 * proxy settings, MainActivity started as a phone starts it, and waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected Backend backend;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        // Both schemes go through a proxy on loopback, so every request reaches the backend
        // whatever host it names; reconnect() sets the ports.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        reconnect();
        // a device without Play services: the Facebook SDK's advertising-id binding is refused
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Points the proxies back at the stand-in. */
    protected void reconnect() {
        System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
        System.setProperty("https.proxyPort", String.valueOf(backend.tlsPort()));
    }

    /**
     * Requests of those schemes reach nothing until reconnect(): "http" alone is a phone that
     * allows no cleartext traffic, both are a lost connection.
     */
    protected static void cutOff(String... schemes) throws IOException {
        // Port 0 takes any free port, and the socket closes when the block ends, so the port left
        // in the settings has nothing listening and connections are refused.
        try (ServerSocket nothing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            for (String scheme : schemes) {
                System.setProperty(scheme + ".proxyPort", String.valueOf(nothing.getLocalPort()));
            }
        }
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first fragment is
        // added before idle() runs the looper.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper, letting answers of the stand-in arrive, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 20 second limit; each pass runs 20 ms of the looper, then sleeps 20 ms so background
        // threads can post their answers.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Moves the paused looper's clock on by 20 ms, running everything that falls due, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainerdashboard);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) {
        // The view check waits past the moment the fragment is attached but before its
        // onCreateView has run.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    protected <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Taps an item of the toolbar's options menu. */
    protected void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps an item of the navigation drawer. */
    protected void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Logs in through the Login screen, as the seed member unless told otherwise. */
    protected Dashboard login(String userID, String password) {
        // Launches only when no step has yet, so a test can launch with its own intent and then
        // log in.
        if (activity == null) {
            launch();
        }
        menu(R.id.action_login);
        type(R.id.txt_username, userID);
        type(R.id.txt_password, password);
        click(R.id.login_btn);
        return waitForScreen(Dashboard.class);
    }

    protected Dashboard login() {
        return login(SEED_USER, SEED_PASSWORD);
    }

    /**
     * The phone's part of an incoming SMS: the text as one SMS-DELIVER PDU (3GPP TS 23.040, UCS-2,
     * from the gateway's number) in an SMS_RECEIVED broadcast, as the radio hands it to apps.
     */
    protected static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF_16BE writes no byte-order mark; characters outside the Basic Multilingual Plane
        // would take four bytes each.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(4); // originating address: 4 digits, unknown type, semi-octets swapped
        pdu.write(0x81);
        pdu.writeBytes(new byte[] {0x65, 0x65});
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // data coding: UCS-2
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x21, (byte) 0x80, 0x54, 0x00, 0x00}); // 26-12-12 08:45:00
        // The length goes in one byte and counts bytes, two per character; one SMS holds 140
        // bytes, so texts must stay within 70 characters.
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();
    }

    protected static final String SEED_USER = "MS1001";
    protected static final String SEED_PASSWORD = "admin123";

    /** The most recently shown dialog that is still showing, once there is one. */
    protected static Dialog dialog() {
        waitFor("a dialog", () -> showing() != null);
        return showing();
    }

    private static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks newest to oldest, since the shadow keeps every dialog ever shown, closed ones
        // included.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the row showing the text in the list of the dialog showing (a DialogPlus or a picker). */
    protected static void pick(String text) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        waitFor(text + " in the list", () -> row(list, text) >= 0);
        int row = row(list, text);
        // getView builds a fresh row to pass with the click; the item id passed is just the
        // position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the item's string form, so adapters of plain strings and of objects with a
            // toString both match.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the stand-in directly (getlist.php), to check what it stored. */
    protected static String ask(String... fields) throws Exception {
        return post("getlist.php", fields);
    }

    /** Posts to the stand-in directly (a path under admin/, e.g. handler/pin.php), to set up what a test starts from. */
    protected static String post(String path, String... fields) throws Exception {
        // The host is never reached; the proxy settings send this request to the backend just like
        // the app's own.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example/admin/" + path).openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // Fields are name, value pairs; an odd count throws on the last name. Only values are
        // URL-encoded, so names must be plain.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A reply outside the 2xx range throws IOException from getInputStream instead of
            // returning a body.
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Waits until the latest dialog (a screen's loading dialog) is gone. */
    protected static void loaded() {
        // No dialog at all also counts as loaded, so a screen that shows none passes at once.
        waitFor("loading", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen's expandable list, once its first page has arrived. */
    protected RecyclerView list() {
        RecyclerView list = view(R.id.recyclerview);
        // Waits on the adapter, not on a row count, so an empty first page passes too.
        waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /** The row at that position of a list, scrolled into view. */
    protected static View item(RecyclerView list, int position) {
        // A row outside the viewport has no view holder until scrolled to; waiting covers the
        // layout pass.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts a view shows, its own and its children's, joined with " ". */
    protected static String texts(View root) {
        if (root instanceof TextView) {
            return text(root);
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String child = texts(((ViewGroup) root).getChildAt(i));
            // A space goes only between two non-empty parts, so empty children add nothing.
            all.append(all.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return all.toString();
    }

    /** Generates a pin on the Pin Generation screen; returns its pid from the list that opens. */
    protected String generatePin(String amount) {
        drawer(R.id.nav_generate_pin);
        waitForScreen(PinGeneration.class);
        // The wallet balance arriving shows the form's data has loaded; typing earlier could be
        // overwritten.
        waitFor("the funds wallet", () -> !text(view(R.id.txt_fund_wallet)).isEmpty());
        type(R.id.et_amount, amount);
        click(R.id.btn_submit);
        waitForScreen(PinGenerationList.class);
        // The newest pin comes first in the list.
        return text(item(list(), 0).findViewById(R.id.textTitle));
    }

    /**
     * Registers a member under the logged-in one on the Registration screen, delivered to Other
     * and paid with that pin: Protein Powder, 1 kg (1679 with courier; 1000 BV, so 100 of level-1 income).
     */
    protected void registerMember(String pid) {
        drawer(R.id.nav_Register);
        waitForScreen(Registration.class);
        // Each pick loads the next field's list from the backend; loaded() waits out its dialog
        // before the next tap.
        loaded();
        click(R.id.et_category);
        pick("Health & Care");
        loaded();
        click(R.id.et_product);
        pick("Protein Powder");
        // The size field appears only once the product's sizes have loaded.
        waitFor("the sizes", () -> view(R.id.size_layout).getVisibility() == View.VISIBLE);
        click(R.id.et_product_size);
        pick("1 kg");
        click(R.id.et_location);
        pick("Other");
        loaded();
        click(R.id.et_unused_pin);
        pick(pid);
        type(R.id.et_name, "Asha Patil");
        type(R.id.et_address, "12 Station Road");
        type(R.id.et_city, "Pune");
        type(R.id.et_pincode, "411001");
        type(R.id.et_mobile, "9000000002");
        type(R.id.et_password, "asha123");
        type(R.id.et_confmpass, "asha123");
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
    }

    /** Presses the back key. */
    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** Taps the positive button of the AlertDialog showing (a confirmation). */
    protected static void confirm() {
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a picker field, then the row showing the text; while its list is still loading, closes it and taps again. */
    protected void choose(int field, String text) {
        // Each retry is one pass of waitFor, so its 20 second limit also bounds the retries.
        waitFor(text + " in the list", () -> {
            click(field);
            if (row(find(dialog().getWindow().getDecorView(), ListView.class), text) >= 0) {
                return true;
            }
            dialog().dismiss();
            return false;
        });
        pick(text);
    }

    /** The text of a view in the navigation drawer's header. */
    protected String header(int id) {
        return text(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id));
    }

    /** The home screen's product grid, once its first page has arrived. */
    protected RecyclerView productGrid() {
        waitForScreen(Product.class);
        final RecyclerView grid = view(R.id.card_recycler_view);
        // More than one item: row 0 is the slider, so products have arrived only once there is a
        // row past it.
        waitFor("products", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        return grid;
    }

    /** Taps the card of the product in that row of the home grid (row 0 is the slider) and waits for its detail. */
    protected DetailProduct openProduct(int row) {
        final RecyclerView grid = productGrid();
        waitFor("product row " + row, () -> grid.findViewHolderForAdapterPosition(row) != null);
        // The tap goes to the card_main view inside the row, not to the row itself.
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.card_main).performClick();
        idle();
        return waitForScreen(DetailProduct.class);
    }

    static {
        // As on a phone, URLConnection.getContent() hands back the body's stream whatever its type
        // (ImageLoader reads images so); the JVM's own handlers would make an AWT image source.
        try {
            // A factory can be set once per JVM; a second call throws an Error, caught below.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // Hands back the raw stream; whoever calls getContent owns it and must close
                    // it.
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }
}
