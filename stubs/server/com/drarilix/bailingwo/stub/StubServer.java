/*
 * Imitates the sign-in providers' web APIs only in part: an account is found in stub-data.json by
 * code, token or uid alone, while the real WeChat and QQ APIs also check the app's id and secret
 * or consumer key, and each answer carries only the few fields built below.
 */
package com.drarilix.bailingwo.stub;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okio.Buffer;

/**
 * Stand-in for the app's servers (www.storefront.example, www.shop.example,
 * www.app-vendor.example, www.app-service.example) and for the sign-in providers' web APIs
 * (api.weixin.qq.com, graph.qq.com, api.weibo.com), for the tests and the start. It runs inside
 * the test JVM: that JVM's https proxy (https.proxyHost/https.proxyPort) is this server, which
 * answers each CONNECT by turning the tunnel into TLS with the key in stub.keystore (made at build
 * time for those host names, and trusted through javax.net.ssl.trustStore), then routes the
 * requests inside by Host header and path.
 * <p>
 * Every answer is computed from the request and stub-data.json (items, accounts, keywords, update,
 * the likes each user starts with) plus what the app sent before (likes, refreshed WeChat tokens).
 * Lists are paged by add_time: "time" asks for the items older than it, or newer with up=1.
 */
public class StubServer {
    /** Items in one page of a list. */
    private static final int PAGE = 4;
    /** Dates in one page of the home list. */
    private static final int HOME_DATES = 2;
    /** The home row of a date shows four strategies. */
    private static final int HOME_PER_DATE = 4;
    /** Where the server of another class loader (another Robolectric sandbox) leaves its stop. */
    private static final String STOP_KEY = "stub.server.stop";
    /** MockWebServer logs every request; only its warnings are kept. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    /** Every request answered, CONNECTs and images left out, oldest first. reset() empties it. */
    public static final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());

    private static MockWebServer sServer;
    private static Runnable sStop;
    private static JSONObject sData;
    /** All items, newest first. */
    private static List<JSONObject> sItems;
    /** user id -> ids of the items he likes, in the order liked. */
    private static final Map<String, Set<String>> sLikes = new HashMap<String, Set<String>>();
    /** WeChat access token -> account, the refreshed tokens included. */
    private static final Map<String, JSONObject> sWechatTokens = new HashMap<String, JSONObject>();
    private static final Set<String> sFailing = new HashSet<String>();
    private static final Map<String, MockResponse> sAnswers = new HashMap<String, MockResponse>();
    private static int sRefreshCount;

    /**
     * One request as the server saw it.
     */
    public static final class Recorded {
        public final String host;
        public final String method;
        /** Path with query, e.g. "/like?". */
        public final String path;
        /** The form body, "" for a GET. */
        public final String body;

        Recorded(String host, String method, String path, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /**
         * A field of the query or the form, decoded; null when absent.
         */
        public String param(String name) {
            return params(this).get(name);
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (body.length() > 0 ? " " + body : "");
        }
    }

    /**
     * Starts the server on the port stub.port, with the key of stub.keystore / stub.storepass, and
     * the state of stub-data.json. Does nothing when this class's server is already running.
     */
    public static synchronized void start() throws IOException {
        Object stop = System.getProperties().get(STOP_KEY);
        if (sServer != null && stop == sStop) {
            return;
        }
        // Each Robolectric sandbox loads its own copy of this class: the copy that starts last
        // takes the port over, so the requests reach the state its tests read.
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
        try {
            sData = new JSONObject(readData());
            sItems = new ArrayList<JSONObject>();
            JSONArray items = sData.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                sItems.add(items.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("stub-data.json: " + e.getMessage(), e);
        }
        Collections.sort(sItems, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("add_time").compareTo(a.optString("add_time"));
            }
        });
        reset();

        LOG.setLevel(Level.WARNING);
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.useHttps(sslContext().getSocketFactory(), true);
        server.setProtocolNegotiationEnabled(false);
        server.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.port", 18443));
        sServer = server;
        sStop = new Runnable() {
            @Override
            public void run() {
                try {
                    server.shutdown();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        System.getProperties().put(STOP_KEY, sStop);
    }

    /**
     * Back to the data file's state: its likes, no refreshed tokens, no failing paths, no
     * recorded requests.
     */
    public static synchronized void reset() {
        requests.clear();
        sFailing.clear();
        sAnswers.clear();
        sLikes.clear();
        sWechatTokens.clear();
        sRefreshCount = 0;
        JSONObject likes = sData.optJSONObject("likes");
        for (Iterator<String> users = likes.keys(); users.hasNext(); ) {
            String user = users.next();
            JSONArray ids = likes.optJSONArray(user);
            Set<String> set = new LinkedHashSet<String>();
            for (int i = 0; i < ids.length(); i++) {
                set.add(ids.optString(i));
            }
            sLikes.put(user, set);
        }
        for (JSONObject account : accounts("wechat")) {
            sWechatTokens.put(account.optString("access_token"), account);
        }
    }

    /**
     * Requests whose path starts with prefix (e.g. "/mylike") get no answer: the connection is
     * closed after the request, so the app's call fails as with no network. Until reset().
     */
    public static synchronized void failPath(String prefix) {
        sFailing.add(prefix);
    }

    /** Requests whose path starts with prefix get answer instead (e.g. an error status). Until reset(). */
    public static synchronized void answerPath(String prefix, MockResponse answer) {
        sAnswers.put(prefix, answer);
    }

    private static MockResponse answer(RecordedRequest request) {
        String host = request.getHeader("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        Recorded seen = new Recorded(host, request.getMethod(), request.getPath(), request.getBody().readUtf8());
        // Picasso's image loads outlive the screen that asked for them: they are left out, so a
        // test sees the app's own calls only.
        if (!seen.path.startsWith("/img/")) {
            requests.add(seen);
        }
        synchronized (StubServer.class) {
            for (String prefix : sFailing) {
                if (seen.path.startsWith(prefix)) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
            }
            for (Map.Entry<String, MockResponse> given : sAnswers.entrySet()) {
                if (seen.path.startsWith(given.getKey())) {
                    return given.getValue();
                }
            }
            try {
                return route(seen, params(seen));
            } catch (JSONException e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private static MockResponse route(Recorded seen, Map<String, String> p) throws JSONException {
        String path = seen.path.indexOf('?') >= 0 ? seen.path.substring(0, seen.path.indexOf('?')) : seen.path;
        String user = p.get("user");
        if (path.startsWith("/img/")) {
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png(path)));
        }
        if ("www.storefront.example".equals(seen.host)) {
            if ("/catalogue".equals(path)) {
                int banners = toInt(p.get("tab")) == 0 && isEmpty(p.get("time")) ? banners().size() : 0;
                return json(data(catalogue(p), banners, user));
            } else if ("/article".equals(path)) {
                return json(data(page(since(items(1), p)), 0, user));
            } else if ("/product".equals(path)) {
                return json(data(related(find(p.get("id"))), 0, user));
            } else if ("/search".equals(path)) {
                return json(data(search(p.get("keyword")), 0, user));
            } else if ("/like".equals(path)) {
                like(user, p.get("id"), "1".equals(p.get("like")));
                return json(new JSONObject().put("ret", 0));
            } else if ("/keyword".equals(path)) {
                return json(sData.getJSONObject("keyword"));
            } else if ("/mylike".equals(path)) {
                return json(data(myLikes(user), 0, user));
            } else if ("/detail".equals(path)) {
                return json(detail(find(p.get("id")), user));
            } else if ("/page".equals(path)) {
                return page(find(p.get("id")));
            }
        } else if ("www.shop.example".equals(seen.host)) {
            if ("/share".equals(path)) {
                System.out.println("[StubServer] share " + p);
                return json(new JSONObject().put("ret", 0));
            } else if ("/item".equals(path)) {
                return page(find(p.get("id")));
            }
        } else if ("www.app-vendor.example".equals(seen.host)) {
            JSONObject update = sData.getJSONObject("update");
            if ("/update".equals(path)) {
                return json(update);
            } else if (path.equals(HttpUrl.parse(update.getString("downloadUrl")).encodedPath())) {
                return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(new Buffer().write(apk(update.getString("versionName"))));
            }
        } else if ("www.app-service.example".equals(seen.host)) {
            if ("/feedback".equals(path)) {
                System.out.println("[StubServer] feedback " + p);
                return json(new JSONObject().put("ret", 0));
            }
        } else if ("api.weixin.qq.com".equals(seen.host)) {
            if ("/sns/oauth2/access_token".equals(path)) {
                // Only code is read; the appid, secret and grant_type that WeChat's endpoint
                // requires are not checked.
                return json(wechatToken(account("wechat", "code", p.get("code"))));
            } else if ("/sns/userinfo".equals(path)) {
                return json(wechatUserInfo(sWechatTokens.get(p.get("access_token")), p.get("openid")));
            } else if ("/sns/oauth2/refresh_token".equals(path)) {
                // Only refresh_token is read; appid and grant_type, which WeChat requires, are not
                // checked.
                return json(wechatRefresh(account("wechat", "refresh_token", p.get("refresh_token"))));
            }
        } else if ("graph.qq.com".equals(seen.host)) {
            if ("/user/get_user_info".equals(path)) {
                // oauth_consumer_key, which QQ's API requires, is not checked.
                return json(qqUserInfo(account("qq", "access_token", p.get("access_token")), p.get("openid")));
            }
        } else if ("api.weibo.com".equals(seen.host)) {
            if ("/2/users/show.json".equals(path)) {
                return weiboUser(account("weibo", "access_token", p.get("access_token")), p.get("uid"));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * tab 0: the banners (first page only) and the strategies of HOME_DATES dates, at most
     * HOME_PER_DATE of a date; tab 1: products; tab 2: the strategies of the theme.
     */
    private static List<JSONObject> catalogue(Map<String, String> p) {
        int tab = toInt(p.get("tab"));
        if (tab == 1) {
            return page(since(items(2), p));
        } else if (tab == 2) {
            List<JSONObject> ofTheme = new ArrayList<JSONObject>();
            for (JSONObject item : items(0)) {
                if (item.optInt("theme") == toInt(p.get("theme"))) {
                    ofTheme.add(item);
                }
            }
            return page(since(ofTheme, p));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (isEmpty(p.get("time"))) {
            list.addAll(banners());
        }
        String date = null;
        int dates = 0;
        int ofDate = 0;
        for (JSONObject item : since(items(0), p)) {
            String day = item.optString("add_time").substring(0, 10);
            if (!day.equals(date)) {
                if (++dates > HOME_DATES) {
                    break;
                }
                date = day;
                ofDate = 0;
            }
            if (ofDate++ < HOME_PER_DATE) {
                list.add(item);
            }
        }
        return list;
    }

    private static List<JSONObject> banners() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : sItems) {
            if (item.optInt("banner") == 1) {
                list.add(item);
            }
        }
        return list;
    }

    private static List<JSONObject> items(int weight) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : sItems) {
            if (item.optInt("weight") == weight) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Keeps the items older than "time", or newer with up=1; all of them when time is empty.
     */
    private static List<JSONObject> since(List<JSONObject> items, Map<String, String> p) {
        String time = p.get("time");
        if (isEmpty(time)) {
            return items;
        }
        boolean up = "1".equals(p.get("up"));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            int c = item.optString("add_time").compareTo(time);
            if (up ? c > 0 : c < 0) {
                list.add(item);
            }
        }
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> items) {
        return items.subList(0, Math.min(PAGE, items.size()));
    }

    private static JSONObject find(String id) {
        for (JSONObject item : sItems) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The products of a strategy, each with its detail images (two, comma-separated) when it has
     * them.
     */
    private static List<JSONObject> related(JSONObject strategy) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ids = strategy != null ? strategy.optJSONArray("products") : null;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject product = find(ids.optString(i));
            if (product != null) {
                if (product.has("detail_image_url")) {
                    product = new JSONObject(product.toString()).put("image_url", product.getString("detail_image_url"));
                }
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Strategies, then articles, then products whose title or content holds the keyword.
     */
    private static List<JSONObject> search(String keyword) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int weight = 0; !isEmpty(keyword) && weight <= 2; weight++) {
            for (JSONObject item : items(weight)) {
                if (item.optString("title").contains(keyword) || item.optString("content").contains(keyword)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private static void like(String user, String id, boolean like) {
        if (isEmpty(user) || "none".equals(user) || isEmpty(id)) {
            return;
        }
        Set<String> ids = sLikes.get(user);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            sLikes.put(user, ids);
        }
        if (like) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
    }

    private static boolean likes(String user, String id) {
        Set<String> ids = sLikes.get(user);
        return ids != null && ids.contains(id);
    }

    /**
     * The user's liked items, the last liked first.
     */
    private static List<JSONObject> myLikes(String user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (sLikes.containsKey(user)) {
            for (String id : sLikes.get(user)) {
                JSONObject item = find(id);
                if (item != null) {
                    list.add(0, item);
                }
            }
        }
        return list;
    }

    /**
     * {"love": 1 when the user likes the item, "id": the ids of its products he likes}.
     */
    private static JSONObject detail(JSONObject item, String user) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray products = item != null ? item.optJSONArray("products") : null;
        for (int i = 0; products != null && i < products.length(); i++) {
            if (likes(user, products.optString(i))) {
                ids.put(products.optString(i));
            }
        }
        return new JSONObject().put("love", item != null && likes(user, item.optString("id")) ? 1 : 0).put("id", ids);
    }

    /**
     * {"data":[...]}: each item as the app reads it, with its category, the user's "like" and the
     * likes of all users counted in love_rate. The first banners items go as banners (category 0).
     */
    private static JSONObject data(List<JSONObject> items, int banners, String user) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            JSONObject out = new JSONObject();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"products".equals(key) && !"banner".equals(key) && !"detail_image_url".equals(key)) {
                    out.put(key, item.get(key));
                }
            }
            int weight = item.optInt("weight");
            String id = item.optString("id");
            int count = 0;
            for (Set<String> ids : sLikes.values()) {
                if (ids.contains(id)) {
                    count++;
                }
            }
            out.put("category", array.length() < banners ? 0 : weight == 0 ? 1 : weight == 1 ? 3 : 2);
            out.put("like", likes(user, id) ? 1 : 0);
            out.put("love_rate", item.optInt("love_rate") + count);
            array.put(out);
        }
        return new JSONObject().put("data", array);
    }

    private static List<JSONObject> accounts(String platform) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = sData.optJSONObject("accounts").optJSONArray(platform);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject account(String platform, String key, String value) {
        for (JSONObject account : accounts(platform)) {
            if (!isEmpty(value) && value.equals(account.optString(key))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject wechatToken(JSONObject account) throws JSONException {
        if (account == null) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        return new JSONObject().put("access_token", account.getString("access_token"))
                .put("expires_in", 7200)
                .put("refresh_token", account.getString("refresh_token"))
                .put("openid", account.getString("openid"))
                .put("scope", "snsapi_userinfo")
                .put("unionid", account.getString("unionid"));
    }

    private static JSONObject wechatRefresh(JSONObject account) throws JSONException {
        if (account == null) {
            return new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
        }
        // The new token is the account's token plus a counter, e.g. "abc-1" and then "abc-2", and
        // the earlier tokens stay in sWechatTokens; WeChat issues opaque tokens that do not follow
        // from the old one.
        String token = account.getString("access_token") + "-" + (++sRefreshCount);
        sWechatTokens.put(token, account);
        return new JSONObject().put("access_token", token)
                .put("expires_in", 7200)
                .put("refresh_token", account.getString("refresh_token"))
                .put("openid", account.getString("openid"))
                .put("scope", "snsapi_userinfo");
    }

    private static JSONObject wechatUserInfo(JSONObject account, String openid) throws JSONException {
        if (account == null || !account.optString("openid").equals(openid)) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential, access_token is invalid or not latest");
        }
        JSONObject out = new JSONObject();
        String[] keys = {"openid", "nickname", "sex", "province", "city", "country", "headimgurl"};
        for (String key : keys) {
            out.put(key, account.get(key));
        }
        return out.put("privilege", new JSONArray()).put("unionid", account.getString("unionid"));
    }

    private static JSONObject qqUserInfo(JSONObject account, String openid) throws JSONException {
        if (account == null || !account.optString("openid").equals(openid)) {
            return new JSONObject().put("ret", 100013).put("msg", "access token非法");
        }
        // Only nickname and figureurl_qq_2 besides ret and msg, while QQ's get_user_info also
        // returns gender, other figure URLs and more.
        return new JSONObject().put("ret", 0).put("msg", "")
                .put("nickname", account.getString("nickname"))
                .put("figureurl_qq_2", account.getString("figureurl_qq_2"));
    }

    private static MockResponse weiboUser(JSONObject account, String uid) throws JSONException {
        if (account == null || !account.optString("uid").equals(uid)) {
            return json(new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
                    .put("request", "/2/users/show.json")).setResponseCode(400);
        }
        // Only five user fields, while Weibo's users/show also returns many others, such as
        // location and followers_count.
        return json(new JSONObject().put("id", Long.parseLong(account.getString("uid")))
                .put("idstr", account.getString("uid"))
                .put("name", account.getString("name"))
                .put("screen_name", account.getString("name"))
                .put("avatar_large", account.getString("avatar_large")));
    }

    private static MockResponse json(JSONObject object) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(object.toString());
    }

    /** The web page of a strategy, article or product: its title and content. */
    private static MockResponse page(JSONObject item) {
        if (item == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><meta charset=\"utf-8\"><title>" + item.optString("title") + "</title></head><body><h1>"
                        + item.optString("title") + "</h1><p>" + item.optString("content") + "</p></body></html>");
    }

    private static Map<String, String> params(Recorded seen) {
        Map<String, String> map = new HashMap<String, String>();
        int q = seen.path.indexOf('?');
        String all = (q >= 0 ? seen.path.substring(q + 1) : "") + "&" + seen.body;
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /** A small PNG of one colour, picked by the path. */
    private static byte[] png(String path) {
        int[] colours = {0xF4B183, 0xA9D18E, 0x9DC3E6, 0xFFD966, 0xC9A0DC, 0xF8CBAD, 0x8FAADC, 0xB4C7E7};
        int rgb = colours[(path.hashCode() & 0x7fffffff) % colours.length];
        int w = 32;
        int h = 32;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < h; y++) {
                deflater.write(0);
                for (int x = 0; x < w; x++) {
                    deflater.write(rgb >> 16);
                    deflater.write(rgb >> 8);
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(w);
            ihdr.writeInt(h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** The downloaded update: a small zip standing for the new APK. */
    private static byte[] apk(String versionName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("好物小站 " + versionName + "\n").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        String file = System.getProperty("stub.keystore");
        String pass = System.getProperty("stub.storepass");
        if (file == null || pass == null) {
            throw new IOException("stub.keystore and stub.storepass must be set");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, pass.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, pass.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("stub key " + file + ": " + e.getMessage(), e);
        }
    }

    private static String readData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("stub-data.json");
        if (in == null) {
            throw new IOException("stub-data.json is not on the class path");
        }
        try {
            return new Buffer().readFrom(in).readUtf8();
        } finally {
            in.close();
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
