/*
 * Checks the app's history and list screens against data first posted straight to the backend's
 * handlers, then read back through a logged-in member's screens. The lists are expandable
 * RecyclerViews: tapping a group row inserts its detail rows after it, and tapping again removes
 * them. A first page shows twenty rows plus a load-more row at position 20 that fetches the rest.
 * Several tests cut off plain http so the screens must work over https alone. One test cuts off
 * both schemes so that a page load fails, and then calls reconnect() before tapping again.
 */
package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midalor.multiservices.fragment.AddFundHistory;
import com.midalor.multiservices.fragment.Downline;
import com.midalor.multiservices.fragment.LevelAchieved;
import com.midalor.multiservices.fragment.PayoutHistory;
import com.midalor.multiservices.fragment.PinGeneration;
import com.midalor.multiservices.fragment.PinGenerationList;
import com.midalor.multiservices.fragment.PinList;
import com.midalor.multiservices.fragment.PinTransfer;
import com.midalor.multiservices.fragment.PinTransferList;
import com.midalor.multiservices.fragment.WithdrawFundHistory;
import com.midalor.multiservices.fragment.WithdrawIncomeHistory;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class HistoryTest extends AppHost {

    /**
     * Rows for every history, made through the stand-in's handlers: MS1002 joins under the seed
     * member paying with pin 1 (100 of income), income and funds are withdrawn, pin 2 goes to
     * MS1002 and a fund request is sent.
     */
    private static void history() throws Exception {
        // Pin 1 (2000) and pin 2 (500) go to member 1. Pin 1 pays for the registration below, and
        // pin 2 is transferred.
        post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "2000");
        post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "500");
        // register.php needs a size id as well as the product, so this takes the first size listed
        // for product 20.
        String size = new JSONArray(ask("Type", "GetProductSize", "pid", "20")).getJSONObject(0).getString("id");
        // Registers MS1002 under the seed member, paid with pin 1. This gives the level-1 income,
        // the payout row and the downline row.
        post("handler/register.php", "sponsorUname", SEED_USER, "ClientID", "C1001", "product", "20", "product_size", size,
                "name", "Asha Patil", "mobile", "9000000002", "password", "asha123", "location", "Other",
                "pay_method", "Pay Using Pin", "pinID", "1");
        // Withdraws 100 of income, which the history shows as 5 admin charge and 5 TDS, so 90
        // received.
        post("handler/withdraw.php", "PTask", "withdraw_income", "id", "1", "amount", "100", "transfer", "1");
        // Withdraws 200 of funds, which the history shows as 10 admin charge, so 190 received.
        post("handler/withdraw.php", "PTask", "withdraw_fund", "id", "1", "amount", "200");
        post("handler/pin.php", "PTask", "transfer", "transferID", "1", "sponserid", "MS1002", "selectpin", "2");
        // A pending fund request of 300 with a transaction ID. It shows as the newest add-fund
        // row.
        post("handler/addfund.php", "id", "1", "amount", "300", "transID", "PTM4455");
    }

    /** Taps the group row at that position, then returns the texts of the rows after it up to count. */
    private static String expand(RecyclerView list, int position, int count) {
        // Tapping a group toggles it, so calling this on a group that is already open collapses
        // it.
        item(list, position).performClick();
        idle();
        StringBuilder rows = new StringBuilder();
        // The children sit directly after the group, from position+1 to position+count. Each row's
        // text ends with a newline, matching the expected strings.
        for (int i = position + 1; i <= position + count; i++) {
            rows.append(texts(item(list, i))).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void moneyHistoriesFromTheDrawer() throws Exception {
        history();
        login();
        // From here on every http request fails, so the following screens must fetch over https.
        cutOff("http"); // the member's money over https only
        drawer(R.id.nav_add_fund_history);
        waitForScreen(AddFundHistory.class);
        RecyclerView list = list();
        // The list holds the fund request and the opening-balance row.
        assertEquals(2, list.getAdapter().getItemCount());
        // The opening balance of 10000 is the oldest row, so it is listed last.
        assertTrue(texts(item(list, 1)).endsWith("₹ 10000")); // the opening balance, oldest last
        assertEquals("Transaction ID PTM4455\nStatus Pending\nReject Reason\n", expand(list, 0, 3));

        drawer(R.id.nav_withdraw_income_history);
        waitForScreen(WithdrawIncomeHistory.class);
        list = list();
        assertTrue(texts(item(list, 0)).endsWith("₹ 100"));
        // 100 - 5 - 5 = 90.
        assertEquals("Admin Charge ₹ 5\nTDS ₹ 5\nAmount Received ₹ 90\nStatus Pending\n", expand(list, 0, 4));

        drawer(R.id.nav_withdraw_fund_history);
        waitForScreen(WithdrawFundHistory.class);
        list = list();
        assertTrue(texts(item(list, 0)).endsWith("₹ 200"));
        // 200 - 10 = 190, and the fund withdrawal has no TDS row.
        assertEquals("Admin Charge ₹ 10\nAmount Received ₹ 190\nStatus Pending\n", expand(list, 0, 3));
    }

    @Test
    public void networkHistoriesFromTheDrawerAndTheLevelCard() throws Exception {
        history();
        login();
        cutOff("http"); // the member's network over https only
        drawer(R.id.nav_payout_history);
        waitForScreen(PayoutHistory.class);
        RecyclerView list = list();
        // There is one payout row, for the single level-1 join.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Level 1\nGroup 1\nLeg 1\nTotal Business ₹ 1000\nPayout ₹ 100\nReward Silver\n", expand(list, 0, 6));

        drawer(R.id.nav_downline);
        waitForScreen(Downline.class);
        list = list();
        assertEquals("Asha Patil MS1002", texts(item(list, 0)));
        assertTrue(expand(list, 0, 4).startsWith("Level 1\nSponsor MS1001\nStatus Active\nRegistration Date "));

        drawer(R.id.nav_dashboard);
        // The dashboard is reached through the drawer, so the test waits for its level card before
        // tapping it.
        waitFor("the level card", () -> screen().getView() != null && view(R.id.level_layout) != null);
        click(R.id.level_layout);
        waitForScreen(LevelAchieved.class);
        list = list();
        assertEquals("Level 1", texts(item(list, 0)));
        // These are the same figures as the payout history, but shown without the ₹ sign.
        assertEquals("Group 1\nLeg 1\nTotal Business 1000\nPayout 100\nReward Silver\n", expand(list, 0, 5));
    }

    @Test
    public void pinHistoriesFromTheirForms() throws Exception {
        history();
        login();
        RecyclerView list = pinGenerationList();
        // The two pins made in history().
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is newest first, so row 0 is pin 2.
        String pid = text(item(list, 0).findViewById(R.id.textTitle)); // the newest, pin 2
        assertEquals(pid + " ₹ 500", texts(item(list, 0)));
        // Pin 2 was transferred, not used, so it still reads Unused.
        assertTrue(expand(list, 0, 3).endsWith("Status Unused\nReject Reason\n"));
        // With row 0's three children open, the older group (pin 1) moves from row 1 to row 4.
        assertTrue(texts(item(list, 4)).endsWith("₹ 2000"));

        drawer(R.id.nav_transfer_pin);
        waitForScreen(PinTransfer.class);
        click(R.id.showlist);
        waitForScreen(PinTransferList.class);
        list = list();
        assertEquals(pid + " ₹ 500", texts(item(list, 0)));
        // A transferred pin has one detail row, naming the receiver.
        assertEquals("Transfered To MS1002\n", expand(list, 0, 1));
    }

    @Test
    public void listShowsTwentyRowsThenLoadsTheRestOnceOnLoadMore() throws Exception {
        // Makes 21 pins of 101 to 121, one more than a page.
        for (int i = 1; i <= 21; i++) {
            post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", String.valueOf(100 + i));
        }
        login();
        RecyclerView list = pinGenerationList();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The first page is 20 pins plus the load-more row.
        assertEquals(21, adapter.getItemCount());
        assertTrue(texts(item(list, 0)).endsWith("₹ 121"));
        // The list is newest first and row 19 is 102, so 101 waits for the next page.
        assertTrue(texts(item(list, 19)).endsWith("₹ 102"));
        View loadMore = item(list, 20).findViewById(R.id.loadmore);
        assertEquals("Load More", text(loadMore));

        int asked = progressShown();
        loadMore.performClick();
        // A second tap while the page is loading must not start another request.
        loadMore.performClick(); // again while loading
        // View type 2 is the loading row that has replaced load more.
        assertEquals(2, adapter.getItemViewType(20)); // the loading row
        // Only one loading dialog was shown for the two taps.
        assertEquals(asked + 1, progressShown());
        // Type 0 is a data row: the last pin has taken the place of the loading row.
        waitFor("the rest", () -> adapter.getItemViewType(20) == 0);
        // The count is 21 again with all rows holding data, so no further load-more row follows.
        assertEquals(21, adapter.getItemCount());
        assertTrue(texts(item(list, 20)).endsWith("₹ 101"));
        Set<String> pids = new HashSet<>();
        for (int i = 0; i < 21; i++) {
            pids.add(text(item(list, i).findViewById(R.id.textTitle)));
        }
        // All 21 pids are distinct, so the second page repeats no row from the first.
        assertEquals(21, pids.size());
    }

    @Test
    public void loadMoreThatFailsOfflineCanBeTappedAgain() throws Exception {
        // 21 members join under the seed member by COD and 21 fund withdrawals are made, so the
        // downline and withdraw-fund lists each exceed a page.
        for (int i = 1; i <= 21; i++) {
            post("handler/register.php", "sponsorUname", SEED_USER, "product", "9", "name", "Member " + i,
                    "mobile", "90000000" + (10 + i), "password", "pass" + i, "location", "Satara", "pay_method", "COD");
            post("handler/withdraw.php", "PTask", "withdraw_fund", "id", "1", "amount", "100");
        }
        for (int i = 1; i <= 42; i++) { // pins 1 to 21 go to MS1002, 22 to 42 stay unused
            post("handler/pin.php", "PTask", "Add", "sponsorID", SEED_USER, "pin_amount", "100");
            if (i <= 21) {
                post("handler/pin.php", "PTask", "transfer", "transferID", "1", "sponserid", "MS1002", "selectpin", String.valueOf(i));
            }
        }
        login();
        // Covers the generated-pin list, which holds 42 pins, and then each list with more than
        // one page in turn.
        loadMoreAfterAFailure(pinGenerationList());
        drawer(R.id.nav_unused_pin);
        waitForScreen(PinList.class);
        loadMoreAfterAFailure(list());
        drawer(R.id.nav_transfer_pin);
        waitForScreen(PinTransfer.class);
        click(R.id.showlist);
        waitForScreen(PinTransferList.class);
        loadMoreAfterAFailure(list());
        drawer(R.id.nav_downline);
        waitForScreen(Downline.class);
        loadMoreAfterAFailure(list());
        drawer(R.id.nav_withdraw_fund_history);
        waitForScreen(WithdrawFundHistory.class);
        loadMoreAfterAFailure(list());
    }

    /** Taps "load more" (row 20) offline: the row comes back; online again, a tap brings the next page. */
    private void loadMoreAfterAFailure(RecyclerView list) throws Exception {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Both schemes are cut off, so the load-more request fails.
        cutOff("http", "https");
        item(list, 20).findViewById(R.id.loadmore).performClick();
        // Type 3 is the failure row. It still has a load-more button, which is tapped again below.
        waitFor("the failure", () -> adapter.getItemViewType(20) == 3);
        reconnect();
        item(list, 20).findViewById(R.id.loadmore).performClick();
        waitFor("the next page", () -> adapter.getItemViewType(20) == 0);
    }

    @Test
    public void expandingAGroupInsertsItsChildrenAndCollapsingRemovesThem() throws Exception {
        history();
        login();
        RecyclerView list = pinGenerationList();
        String newer = texts(item(list, 0)), older = texts(item(list, 1));
        expand(list, 1, 3);
        expand(list, 0, 3);
        // Two groups plus three children each makes 8.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(older, texts(item(list, 4)));
        // Row 5 is the older group's first child, a date row.
        assertTrue(texts(item(list, 5)).startsWith("Date "));

        item(list, 0).performClick(); // collapse the first: the second keeps its children
        idle();
        // Collapsing removes only the first group's three children, leaving 5 rows.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(newer, texts(item(list, 0)));
        assertEquals(older, texts(item(list, 1)));
        // The older pin (pin 1) paid for the registration, so its third child reads Used.
        assertEquals("Status Used", texts(item(list, 3)));
        item(list, 1).performClick();
        idle();
        // Both groups are closed again, leaving only the two group rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Opens the generated-pin list from the Pin Generation form's "show list". */
    private RecyclerView pinGenerationList() {
        drawer(R.id.nav_generate_pin);
        waitForScreen(PinGeneration.class);
        click(R.id.showlist);
        waitForScreen(PinGenerationList.class);
        return list();
    }

    /** How many times a loading dialog has been shown. */
    private static int progressShown() {
        // Counts every ProgressDialog shown so far, dismissed ones included, so the difference
        // between two calls is the number of new loading dialogs.
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }
}
