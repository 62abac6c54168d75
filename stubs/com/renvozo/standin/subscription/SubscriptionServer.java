// Stand-in for the maker's subscription server (products, VIP state, contracts, redeem codes,
// orders, balances). It listens on 127.0.0.1, answers from what it holds - what tests put into it
// and what the app sent it - and never reports a payment as done: orders stay unpaid and no user
// becomes VIP by purchase. start() sets the "mtsub.server.url" setting that ACValue reads.
package com.renvozo.standin.subscription;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SubscriptionServer {

    private static SubscriptionServer running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    /** entrance id or biz code -> product list (JSON array of ProductListData.ListData). */
    private final Map<String, JsonArray> products = new ConcurrentHashMap<>();
    /** account id -> [valid_time, invalid_time] granted by redeem codes. */
    private final Map<String, long[]> vipPeriods = new ConcurrentHashMap<>();
    /** account id -> contracts (GetValidContractData.ListData). */
    private final Map<String, JsonArray> contracts = new ConcurrentHashMap<>();
    /** redeem code -> [duration days, used (0/1)]. */
    private final Map<String, long[]> redeemCodes = new ConcurrentHashMap<>();
    /** order id -> the parameters it was created with. */
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** access token -> account id, learned from requests that carry both. */
    private final Map<String, String> tokenAccounts = new ConcurrentHashMap<>();
    /** path -> data object a test put there (banners, rights, ...). */
    private final Map<String, JsonElement> documents = new ConcurrentHashMap<>();
    /** entrance group code -> categories (JSON array of CategoriesData.CategoryData). */
    private final Map<String, JsonArray> categories = new ConcurrentHashMap<>();
    /** account id -> meidou balance (set by tests; recharges are never paid here). */
    private final Map<String, Long> meidouBalances = new ConcurrentHashMap<>();
    /** account id -> function code -> uses left. */
    private final Map<String, Map<String, Integer>> functionUses = new ConcurrentHashMap<>();
    /** function code -> what its entrance offers (GetEntranceProductsByFunctionData). */
    private final Map<String, JsonElement> functionEntrances = new ConcurrentHashMap<>();
    /** transfer id -> the data a window handed over. */
    private final Map<String, Map<String, String>> transfers = new ConcurrentHashMap<>();
    private final List<String> requestLog = new ArrayList<>();

    private SubscriptionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in once per process and points the SDK at it. */
    public static synchronized SubscriptionServer start() {
        if (running == null) {
            try {
                running = new SubscriptionServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("mtsub.server.url", running.baseUrl());
        return running;
    }

    /** Runs it on its own on a port (default 8712); the app reaches it with -Dmtsub.server.url=http://127.0.0.1:<port>. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8712;
        running = new SubscriptionServer(port);
        System.out.println("subscription stand-in at " + running.baseUrl());
    }

    /** Forgets everything it holds (a test's fresh start). */
    public synchronized void reset() {
        products.clear();
        vipPeriods.clear();
        contracts.clear();
        redeemCodes.clear();
        orders.clear();
        tokenAccounts.clear();
        documents.clear();
        categories.clear();
        meidouBalances.clear();
        functionUses.clear();
        functionEntrances.clear();
        transfers.clear();
        requestLog.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Puts the products an entrance (by id or biz code) offers; productsJson is a JSON array. */
    public void putProducts(String entrance, String productsJson) {
        products.put(entrance, JsonParser.parseString(productsJson).getAsJsonArray());
    }

    /** Puts a contract (JSON object of GetValidContractData.ListData) for an account. */
    public void putContract(String accountId, String contractJson) {
        contracts.computeIfAbsent(accountId, k -> new JsonArray()).add(JsonParser.parseString(contractJson));
    }

    /** Puts the data object the server answers on an api path (e.g. "/v2/banner/data.json"), before its own answer. */
    public void putDocument(String path, String dataJson) {
        documents.put(path, JsonParser.parseString(dataJson));
    }

    /** Puts the categories (tabs) an entrance group offers; categoriesJson is a JSON array. */
    public void putCategories(String groupCode, String categoriesJson) {
        categories.put(groupCode, JsonParser.parseString(categoriesJson).getAsJsonArray());
    }

    /** Sets an account's meidou balance. */
    public void putMeidouBalance(String accountId, long balance) {
        meidouBalances.put(accountId, balance);
    }

    /** Puts what a function's entrance offers (a GetEntranceProductsByFunctionData JSON object). */
    public void putFunctionEntrance(String functionCode, String entranceJson) {
        functionEntrances.put(functionCode, JsonParser.parseString(entranceJson));
    }

    public int transferCount() {
        return transfers.size();
    }

    /** Grants an account uses of a function. */
    public void putFunctionUses(String accountId, String functionCode, int uses) {
        functionUses.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>()).put(functionCode, uses);
    }

    public int functionUsesLeft(String accountId, String functionCode) {
        Map<String, Integer> uses = functionUses.get(accountId);
        return uses == null ? 0 : uses.getOrDefault(functionCode, 0);
    }

    public Map<String, String> transfer(String transferId) {
        return transfers.get(transferId);
    }

    /** Issues a new redeem code worth the given days of VIP and returns it. */
    public String issueRedeemCode(int days) {
        StringBuilder sb = new StringBuilder("VC");
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        redeemCodes.put(sb.toString(), new long[]{days, 0});
        return sb.toString();
    }

    public int orderCount() {
        return orders.size();
    }

    public synchronized List<String> requestLog() {
        return new ArrayList<>(requestLog);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parseQuery(readBody(exchange.getRequestBody()), params);
        }
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requestLog.add(path);
        }
        String token = params.get("access_token");
        String accountId = params.get("account_id");
        // Account id 0 is the logged-out user: no account; a token given as the account id names none.
        if (token != null && accountId != null && !accountId.isEmpty() && !"0".equals(accountId) && !accountId.equals(token)) {
            tokenAccounts.put(token, accountId);
        }
        String body;
        try {
            body = answer(path, params);
        } catch (RuntimeException e) {
            body = error("10002", "bad request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) {
        String account = accountOf(p);
        JsonElement held = documents.get(path);
        if (held != null) return ok(held);
        switch (path) {
            case "/v2/vip/info.json":
            case "/v2/vip/info_by_group.json":
                return ok(vipInfo(account, p));
            case "/v2/vip/info_by_entrance.json": {
                // The window's form: the same VIP state under vip_info; renewal is shown while a contract is held.
                JsonObject vip = vipInfo(account, p);
                vip.addProperty("show_renew_flag", vip.get("have_valid_contract").getAsBoolean());
                JsonObject data = new JsonObject();
                data.addProperty("account_type", parseInt(p.get("account_type")));
                data.addProperty("account_id", account);
                data.add("vip_info", vip);
                data.add("rights_info", new JsonArray());
                return ok(data);
            }
            case "/v2/entrance/products.json":
                return ok(productList(p.get("entrance_id")));
            case "/v2/entrance/product_list_by_biz_code.json":
            case "/v2/meidou/entrance_products.json":
                return ok(productList(p.get("entrance_biz_code")));
            case "/v2/entrance/product_lists_by_biz_code.json": {
                // One tab, selected, holding the products the entrance offers.
                JsonObject tab = new JsonObject();
                tab.addProperty("select", 1);
                tab.add("products", productList(p.get("entrance_biz_code")).get("data"));
                JsonArray tabs = new JsonArray();
                tabs.add(tab);
                JsonObject data = new JsonObject();
                data.add("product_list", tabs);
                return ok(data);
            }
            case "/v2/product/list.json": {
                JsonArray all = new JsonArray();
                for (JsonArray list : products.values()) all.addAll(list);
                JsonObject data = new JsonObject();
                data.add("data", all);
                return ok(data);
            }
            case "/v2/contract/valid.json":
            case "/v2/contract/valid_by_group.json": {
                // No valid contract: the list is left out (the client reads a null list as none).
                JsonObject data = new JsonObject();
                JsonArray list = contracts.get(account);
                if (list != null && list.size() > 0) data.add("data", list);
                return ok(data);
            }
            case "/v2/contract/unsign.json":
            case "/v2/contract/relieve.json":
                return removeContract(p.get("contract_id"));
            case "/v2/redeem/use.json":
                return useRedeemCode(account, p.get("redeem_code"));
            case "/v2/redeem/prefix.json":
                return ok(redeemPrefix());
            case "/v2/transaction/create.json":
                return createOrder(p);
            case "/v2/transaction/progress_check.json":
                return progress(p.get("transaction_id"));
            case "/v2/transaction/status.json": {
                if (!orders.containsKey(p.get("transaction_id"))) return error("B0103", "order not found");
                JsonObject data = new JsonObject();
                data.addProperty("code", 0);
                data.addProperty("message", "unpaid");
                return ok(data);
            }
            case "/v2/virtual_currency/balance.json": {
                long balance = meidouBalances.getOrDefault(account, 0L);
                JsonObject data = new JsonObject();
                data.addProperty("meidou_balance", balance);
                data.addProperty("meiye_balance", 0);
                data.addProperty("total_amount", balance);
                return ok(data);
            }
            case "/v2/meidou/balance.json": {
                JsonObject data = new JsonObject();
                data.addProperty("balance", meidouBalances.getOrDefault(account, 0L));
                return ok(data);
            }
            case "/v2/function/user_check.json": {
                JsonObject data = new JsonObject();
                data.addProperty("result", isVip(account) || functionUsesLeft(account, p.get("function_code")) > 0);
                return ok(data);
            }
            case "/v2/function/entrance_products.json": {
                JsonElement entrance = functionEntrances.get(String.valueOf(p.get("function_code")));
                return entrance != null ? ok(entrance) : error("B0403", "no entrance for function " + p.get("function_code"));
            }
            case "/v2/function/user_consume.json":
                return consumeFunction(account, p.get("function_code"));
            case "/v2/entrance/category_list_by_group.json": {
                JsonObject data = new JsonObject();
                String group = p.get("category_group_code");
                data.add("data", group == null ? new JsonArray() : categories.getOrDefault(group, new JsonArray()));
                return ok(data);
            }
            case "/v2/transaction/transfer_data.json": {
                String id = "T" + ids.incrementAndGet();
                transfers.put(id, new HashMap<>(p));
                JsonObject data = new JsonObject();
                data.addProperty("transfer_id", id);
                return ok(data);
            }
            case "/v2/rights/list.json":
            case "/v2/entrance/banner_list_by_group.json": {
                // No rights (banners) were put for this path: none.
                JsonObject none = new JsonObject();
                none.add("data", new JsonArray());
                return ok(none);
            }
            case "/v2/banner/data.json": {
                JsonObject banner = new JsonObject();
                banner.add("material_list", new JsonArray());
                JsonObject none = new JsonObject();
                none.add("banner", banner);
                return ok(none);
            }
            default:
                return error("10404", "unknown api " + path);
        }
    }

    /** The account a request stands for: its account id, else its access token; a token known to belong to an account stands for it. */
    private String accountOf(Map<String, String> p) {
        String account = p.get("account_id");
        if (account == null || account.isEmpty() || "0".equals(account)) account = p.get("access_token");
        if (account == null) return "";
        return tokenAccounts.getOrDefault(account, account);
    }

    private boolean isVip(String account) {
        long[] period = vipPeriods.get(account);
        long now = System.currentTimeMillis();
        return period != null && period[0] <= now && now < period[1];
    }

    private JsonObject vipInfo(String account, Map<String, String> p) {
        long[] period = vipPeriods.get(account);
        JsonObject data = new JsonObject();
        data.addProperty("account_type", parseInt(p.get("account_type")));
        data.addProperty("account_id", account);
        data.addProperty("is_vip", isVip(account));
        data.addProperty("use_vip", isVip(account));
        data.addProperty("valid_time", period == null ? 0 : period[0]);
        data.addProperty("invalid_time", period == null ? 0 : period[1]);
        data.addProperty("have_valid_contract", contracts.containsKey(account) && contracts.get(account).size() > 0);
        data.addProperty("expire_days", period == null ? 0
                : Math.max(0, (System.currentTimeMillis() - period[1]) / 86_400_000L));
        data.addProperty("show_tips", "");
        return data;
    }

    private JsonObject productList(String entrance) {
        JsonObject data = new JsonObject();
        data.add("data", entrance == null ? new JsonArray() : products.getOrDefault(entrance, new JsonArray()));
        return data;
    }

    private String removeContract(String contractId) {
        for (JsonArray list : contracts.values()) {
            for (int i = 0; i < list.size(); i++) {
                JsonElement c = list.get(i);
                if (c.getAsJsonObject().get("contract_id").getAsString().equals(contractId)) {
                    list.remove(i);
                    JsonObject data = new JsonObject();
                    data.addProperty("code", 0);
                    return ok(data);
                }
            }
        }
        return error("B0201", "contract not found");
    }

    /** One use of the function: a VIP uses it freely, others spend a use they hold. */
    private String consumeFunction(String account, String functionCode) {
        if (account.isEmpty()) return error("B0303", "login required");
        if (functionCode == null || functionCode.isEmpty()) return error("B0401", "function_code missing");
        JsonObject data = new JsonObject();
        if (isVip(account)) {
            data.addProperty("result", true);
            return ok(data);
        }
        int left = functionUsesLeft(account, functionCode);
        if (left <= 0) return error("B0402", "no rights for function " + functionCode);
        functionUses.get(account).put(functionCode, left - 1);
        data.addProperty("result", true);
        return ok(data);
    }

    private String useRedeemCode(String account, String code) {
        long[] entry = code == null ? null : redeemCodes.get(code.toUpperCase());
        if (entry == null) return error("B0301", "redeem code does not exist");
        if (entry[1] != 0) return error("B0302", "redeem code already used");
        if (account.isEmpty()) return error("B0303", "login required");
        entry[1] = 1;
        long now = System.currentTimeMillis();
        long[] period = vipPeriods.get(account);
        long start = period != null && period[1] > now ? period[0] : now;
        long end = Math.max(now, period == null ? now : period[1]) + entry[0] * 86_400_000L;
        vipPeriods.put(account, new long[]{start, end});
        JsonObject data = new JsonObject();
        data.addProperty("redeem_duration", entry[0]);
        data.addProperty("activity_id", "redeem-" + code.substring(0, 4));
        return ok(data);
    }

    private JsonObject redeemPrefix() {
        JsonObject data = new JsonObject();
        data.addProperty("redeem_code_length", 12);
        JsonArray list = new JsonArray();
        JsonObject prefix = new JsonObject();
        prefix.addProperty("prefix_regular", "^VC[A-Z0-9]{10}$");
        prefix.addProperty("prefix_code_start", "VC");
        prefix.addProperty("prefix_code_end", "VC");
        list.add(prefix);
        data.add("prefix_list", list);
        return data;
    }

    private String createOrder(Map<String, String> p) {
        String productId = p.get("product_id");
        if (productId == null || productId.isEmpty()) return error("B0101", "product_id missing");
        String orderId = String.valueOf(ids.incrementAndGet());
        orders.put(orderId, new HashMap<>(p));
        JsonObject data = new JsonObject();
        data.addProperty("transaction_type", 1);
        data.addProperty("transaction_id", orderId);
        data.addProperty("financial_content", "order_id=" + orderId + "&product_id=" + productId);
        data.addProperty("pay_mode", 1);
        return ok(data);
    }

    private String progress(String orderId) {
        if (orderId == null || !orders.containsKey(orderId)) return error("B0103", "order not found");
        JsonObject data = new JsonObject();
        data.addProperty("transaction_type", 1);
        data.addProperty("transaction_id", Long.parseLong(orderId));
        data.addProperty("transaction_status", 0);
        data.addProperty("delivery_status", 0);
        data.addProperty("pay_status", 0);
        return ok(data);
    }

    private String ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", data);
        return gson.toJson(body);
    }

    private String error(String errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("error_code", errorCode);
        body.addProperty("message", message);
        return gson.toJson(body);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
