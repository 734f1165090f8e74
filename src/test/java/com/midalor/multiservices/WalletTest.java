package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.midalor.multiservices.fragment.AddFund;
import com.midalor.multiservices.fragment.AddFundHistory;
import com.midalor.multiservices.fragment.Dashboard;
import com.midalor.multiservices.fragment.PinGeneration;
import com.midalor.multiservices.fragment.PinList;
import com.midalor.multiservices.fragment.PinTransfer;
import com.midalor.multiservices.fragment.PinTransferList;
import com.midalor.multiservices.fragment.WithdrawFund;
import com.midalor.multiservices.fragment.WithdrawIncome;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WalletTest extends AppHost {

    private static final String OVER_FUNDS = "Amount should be less than or equal to amount in funds wallet";

    @Test
    public void withdrawIncomeToTheFundsWallet() throws Exception {
        login();
        registerMember(generatePin("2000")); // 100 of level-1 income; 8000 left in funds
        cutOff("http"); // the withdrawal goes over https only
        drawer(R.id.nav_WithdrawIncome);
        waitForScreen(WithdrawIncome.class);
        waitFor("the limits", () -> !text(view(R.id.txt_income_wallet)).isEmpty());
        assertEquals("₹ 100 /-", text(view(R.id.txt_income_wallet)));
        assertEquals("₹ 100 /-", text(view(R.id.txt_minwithdraw_amt)));

        click(R.id.txt_withdraw_terms);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = find(terms.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Withdrawal terms"));
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(terms.isShowing());

        type(R.id.et_amount, "100");
        assertEquals("5.00", text(view(R.id.et_admin_charge)));
        assertEquals("5.00", text(view(R.id.et_tds)));
        assertEquals("90.00", text(view(R.id.et_received_amt)));
        click(R.id.rb_fund);
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
        assertEquals("₹ 90 added to your funds wallet", toast());
        String limits = ask("Type", "GetWithdrawIncomeLimit", "id", "1");
        assertTrue(limits, limits.contains("\"income_wallet\":\"0\"") && limits.contains("\"funds_wallet\":\"8090\""));
        assertTrue(ask("Type", "GetWithdrawIncomeHistory", "id", "1").contains("\"amt_received\":\"90\""));
    }

    @Test
    public void withdrawFund() throws Exception {
        login();
        drawer(R.id.nav_WithdrawFund);
        waitForScreen(WithdrawFund.class);
        waitFor("the limits", () -> !text(view(R.id.txt_funds_wallet)).isEmpty());
        assertEquals("₹ 10000 /-", text(view(R.id.txt_funds_wallet)));
        assertEquals("₹ 100 /-", text(view(R.id.txt_minwithdraw_amt)));
        assertEquals("₹ 10000 /-", text(view(R.id.txt_maxwithdraw_amt)));
        type(R.id.et_amount, "1000");
        assertEquals("50.00", text(view(R.id.et_admin_charge)));
        assertEquals("950.00", text(view(R.id.et_received_amt)));
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);
        assertEquals("Withdrawal of ₹ 1000 requested, you receive ₹ 950", toast());
        assertTrue(ask("Type", "GetWithdrawFundLimit", "id", "1").contains("\"funds_wallet\":\"9000\""));
        assertTrue(ask("Type", "GetWithdrawFundHistory", "id", "1").contains("\"admin_charge\":\"50\""));
    }

    @Test
    public void addFundRequestIsPending() throws Exception {
        login();
        drawer(R.id.nav_AddFund);
        waitForScreen(AddFund.class);
        waitFor("the Paytm number", () -> text(view(R.id.txt_paytm_no)).equals("9876543210"));
        cutOff("http"); // the request goes over https only
        click(R.id.btn_submit); // nothing typed
        assertEquals("Amount is required", String.valueOf(((EditText) view(R.id.et_amount)).getError()));
        type(R.id.et_amount, "500");
        type(R.id.et_transactionID, "PTM778899");
        click(R.id.btn_submit);
        waitForScreen(Dashboard.class);

        drawer(R.id.nav_add_fund_history);
        waitForScreen(AddFundHistory.class);
        RecyclerView list = list();
        assertTrue(texts(item(list, 0)).endsWith("₹ 500"));
        item(list, 0).performClick();
        idle();
        assertEquals("Transaction ID PTM778899", texts(item(list, 1)));
        assertEquals("Status Pending", texts(item(list, 2)));
    }

    @Test
    public void generatePinsWithinTheFundsWallet() throws Exception {
        login();
        cutOff("http"); // the pin request goes over https only
        String pid = generatePin("500");
        assertEquals(pid + " ₹ 500", texts(item(list(), 0)));
        assertEquals(1, list().getAdapter().getItemCount()); // no other pin, no "load more"
        assertTrue(ask("Type", "GetPinGenerationList", "id", "1").contains(pid));

        back();
        waitForScreen(PinGeneration.class);
        waitFor("the funds wallet", () -> text(view(R.id.txt_fund_wallet)).equals("₹ 9500 /-"));
        type(R.id.et_amount, "9501");
        assertEquals(OVER_FUNDS, String.valueOf(((EditText) view(R.id.et_amount)).getError()));
        assertEquals("", text(view(R.id.et_amount)));
    }

    @Test
    public void usedAndUnusedPinListsAndDeleteAnUnusedPin() throws Exception {
        login();
        String used = generatePin("2000");
        registerMember(used);
        String unused = generatePin("500");

        drawer(R.id.nav_used_pin);
        waitForScreen(PinList.class);
        RecyclerView list = list();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(used + " ₹ 2000", texts(item(list, 0)));

        drawer(R.id.nav_unused_pin);
        waitForScreen(PinList.class);
        list = list();
        assertEquals(unused + " ₹ 500", texts(item(list, 0)));
        item(list, 0).performClick();
        idle();
        item(list, 1).performClick(); // the child row's "delete"
        waitFor("the pin deleted", () -> ("Pin " + unused + " deleted").equals(toast()));
        waitFor("the list reloaded", () -> view(R.id.txt_noresult).getVisibility() == View.VISIBLE);
        assertEquals("[]", ask("Type", "GetPinList", "view", "UnusedPins", "id", "1"));
    }

    @Test
    public void transferAPinToAnotherMember() throws Exception {
        post("handler/register.php", "sponsorUname", SEED_USER, "product", "9", "name", "Ravi More", "mobile", "9000000003",
                "password", "ravi123", "location", "Satara", "pay_method", "COD"); // MS1002
        login();
        String pid = generatePin("500");
        drawer(R.id.nav_transfer_pin);
        waitForScreen(PinTransfer.class);
        loaded();
        click(R.id.et_pin);
        pick(pid);
        type(R.id.et_sponsorID, "MS1002");
        click(R.id.btn_submit);
        waitForScreen(PinTransferList.class);
        assertEquals("Pin " + pid + " transferred to MS1002 (Ravi More)", toast());
        RecyclerView list = list();
        assertEquals(pid + " ₹ 500", texts(item(list, 0)));
        item(list, 0).performClick();
        idle();
        assertEquals("Transfered To MS1002", texts(item(list, 1)));
        assertTrue(ask("Type", "GetUnusedPinsUser", "userID", "2").contains(pid));
        assertEquals("[]", ask("Type", "GetUnusedPinsUser", "userID", "1"));
    }

    @Test
    public void withdrawChargesFollowTheAmountAndOverTheWalletIsRefused() {
        login();
        drawer(R.id.nav_WithdrawIncome); // no income yet
        waitForScreen(WithdrawIncome.class);
        waitFor("the limits", () -> text(view(R.id.txt_income_wallet)).equals("₹ 0 /-"));
        type(R.id.et_amount, "1");
        assertEquals("Amount should be less than or equal to amount in Income wallet",
                String.valueOf(((EditText) view(R.id.et_amount)).getError()));
        assertEquals("", text(view(R.id.et_amount)));
        assertEquals("Admin Charge (5%)", text(view(R.id.et_admin_charge)));

        drawer(R.id.nav_WithdrawFund);
        waitForScreen(WithdrawFund.class);
        waitFor("the limits", () -> !text(view(R.id.txt_funds_wallet)).isEmpty());
        type(R.id.et_amount, "99.8");
        assertEquals("4.99", text(view(R.id.et_admin_charge)));
        assertEquals("94.81", text(view(R.id.et_received_amt)));
        type(R.id.et_amount, "10000.5");
        assertEquals(OVER_FUNDS, String.valueOf(((EditText) view(R.id.et_amount)).getError()));
        assertEquals("", text(view(R.id.et_amount)));
    }
}
