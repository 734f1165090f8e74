/*
 * Shared string literals: one base address, path segments ending in a slash, server script names
 * ending in .php, and key names. Nothing here is computed. Many key constants hold text equal to
 * their own name, such as userID holding "userID".
 */
package com.midalor.multiservices.Util;

/**
 * App Constants
 */
public class Constants {

    public static final String LOGIN_Success = "success";
    public static final String LOGIN_URL="https://portal.example/";
    public static final String filedir="";
    public static final String admin="admin/";
    public static final String rsaKey_url = "GetRSA.php";
    /**
     * An absolute address on a host of its own, unlike the relative script names around it.
     */
    public static final String TRANS_URL = "https://test.ccavenue.com/transaction/initTrans";
    public static final String ccavResponseHandler = "ccavResponseHandler.php";
    public static final String handler = "handler/";
    public static final String App = "app";
    public static final String NAME = "name";
    public static final String ClientID = "ClientID";
    public static final String Status = "status";
    public static final String UserProfile = "userprofile.php";
    public static final String GetList = "getlist.php";
    public static final String id = "id";
    public static final String userID = "userID";
    public static final String OTP = "otp.php";
    public static final String BusinessOpprtunity="plans.php";
    public static final String Register="register.php";
    public static final String Pin="pin.php";
    public static final String SearchCategory = "SearchCategory";
    public static final String ProductID = "productID";
    public static final String TYPE = "Type";
    public static final String PTask = "PTask";
    /**
     * A count stored as a String rather than an int, with the value 20.
     */
    public static final String LIMIT = "20";
    public static final String imgdir = "images/";
    public static final String uploaddir="Upload/";
    public static final String UserLogin="userlogin.php";
    public static final String sponsorID="sponsorID";
    public static final String ReferalID = "referalID";
    public static final String Policies="policies.php";
    public static final String Withdraw="withdraw.php";
    /**
     * Unlike the other script names, this one already carries a query part, ?terms.
     */
    public static final String WithdrawTerms="withdraw_terms.php?terms";
    public static final String ChangePassword="changepassword.php";
    public static final String DeleteAction="delete";
    public static final String ForgotPassword="forgot_password.php";
    public static final String AddFund="addfund.php";
    public static final String Android="android";
    public static final String PlayStore="playstore.php";
    public static final String View="view";

}
