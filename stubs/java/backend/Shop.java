/*
 * Stand-in for the app's PHP backend (not a defect, not part of the app): its data and rules.
 * Seed data comes from stubs/data/backend.txt; everything else lives in memory. Field and key
 * names are the app's own (see its fragments), including where they differ between screens.
 * Wallets and dashboard figures are sums over the stored rows.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

final class Shop {
    // the app's resource strings it sends back (strings.xml)
    static final String SATARA = "Satara", OTHER = "Other", COD = "COD", ONLINE = "Online Payment";
    static final List<String> PROFILE = List.of("name", "email", "mobile", "address", "city", "pincode", "state",
            "country", "nominee", "pan_no", "adhaar_no", "paytm", "bank_name", "branch", "acno", "ifsc", "gstin");

    record Category(String id, String name) { }
    record Option(String id, String value) { }
    record Product(String id, String title, Category category, double amount, double price, double bv, String discPerc,
                   double courierSatara, double courierOther, String cashback, String images, String videos,
                   List<Option> sizes, List<Option> colors, String description) {
        double courier(String location) {
            return SATARA.equals(location) ? courierSatara : courierOther;
        }
    }
    record Level(double rate, String reward) { }
    record Order(Product product, Option color, Option size, String location, String payMethod, double courier) {
        double total() {
            return product.amount + courier;
        }
    }
    static final class Member {
        int id;
        String userID, password, clientID, sponsorID, status, date, otp;
        boolean paid, otpVerified;
        Order order;
        final Map<String, String> info = new HashMap<>();
        String name() {
            return info.getOrDefault("name", "");
        }
    }
    static final class Pin {
        int id;
        String pid, date, status = "Unused";
        double amount;
        Member maker, owner;
    }
    record Transfer(int id, String date, Pin pin, Member from, Member to) { }
    record Commission(int id, String date, Member member, int level, double business, double payout, String reward,
                      int group, int legs) { }
    record Fund(int id, String date, Member member, double amount, String transID, String status) { }
    record Withdrawal(int id, String date, Member member, boolean fromIncome, double amount, double adminCharge,
                      double tds, double received, boolean toFunds, String status) { }
    record Down(Member member, int level, Member leg) { }

    final Map<String, String> settings = new HashMap<>();
    final Map<String, String> texts = new HashMap<>();
    final List<String> sliders = new ArrayList<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Level> levels = new ArrayList<>();
    final List<Member> members = new ArrayList<>();
    final List<Pin> pins = new ArrayList<>();
    final List<Transfer> transfers = new ArrayList<>();
    final List<Commission> commissions = new ArrayList<>();
    final List<Fund> funds = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final Map<String, String> sentSms = new HashMap<>();
    final Random random = new Random();
    private Map<String, String> in = Map.of();

    // ---- seed data: one record a line, kind|field|field... (see the file's header) ----

    static Shop load(Path file) throws IOException {
        Shop s = new Shop();
        int sizeIds = 0, colorIds = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            boolean text = line.startsWith("set|") || line.startsWith("text|");
            String[] f = line.split("\\|", text ? 3 : -1);
            switch (f[0]) {
                case "set" -> s.settings.put(f[1], f[2]);
                case "text" -> s.texts.merge(f[1], f[2], (a, b) -> a + "\n" + b);
                case "slider" -> s.sliders.add(f[1]);
                case "category" -> s.categories.put(f[1], new Category(f[1], f[2]));
                case "level" -> {
                    if (!f[1].equals(String.valueOf(s.levels.size() + 1))) throw new IOException("levels out of order: " + line);
                    s.levels.add(new Level(num(f[2]), f[3]));
                }
                case "product" -> {
                    List<Option> sizes = new ArrayList<>(), colors = new ArrayList<>();
                    for (String v : list(f[13])) sizes.add(new Option(String.valueOf(++sizeIds), v));
                    for (String v : list(f[14])) colors.add(new Option(String.valueOf(++colorIds), v));
                    s.products.put(f[1], new Product(f[1], f[2], s.categories.get(f[3]), num(f[4]), num(f[5]),
                            num(f[6]), f[7], num(f[8]), num(f[9]), f[10], f[11], f[12], sizes, colors, f[15]));
                }
                case "member" -> {
                    Member m = s.newMember(f[1], f[2], f[4], f[9]);
                    m.clientID = f[3];
                    m.info.put("name", f[5]);
                    m.info.put("mobile", f[6]);
                    m.info.put("email", f[7]);
                    m.info.put("city", f[8]);
                    m.info.put("address", f[10]);
                    m.info.put("pincode", f[11]);
                }
                case "fund" -> {
                    Member m = s.byUserID(f[1]);
                    if (m == null) throw new IOException("fund for an unknown member: " + line);
                    s.funds.add(new Fund(s.funds.size() + 1, now(), m, num(f[2]), f[3], f[4]));
                }
                default -> throw new IOException("unknown line in " + file + ": " + line);
            }
        }
        return s;
    }

    String lastSms(String username) {
        return sentSms.get(username.toUpperCase(Locale.ROOT));
    }

    // ---- routing by path ----

    Object handle(String path, Map<String, String> form) {
        in = form;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/admin/getlist.php")) return list();
        if (path.startsWith("/admin/handler/")) {
            switch (name) {
                case "userlogin.php": return login();
                case "forgot_password.php": return forgotPassword();
                case "otp.php": return checkOtp();
                case "changepassword.php": return changePassword();
                case "register.php": return register();
                case "userprofile.php": return updateProfile();
                case "withdraw.php": return withdraw();
                case "addfund.php": return addFund();
                case "pin.php": return pin();
                default: return null;
            }
        }
        if (name.equals("plans.php") || name.equals("policies.php")) {
            return "<html><head><meta charset=\"utf-8\"></head><body>"
                    + texts.getOrDefault(name.replace(".php", ""), "") + "</body></html>";
        }
        return null;
    }

    private Object list() {
        Member m = byId(in("id"));
        switch (in("Type")) {
            case "GetAdvertiseSlider":
                return obj("slider", sliders.stream().map(s -> obj("image", s)).toList(), "notice", settings.get("notice"));
            case "GetProductList": {
                Set<String> wanted = Arrays.stream(in("category").split(",")).filter(s -> !s.isBlank()).collect(Collectors.toSet());
                List<Product> found = products.values().stream()
                        .filter(p -> wanted.isEmpty() || wanted.contains(p.category.id)).toList();
                return obj("product", slice(found).stream().map(this::product).toList(), "product_cnt", String.valueOf(found.size()));
            }
            case "GetCategories":
                return categories.values().stream().map(c -> obj("id", c.id, "name", c.name)).toList();
            case "GetCategoryProducts":
                return products.values().stream().filter(p -> p.category.id.equals(in("category")))
                        .map(p -> obj("id", p.id, "title", p.title, "amount", money(p.amount))).toList();
            case "GetProductSize":
                return options(in("pid"), false, "size");
            case "GetProductColor":
                return options(in("pid"), true, "color");
            case "GetCashBackPrice": {
                Product p = products.get(in("id"));
                boolean has = p != null && !p.cashback.isEmpty();
                return obj("id", has ? p.id : "", "price", has ? p.cashback : "");
            }
            case "GetProductDetails": {
                Product p = products.get(in("productID"));
                if (p == null) return fail("Product not found");
                Member sponsor = byUserID(in("referalID"));
                return obj("result", "success", "sponsorId", in("referalID"), "sponsorName", sponsor == null ? "" : sponsor.name(),
                        "sponsor_help", settings.get("sponsor_help"), "product", product(p),
                        "product_colors", options(p.id, true, "color"), "product_sizes", options(p.id, false, "size"));
            }
            case "checkSponsor": {
                Member sponsor = byUserID(in("userID"));
                return sponsor == null ? fail("Sponsor not found", "sponsorName", "")
                        : ok("Sponsor found", "sponsorName", sponsor.name());
            }
            case "GetCheckoutDetails": {
                if (m == null || m.order == null) return fail("Order not found");
                Order o = m.order;
                return obj("result", "success", "name", m.name(), "location", o.location, "address", m.info.getOrDefault("address", ""),
                        "email", m.info.getOrDefault("email", ""), "mobile", m.info.getOrDefault("mobile", ""),
                        "pro_title", o.product.title, "pro_img", list(o.product.images).stream().findFirst().orElse(""),
                        "pro_color", o.color == null ? "" : o.color.value, "pro_size", o.size == null ? "" : o.size.value,
                        "pro_qty", "1", "pro_amt", money(o.product.amount), "subtotal", money(o.product.amount),
                        "courier_chg", money(o.courier), "total", money(o.total()));
            }
            case "getversioncode":
                return obj("version_code", settings.get("version_code"));
            case "GetPaytmNo":
                return obj("paytm_no", settings.get("paytm_no"));
            case "GetDashboardData":
                return m == null ? fail("Member not found") : dashboard(m);
            case "GetProfileDetails": {
                if (m == null) return fail("Member not found");
                Map<String, Object> user = obj("userID", m.userID, "sponsorID", m.sponsorID);
                for (String k : PROFILE) user.put(k, m.info.getOrDefault(k, ""));
                return ok("", "user", user);
            }
            case "GetWithdrawIncomeLimit":
            case "GetWithdrawFundLimit":
                if (m == null) return fail("Member not found");
                return obj("min_withdraw", settings.get("min_withdraw"), "max_withdraw", settings.get("max_withdraw"),
                        "admin_charge", settings.get("admin_charge"), "tds", settings.get("tds"),
                        "income_wallet", money(income(m)), "funds_wallet", money(funds(m)), "terms", texts.getOrDefault("terms", ""));
            case "GetUnusedPins": {
                Product p = products.get(in("productID"));
                String location = in("location");
                double need = p == null ? 0 : p.amount + (location.isEmpty() ? 0 : p.courier(location));
                Member owner = byId(in("userID"));
                return pinRows(x -> x.owner == owner && x.status.equals("Unused") && x.amount >= need - 0.001, null);
            }
            case "GetUnusedPinsUser": {
                Member owner = byId(in("userID"));
                return pinRows(x -> x.owner == owner && x.status.equals("Unused"), null);
            }
            case "GetPinList": {
                String status = in("view").equals("UsedPins") ? "Used" : "Unused";
                return pinRows(x -> x.owner == m && x.status.equals(status), "pin_cnt");
            }
            case "GetPinGenerationList":
                return page(newest(pins.stream().filter(p -> p.maker == m).toList()).stream()
                        .map(p -> obj("id", p.id, "date", p.date, "pid", p.pid, "userID", p.owner.userID,
                                "pamount", money(p.amount), "status", p.status, "reject_reason", "")).toList(), "total_cnt");
            case "GetPinTransferList":
                return page(newest(transfers.stream().filter(t -> t.from == m).toList()).stream()
                        .map(t -> obj("id", t.id, "date", t.date, "pid", t.pin.pid, "pamount", money(t.pin.amount),
                                "transfer_to", t.to.userID)).toList(), "total_cnt");
            case "AddFundHistory":
                return page(newest(funds.stream().filter(f -> f.member == m).toList()).stream()
                        .map(f -> obj("id", f.id, "date", f.date, "amount", money(f.amount), "transID", f.transID,
                                "status", f.status, "reject_reason", "")).toList(), "total_cnt");
            case "GetWithdrawIncomeHistory":
            case "GetWithdrawFundHistory": {
                boolean fromIncome = in("Type").equals("GetWithdrawIncomeHistory");
                return page(newest(withdrawals.stream().filter(w -> w.member == m && w.fromIncome == fromIncome).toList()).stream()
                        .map(w -> obj("id", w.id, "date", w.date, "amount", money(w.amount), "admin_charge", money(w.adminCharge),
                                "tds", money(w.tds), "amt_received", money(w.received), "status", w.status, "reject_reason", ""))
                        .toList(), "total_cnt");
            }
            case "GetPayoutHistory": {
                Member u = byUserID(in("userID"));
                return page(newest(commissions.stream().filter(c -> c.member == u).toList()).stream()
                        .map(c -> obj("id", c.id, "date", c.date, "level", c.level, "group", c.group, "child_cnt", c.legs,
                                "prodsum_amt", money(c.business), "payout_amt", money(c.payout), "reward", c.reward)).toList(), "total_cnt");
            }
            case "GetDownline": {
                Member u = byUserID(in("userID"));
                List<Down> down = u == null ? List.of() : downline(u);
                return page(down.stream().map(d -> obj("id", d.member.id, "date", d.member.date, "level", d.level,
                        "name", d.member.name(), "userID", d.member.userID, "sponsorID", d.member.sponsorID,
                        "status", d.member.status)).toList(), "total_cnt");
            }
            case "GetLevelHistory": {
                Member u = byUserID(in("userID"));
                return page(u == null ? List.of() : levelRows(u), "total_cnt");
            }
            case "ReSendOTP": {
                Member u = byUserID(in("username"));
                if (u == null) return fail("User not found");
                if (u.otp == null) u.otp = newOtp();
                sms(u);
                return ok("OTP sent again to your registered mobile number");
            }
            default:
                return fail("Unknown Type " + in("Type"));
        }
    }

    // ---- reads ----

    private Map<String, Object> product(Product p) {
        return obj("id", p.id, "title", p.title, "category", p.category.name, "category_id", p.category.id,
                "amount", money(p.amount), "price", money(p.price), "pro_amt", money(p.bv), "disc_perc", p.discPerc,
                "description", p.description, "identity", p.images, "video", p.videos,
                "courier_satara", money(p.courierSatara), "courier_other", money(p.courierOther));
    }

    private List<Map<String, Object>> options(String productId, boolean colors, String key) {
        Product p = products.get(productId);
        if (p == null) return List.of();
        return (colors ? p.colors : p.sizes).stream().map(o -> obj("id", o.id, key, o.value)).toList();
    }

    private List<Map<String, Object>> pinRows(Predicate<Pin> which, String countKey) {
        List<Map<String, Object>> rows = newest(pins.stream().filter(which).toList()).stream()
                .map(p -> obj("id", p.id, "pid", p.pid, "pamount", money(p.amount))).toList();
        return countKey == null ? rows : page(rows, countKey);
    }

    private Map<String, Object> dashboard(Member m) {
        List<Map<String, Object>> levelsReached = levelRows(m);
        return obj("income_wallet", money(income(m)), "funds_wallet", money(funds(m)),
                "total_business", money(downline(m).stream().filter(d -> d.member.paid).mapToDouble(d -> d.member.order.product.bv).sum()),
                "total_direct", money(sum(commissions, c -> c.member == m && c.level == 1, c -> c.payout)),
                "maxlevel", String.valueOf(levelsReached.isEmpty() ? 0 : levelsReached.get(levelsReached.size() - 1).get("level")),
                "total_funds", money(sum(funds, f -> f.member == m && f.status.equals("Approved"), f -> f.amount)
                        + sum(withdrawals, w -> w.member == m && w.toFunds, w -> w.received)),
                "total_income", money(sum(commissions, c -> c.member == m, c -> c.payout)),
                "total_pin", money(sum(pins, p -> p.maker == m, p -> p.amount)),
                "total_withdraw", money(sum(withdrawals, w -> w.member == m, w -> w.amount)),
                "status", m.status,
                "cashback_amount", m.paid ? m.order.product.cashback : "");
    }

    double income(Member m) {
        return sum(commissions, c -> c.member == m, c -> c.payout) - sum(withdrawals, w -> w.member == m && w.fromIncome, w -> w.amount);
    }

    double funds(Member m) {
        return sum(funds, f -> f.member == m && f.status.equals("Approved"), f -> f.amount)
                + sum(withdrawals, w -> w.member == m && w.toFunds, w -> w.received)
                - sum(pins, p -> p.maker == m, p -> p.amount)
                - sum(withdrawals, w -> w.member == m && !w.fromIncome, w -> w.amount);
    }

    /** Everyone under top, by level, each with the direct referral whose leg they are in. */
    List<Down> downline(Member top) {
        List<Down> out = new ArrayList<>();
        for (Member m : members) {
            if (top.userID.equalsIgnoreCase(m.sponsorID)) out.add(new Down(m, 1, m));
        }
        for (int i = 0; i < out.size(); i++) {
            Down d = out.get(i);
            for (Member m : members) {
                if (d.member.userID.equalsIgnoreCase(m.sponsorID)) out.add(new Down(m, d.level + 1, d.leg));
            }
        }
        out.sort(Comparator.comparingInt((Down d) -> d.level).thenComparingInt(d -> d.member.id));
        return out;
    }

    /** Levels (up to the configured ones) where top has active members: group size, legs, business, payout. */
    private List<Map<String, Object>> levelRows(Member top) {
        List<Down> down = downline(top);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int level = 1; level <= levels.size(); level++) {
            int l = level;
            List<Down> at = down.stream().filter(d -> d.level == l && d.member.status.equals("Active")).toList();
            if (at.isEmpty()) continue;
            rows.add(obj("level", level, "group", at.size(), "leg", at.stream().map(d -> d.leg).distinct().count(),
                    "total_business", money(at.stream().filter(d -> d.member.paid).mapToDouble(d -> d.member.order.product.bv).sum()),
                    "payout_amt", money(sum(commissions, c -> c.member == top && c.level == l, c -> c.payout)),
                    "reward", levels.get(level - 1).reward));
        }
        return rows;
    }

    // ---- handlers ----

    private Object login() {
        Member m = byUserID(in("user_name"));
        if (m == null || !m.password.equals(in("password"))) return fail("Invalid user ID or password");
        return ok("Welcome " + m.name(), "user", user(m));
    }

    private Object forgotPassword() {
        Member m = byUserID(in("username"));
        if (m == null) return fail("User not found");
        m.otp = newOtp();
        m.otpVerified = false;
        sms(m);
        return ok("OTP sent to your registered mobile number");
    }

    private Object checkOtp() {
        Member m = byUserID(in("username"));
        if (m == null) return fail("User not found");
        if (m.otp == null || !m.otp.equals(in("otp").trim())) return fail("Invalid OTP");
        m.otp = null;
        m.otpVerified = true;
        return ok("OTP verified, set a new password", "user", user(m));
    }

    private Object changePassword() {
        Member m = byId(in("id"));
        if (m == null) return fail("Member not found");
        if (in("newpass").isEmpty()) return fail("Please enter the new password");
        if (!in("otp").isEmpty()) {
            if (!m.otpVerified) return fail("Please verify the OTP first");
            m.otpVerified = false;
        } else if (!m.password.equals(in("oldpass"))) {
            return fail("Old password is wrong");
        }
        m.password = in("newpass");
        return ok("Password changed");
    }

    private Object register() {
        Member sponsor = byUserID(in("sponsorUname"));
        if (sponsor == null) return fail("Sponsor not found, please enter a correct sponsor ID", "page", "");
        Product p = products.get(in("product"));
        if (p == null) return fail("Please select a product", "page", "");
        for (String field : List.of("name", "mobile", "password")) {
            if (in(field).isBlank()) return fail("Please enter the " + field, "page", "");
        }
        String location = in("location"), method = in("pay_method");
        if (!location.equals(SATARA) && !location.equals(OTHER)) return fail("Please select a location", "page", "");
        Option color = p.colors.stream().filter(o -> o.id.equals(in("product_color"))).findFirst().orElse(null);
        Option size = p.sizes.stream().filter(o -> o.id.equals(in("product_size"))).findFirst().orElse(null);
        if (!p.colors.isEmpty() && color == null) return fail("Please select the product colour", "page", "");
        if (!p.sizes.isEmpty() && size == null) return fail("Please select the product size", "page", "");
        if (method.equals(COD) && !location.equals(SATARA)) return fail("Cash on delivery is for Satara only", "page", "");
        Order order = new Order(p, color, size, location, method, p.courier(location));
        Pin pin = null;
        if (!method.equals(COD) && !method.equals(ONLINE)) {
            String pinID = in("pinID").trim();
            pin = pins.stream().filter(x -> !x.status.equals("Deleted") && !pinID.isEmpty()
                    && (String.valueOf(x.id).equals(pinID) || x.pid.equalsIgnoreCase(pinID))).findFirst().orElse(null);
            if (pin == null) return fail(pinID.isEmpty() ? "Please select a pin" : "Pin " + pinID + " not found", "page", "");
            if (!pin.status.equals("Unused")) return fail("Pin " + pin.pid + " is already used", "page", "");
            if (!in("ClientID").isEmpty() && pin.owner != sponsor) return fail("Pin " + pin.pid + " is not yours", "page", "");
            if (pin.amount < order.total() - 0.001) {
                return fail("Pin amount \u20B9 " + money(pin.amount) + " does not cover the total \u20B9 " + money(order.total()), "page", "");
            }
        }
        Member m = newMember(null, in("password"), sponsor.userID, "Inactive");
        for (String k : PROFILE) m.info.put(k, in(k));
        m.order = order;
        if (method.equals(COD)) {
            return ok("Order placed: pay \u20B9 " + money(order.total()) + " on delivery. Your user ID is " + m.userID, "page", COD);
        }
        if (method.equals(ONLINE)) {
            return ok("Order saved, complete the payment. Your user ID is " + m.userID, "page", ONLINE, "user", user(m));
        }
        pin.status = "Used";
        m.paid = true;
        m.status = "Active";
        payCommissions(m);
        return ok("Registration successful. Your user ID is " + m.userID, "page", "pin", "user", user(m));
    }

    /** The buyer's BV goes up the sponsor chain; each active upline earns its level's rate. */
    private void payCommissions(Member buyer) {
        double bv = buyer.order.product.bv;
        Member up = byUserID(buyer.sponsorID);
        for (int level = 1; up != null && level <= levels.size(); level++, up = byUserID(up.sponsorID)) {
            if (!up.status.equals("Active")) continue;
            Level l = levels.get(level - 1);
            int lv = level;
            List<Down> at = downline(up).stream().filter(d -> d.level == lv && d.member.status.equals("Active")).toList();
            commissions.add(new Commission(commissions.size() + 1, now(), up, level, bv, round(bv * l.rate / 100), l.reward,
                    at.size(), (int) at.stream().map(d -> d.leg).distinct().count()));
        }
    }

    private Object updateProfile() {
        Member m = byId(in("id"));
        if (m == null) return fail("Member not found");
        if (in("name").isBlank()) return fail("Please enter the name");
        for (String k : PROFILE) {
            if (in.containsKey(k)) m.info.put(k, in(k));
        }
        return ok("Profile updated");
    }

    private Object withdraw() {
        Member m = byId(in("id"));
        if (m == null) return fail("Member not found");
        boolean fromIncome = in("PTask").equals("withdraw_income");
        if (!fromIncome && !in("PTask").equals("withdraw_fund")) return fail("Unknown PTask " + in("PTask"));
        double amount = amount(in("amount"));
        double min = num(settings.get("min_withdraw")), max = num(settings.get("max_withdraw"));
        double wallet = fromIncome ? income(m) : funds(m);
        if (amount <= 0) return fail("Please enter a valid amount");
        if (amount < min) return fail("Minimum withdrawal is \u20B9 " + money(min));
        if (amount > max) return fail("Maximum withdrawal is \u20B9 " + money(max));
        if (amount > round(wallet) + 0.001) {
            return fail("Amount is more than your " + (fromIncome ? "income" : "funds") + " wallet (\u20B9 " + money(wallet) + ")");
        }
        double admin = round(amount * num(settings.get("admin_charge")) / 100);
        double tds = fromIncome ? round(amount * num(settings.get("tds")) / 100) : 0;
        boolean toFunds = fromIncome && in("transfer").equals("2");
        Withdrawal w = new Withdrawal(withdrawals.size() + 1, now(), m, fromIncome, amount, admin, tds,
                round(amount - admin - tds), toFunds, toFunds ? "Approved" : "Pending");
        withdrawals.add(w);
        return ok(toFunds ? "\u20B9 " + money(w.received) + " added to your funds wallet"
                : "Withdrawal of \u20B9 " + money(amount) + " requested, you receive \u20B9 " + money(w.received));
    }

    private Object addFund() {
        Member m = byId(in("id"));
        if (m == null) return fail("Member not found");
        double amount = amount(in("amount"));
        if (amount <= 0) return fail("Please enter a valid amount");
        if (in("transID").isBlank()) return fail("Please enter the transaction ID");
        funds.add(new Fund(funds.size() + 1, now(), m, amount, in("transID").trim(), "Pending"));
        return ok("Fund request of \u20B9 " + money(amount) + " sent; it is added once approved");
    }

    private Object pin() {
        switch (in("PTask")) {
            case "Add": {
                Member m = byUserID(in("sponsorID"));
                if (m == null) return fail("Member not found");
                double amount = amount(in("pin_amount"));
                if (amount <= 0) return fail("Please enter a valid amount");
                if (amount > round(funds(m)) + 0.001) return fail("Amount is more than your funds wallet (\u20B9 " + money(funds(m)) + ")");
                Pin p = new Pin();
                p.id = pins.size() + 1;
                do {
                    p.pid = "PIN" + (10000000 + random.nextInt(90000000));
                } while (pins.stream().anyMatch(x -> x.pid.equals(p.pid)));
                p.date = now();
                p.amount = amount;
                p.maker = m;
                p.owner = m;
                pins.add(p);
                return ok("Pin " + p.pid + " of \u20B9 " + money(amount) + " generated");
            }
            case "delete": {
                Member m = members.stream().filter(x -> x.clientID.equals(in("ClientID"))).findFirst().orElse(null);
                Pin p = pinById(in("val"));
                if (m == null) return fail("Member not found");
                if (p == null) return fail("Pin not found");
                if (p.owner != m) return fail("Pin " + p.pid + " is not yours");
                if (!p.status.equals("Unused")) return fail("Only an unused pin can be deleted");
                p.status = "Deleted";
                return ok("Pin " + p.pid + " deleted");
            }
            case "transfer": {
                Member from = byId(in("transferID")), to = byUserID(in("sponserid"));
                Pin p = pinById(in("selectpin"));
                if (from == null) return fail("Member not found");
                if (to == null) return fail("No member with ID " + in("sponserid"));
                if (to == from) return fail("You cannot transfer a pin to yourself");
                if (p == null) return fail("Please select a pin");
                if (p.owner != from) return fail("Pin " + p.pid + " is not yours");
                if (!p.status.equals("Unused")) return fail("Pin " + p.pid + " is already used");
                p.owner = to;
                transfers.add(new Transfer(transfers.size() + 1, now(), p, from, to));
                return ok("Pin " + p.pid + " transferred to " + to.userID + " (" + to.name() + ")");
            }
            default:
                return fail("Unknown PTask " + in("PTask"));
        }
    }

    // ---- helpers ----

    private Member newMember(String userID, String password, String sponsorID, String status) {
        Member m = new Member();
        m.id = members.size() + 1;
        m.userID = userID != null ? userID : "MS" + (1000 + m.id);
        m.clientID = "C" + (1000 + m.id);
        m.password = password;
        m.sponsorID = sponsorID;
        m.status = status;
        m.date = now();
        members.add(m);
        return m;
    }

    private String newOtp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** The SMS gateway stand-in: the text goes to the log and is kept for lastSms. */
    private void sms(Member m) {
        String text = "Message: " + m.otp + " is your OTP to reset your password";
        sentSms.put(m.userID.toUpperCase(Locale.ROOT), text);
        System.out.println("[sms] to " + m.info.getOrDefault("mobile", "") + " (" + m.userID + "): " + text);
    }

    private Member byId(String id) {
        return members.stream().filter(m -> String.valueOf(m.id).equals(id)).findFirst().orElse(null);
    }

    private Member byUserID(String userID) {
        return members.stream().filter(m -> m.userID.equalsIgnoreCase(userID.trim())).findFirst().orElse(null);
    }

    private Pin pinById(String id) {
        return pins.stream().filter(p -> String.valueOf(p.id).equals(id) && !p.status.equals("Deleted")).findFirst().orElse(null);
    }

    private Map<String, Object> user(Member m) {
        return obj("id", String.valueOf(m.id), "ClientID", m.clientID, "userID", m.userID, "sponsorID", m.sponsorID, "name", m.name());
    }

    private String in(String key) {
        String v = in.get(key);
        return v == null ? "" : v;
    }

    /** start_index and limit as the app sends them; every row carries the total under countKey. */
    private <T> List<T> slice(List<T> rows) {
        int start = Math.max(0, Math.min(rows.size(), (int) num(in("start_index"))));
        int limit = in("limit").isEmpty() ? rows.size() : (int) num(in("limit"));
        return rows.subList(start, Math.min(rows.size(), start + Math.max(0, limit)));
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> rows, String countKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : slice(rows)) {
            Map<String, Object> r = new LinkedHashMap<>(row);
            r.put(countKey, String.valueOf(rows.size()));
            out.add(r);
        }
        return out;
    }

    private static <T> List<T> newest(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    private static <T> double sum(List<T> rows, Predicate<T> which, ToDoubleFunction<T> value) {
        return rows.stream().filter(which).mapToDouble(value).sum();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v instanceof Number ? String.valueOf(v) : v);
        }
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = obj("result", "success", "message", message);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String message, Object... kv) {
        Map<String, Object> m = obj("result", "failed", "message", message);
        m.putAll(obj(kv));
        return m;
    }

    static List<String> list(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A typed amount: positive, at most 2 decimals; anything else is 0. */
    static double amount(String s) {
        double v = num(s);
        return Double.isFinite(v) && v > 0 && Math.abs(v - round(v)) < 1e-9 ? v : 0;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        v = round(v);
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
    }
}
