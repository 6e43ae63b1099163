// Working replacement for the config server and user service (the *.sample-service.example domains) on a loopback port.
package com.selrorex.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.crypt.AesCrypt;
import com.selrorex.crypt.ICrypt;
import com.selrorex.utils.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class SampleServiceServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final List<String> TYPES = Arrays.asList("FREE", "TRIAL", "PREMIUM");

    private final ICrypt crypt;
    private final SecureRandom random = new SecureRandom();
    // By device id.
    private final Map<String, Account> accounts = new HashMap<>();
    private volatile String config = resource("config.json");
    private volatile int installsTotal = 3;
    private HttpServer server;

    public SampleServiceServer(@NonNull String cryptKey) {
        crypt = new AesCrypt(cryptKey);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    respond(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setConfig(@NonNull String json) {
        config = json;
    }

    public void setInstallsTotal(int total) {
        installsTotal = total;
    }

    /**
     * Back to its own data, with no users.
     */
    public synchronized void reset() {
        accounts.clear();
        config = resource("config.json");
        installsTotal = 3;
    }

    private synchronized void respond(HttpExchange exchange) throws IOException {
        List<String> path = new ArrayList<>();
        for (String part : exchange.getRequestURI().getPath().split("/")) {
            if (!part.isEmpty()) {
                path.add(part);
            }
        }
        String name = path.isEmpty() ? "" : path.get(0);
        if ("GET".equals(exchange.getRequestMethod()) && path.size() == 1) {
            if ("resolve".equals(name)) {
                send(exchange, 200, resolve(exchange.getRequestURI().getRawQuery()).toString());
            } else if ("ping".equals(name)) {
                send(exchange, 200, "");
            } else if ("ipsec.crt".equals(name)) {
                send(exchange, 200, resource(name));
            } else {
                send(exchange, 404, "");
            }
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || path.size() != ("config".equals(name) ? 3 : 2) || !path.get(path.size() - 1).matches("-?\\d+")) {
            send(exchange, 404, "");
            return;
        }
        String answer = null;
        try {
            JsonObject request = new JsonParser().parse(crypt.decrypt(read(exchange.getRequestBody()))).getAsJsonObject();
            switch (name) {
                case "config":
                    answer = config;
                    break;
                case "user":
                    answer = user(account(request)).toString();
                    break;
                case "refer":
                    refer(request, GsonUtils.getAsString(request, "refer"));
                    break;
                case "install-referrer":
                    refer(request, GsonUtils.getAsString(request, "install_referrer"));
                    break;
                case "timer":
                    answer = timer(account(request)).toString();
                    break;
                case "subscribe":
                    subscribe(account(request), request.getAsJsonArray("purchases"));
                    break;
                case "browser-popup":
                    answer = browserPopup(GsonUtils.getAsString(request, "url_hash")).toString();
                    break;
                case "translations":
                    answer = resource("translations.json");
                    break;
                default:
                    send(exchange, 404, "");
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "");
            return;
        }
        send(exchange, 200, answer == null ? "" : crypt.encrypt(answer));
    }

    @NonNull
    private Account account(@NonNull JsonObject request) {
        String deviceId = GsonUtils.getAsString(request, "device_id");
        Account account = accounts.get(deviceId);
        if (account == null) {
            // A device that changed its id keeps the user of its old id.
            account = accounts.get(GsonUtils.getAsString(request, "old_device_id"));
            if (account == null) {
                account = new Account("u" + new BigInteger(40, random).toString(36),
                        new BigInteger(64, random).toString(36));
            }
            accounts.put(deviceId, account);
        }
        return account;
    }

    private boolean timerEnabled(@NonNull Account account) {
        return !account.timerPurchased && account.installs.size() < installsTotal;
    }

    @NonNull
    private JsonObject user(@NonNull Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("type", account.type);
        user.addProperty("username", account.username);
        user.addProperty("password", account.password);
        user.addProperty("timerEnabled", timerEnabled(account));
        return user;
    }

    // The referrer names its user by username or device id, alone or among other words.
    private void refer(@NonNull JsonObject request, @Nullable String referrer) {
        if (referrer == null) {
            return;
        }
        List<String> words = new ArrayList<>(Arrays.asList(referrer.split("[^\\w.-]+")));
        words.add(referrer);
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (words.contains(entry.getKey()) || words.contains(entry.getValue().username)) {
                entry.getValue().installs.add(GsonUtils.getAsString(request, "device_id"));
                return;
            }
        }
    }

    @NonNull
    private JsonObject timer(@NonNull Account account) {
        JsonObject installs = new JsonObject();
        installs.addProperty("total", installsTotal);
        installs.addProperty("current", account.installs.size());
        JsonObject timer = new JsonObject();
        timer.addProperty("enabled", timerEnabled(account));
        timer.add("installs", installs);
        return timer;
    }

    private void subscribe(@NonNull Account account, @NonNull JsonArray purchases) {
        JsonObject billing = new JsonParser().parse(config).getAsJsonObject().getAsJsonObject("purchases");
        String trialId = GsonUtils.getAsString(billing, "activePremiumTrialId");
        List<String> premiumIds = strings(billing.get("premiumIds"));
        List<String> removeTimerIds = strings(billing.get("removeTimerIds"));
        String type = null;
        Boolean timerPurchased = null;
        for (JsonElement element : purchases) {
            String id = GsonUtils.getAsString(element, "purchase_id");
            boolean purchased = GsonUtils.getAsBoolean(element, "is_purchased");
            if (id != null && (id.equals(trialId) || premiumIds.contains(id))) {
                // A reported premium product that is no longer purchased makes the user free again.
                String kind = !purchased ? "FREE" : id.equals(trialId) ? "TRIAL" : "PREMIUM";
                type = type == null || TYPES.indexOf(kind) > TYPES.indexOf(type) ? kind : type;
            }
            if (removeTimerIds.contains(id)) {
                timerPurchased = purchased || Boolean.TRUE.equals(timerPurchased);
            }
        }
        if (type != null) {
            account.type = type;
        }
        if (timerPurchased != null) {
            account.timerPurchased = timerPurchased;
        }
    }

    @NonNull
    private JsonObject browserPopup(@Nullable String urlHash) {
        JsonArray urls = new JsonParser().parse(resource("browser_popup.json")).getAsJsonObject().getAsJsonArray("urls");
        String hash;
        try {
            hash = String.format("%040x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-1").digest(urls.toString().getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject popup = new JsonObject();
        popup.add("urls", hash.equals(urlHash) ? new JsonArray() : urls);
        popup.addProperty("url_hash", hash);
        return popup;
    }

    // Each location host of the config resolves to its own loopback address: 127.0.0.2, .3, ...
    @NonNull
    private JsonObject resolve(@Nullable String query) throws IOException {
        String name = null;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("name=")) {
                name = URLDecoder.decode(parameter.substring(5), "UTF-8");
            }
        }
        JsonObject json = new JsonParser().parse(config).getAsJsonObject();
        JsonArray locations = new JsonArray();
        for (String key : new String[]{"freeLocations", "fullLocations"}) {
            if (json.get(key) instanceof JsonArray) {
                locations.addAll(json.getAsJsonArray(key));
            }
        }
        JsonObject preferences = json.getAsJsonObject("preferences");
        if (preferences != null && preferences.get("locations") instanceof JsonObject) {
            locations.add(preferences.getAsJsonObject("locations").get("default"));
        }
        List<String> hosts = new ArrayList<>();
        for (JsonElement location : locations) {
            String host = location == null ? null : GsonUtils.getAsString(location, "dns");
            if (host != null && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        // Each answer record carries only a data field, and the object has no Status, unlike the
        // common DNS-over-HTTPS JSON answers, which add a Status code and give each record a name,
        // type and TTL. A name not found among the hosts gives an empty object here rather than a
        // status that marks it as unknown.
        JsonObject answer = new JsonObject();
        int index = hosts.indexOf(name);
        if (index >= 0) {
            JsonObject data = new JsonObject();
            data.addProperty("data", "127.0.0." + (index + 2));
            JsonArray records = new JsonArray();
            records.add(data);
            answer.add("Answer", records);
        }
        return answer;
    }

    @NonNull
    private static List<String> strings(@Nullable JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array instanceof JsonArray) {
            for (JsonElement element : (JsonArray) array) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    @NonNull
    /**
     * A data file of the server, as text.
     */
    public static String resource(@NonNull String name) {
        return read(SampleServiceServer.class.getResourceAsStream("/" + name));
    }

    @NonNull
    private static String read(@NonNull InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void send(@NonNull HttpExchange exchange, int code, @NonNull String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static final class Account {
        final String username;
        final String password;
        final Set<String> installs = new HashSet<>();
        String type = "FREE";
        boolean timerPurchased;

        Account(@NonNull String username, @NonNull String password) {
            this.username = username;
            this.password = password;
        }
    }
}
