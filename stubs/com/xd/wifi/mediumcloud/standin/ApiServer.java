/*
 * Stand-in for the app's API server (apix/KSDApiService), for runs and tests on 127.0.0.1 (point
 * the app at it with -Dksd.api.host=<the base URL start returns>). Every answer has the
 * KSDApiResult shape {code, message, data} and is built from the request:
 * - POST ntyyap/agmbrv/protocol/config/getConfig.json: a KSDAgreementConfig for each protocolType
 *   1 (隐私政策), 2 (用户协议), 7 (第三方SDK列表), 8 (收集个人信息明示清单), carrying the request's
 *   reqAppSource and channel headers, whose protocolUrl is a page of this server
 *   (protocol/<appSource>/<type>.html, a small HTML page with that title).
 * - POST ntyyap/agmbrv/configInfo/list.json: the KSDUpdateBean for the KSDUpdateRequest's
 *   configKey, its configValue the JSON of the KSDUpdateInfoBean set for that key (status 1);
 *   data null when no info is set for the key.
 * - POST ntyyap/agmbrv/feedback/add.json: stores the posted KSDFeedbackBean and answers code 200
 *   with a message (also in data, which the app shows); a body without content gets code 400 and
 *   nothing is stored; while a refusal message is set, every feedback gets code 500 with it.
 * Manual run: java ... com.xd.wifi.mediumcloud.standin.ApiServer <port> [<configKey> <KSDUpdateInfoBean JSON>]
 */
package com.xd.wifi.mediumcloud.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xd.wifi.mediumcloud.apix.KSDApiResult;
import com.xd.wifi.mediumcloud.model.KSDAgreementConfig;
import com.xd.wifi.mediumcloud.model.KSDFeedbackBean;
import com.xd.wifi.mediumcloud.model.KSDUpdateBean;
import com.xd.wifi.mediumcloud.model.KSDUpdateInfoBean;
import com.xd.wifi.mediumcloud.model.KSDUpdateRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final String API = "/ntyyap/agmbrv/";
    private static final int[] PROTOCOL_TYPES = {1, 2, 7, 8};
    private static final Map<Integer, String> PROTOCOL_TITLES = Map.of(
            1, "隐私政策", 2, "用户协议", 7, "第三方SDK列表", 8, "收集个人信息明示清单");
    private static final Pattern PAGE = Pattern.compile("/protocol/([^/]+)/(\\d+)\\.html");

    private static final Gson gson = new Gson();
    private static final Map<String, KSDUpdateInfoBean> updateInfos = new HashMap<>();
    private static final List<KSDFeedbackBean> feedbacks = new CopyOnWriteArrayList<>();
    private static final AtomicInteger feedbackRequests = new AtomicInteger();
    private static volatile String feedbackRefusal;
    private static HttpServer server;

    private ApiServer() {
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its base URL, e.g.
     * "http://127.0.0.1:40123/". A server started before is stopped first; update infos, stored
     * feedbacks, the request count and the refusal start empty.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        synchronized (updateInfos) {
            updateInfos.clear();
        }
        feedbacks.clear();
        feedbackRequests.set(0);
        feedbackRefusal = null;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API + "protocol/config/getConfig.json", ApiServer::agreementConfigs);
        server.createContext(API + "configInfo/list.json", ApiServer::updateConfig);
        server.createContext(API + "feedback/add.json", ApiServer::feedback);
        server.createContext("/protocol/", ApiServer::page);
        server.start();
        return getBaseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The page URL getConfig.json hands out for this app source and protocol type. */
    public static String getProtocolUrl(String appSource, int protocolType) {
        return pageUrl("127.0.0.1:" + server.getAddress().getPort(), appSource, protocolType);
    }

    /** Sets (or, with null, removes) the update info configInfo/list.json answers for configKey. */
    public static void setUpdateInfo(String configKey, KSDUpdateInfoBean info) {
        synchronized (updateInfos) {
            if (info == null) {
                updateInfos.remove(configKey);
            } else {
                updateInfos.put(configKey, info);
            }
        }
    }

    /** The feedbacks stored so far, oldest first. */
    public static List<KSDFeedbackBean> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Number of feedback/add.json requests since start, refused ones included. */
    public static int getFeedbackRequestCount() {
        return feedbackRequests.get();
    }

    /** While non-null, every feedback is refused with code 500 and this message. */
    public static void setFeedbackRefusal(String message) {
        feedbackRefusal = message;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: ApiServer <port, 0 = any> [<configKey> <KSDUpdateInfoBean JSON>]");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0])));
        if (args.length == 3) {
            setUpdateInfo(args[1], gson.fromJson(args[2], KSDUpdateInfoBean.class));
        }
    }

    private static void agreementConfigs(HttpExchange exchange) throws IOException {
        String appSource = exchange.getRequestHeaders().getFirst("reqAppSource");
        List<KSDAgreementConfig> configs = new ArrayList<>();
        for (int type : PROTOCOL_TYPES) {
            KSDAgreementConfig config = new KSDAgreementConfig();
            config.setAppSource(appSource);
            config.setChannel(exchange.getRequestHeaders().getFirst("channel"));
            config.setProtocolType(type);
            config.setProtocolUrl(pageUrl(exchange.getRequestHeaders().getFirst("Host"), appSource, type));
            configs.add(config);
        }
        reply(exchange, new KSDApiResult<>(200, "success", configs));
    }

    private static void updateConfig(HttpExchange exchange) throws IOException {
        KSDUpdateRequest request = read(exchange, KSDUpdateRequest.class);
        String configKey = request == null ? null : request.getConfigKey();
        KSDUpdateInfoBean info;
        synchronized (updateInfos) {
            info = updateInfos.get(configKey);
        }
        if (info == null) {
            reply(exchange, new KSDApiResult<KSDUpdateBean>(200, "no config for " + configKey, null));
            return;
        }
        KSDUpdateBean bean = new KSDUpdateBean();
        bean.setConfigKey(configKey);
        bean.setConfigValue(gson.toJson(info));
        bean.setStatus(1);
        reply(exchange, new KSDApiResult<>(200, "success", bean));
    }

    private static void feedback(HttpExchange exchange) throws IOException {
        feedbackRequests.incrementAndGet();
        KSDFeedbackBean bean = read(exchange, KSDFeedbackBean.class);
        if (bean == null || bean.getContent() == null || bean.getContent().trim().isEmpty()) {
            reply(exchange, new KSDApiResult<String>(400, "反馈内容不能为空", null));
            return;
        }
        String refusal = feedbackRefusal;
        if (refusal != null) {
            reply(exchange, new KSDApiResult<String>(500, refusal, null));
            return;
        }
        feedbacks.add(bean);
        String message = "反馈已提交（第" + feedbacks.size() + "条），感谢您的意见";
        reply(exchange, new KSDApiResult<>(200, message, message));
    }

    private static void page(HttpExchange exchange) throws IOException {
        Matcher matcher = PAGE.matcher(exchange.getRequestURI().getPath());
        String title = matcher.matches() ? PROTOCOL_TITLES.get(Integer.parseInt(matcher.group(2))) : null;
        if (title == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + matcher.group(1) + "</p></body></html>";
        send(exchange, "text/html; charset=utf-8", html);
    }

    private static String pageUrl(String host, String appSource, int protocolType) {
        return "http://" + host + "/protocol/" + appSource + "/" + protocolType + ".html";
    }

    private static <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private static void reply(HttpExchange exchange, KSDApiResult<?> result) throws IOException {
        send(exchange, "application/json; charset=utf-8", gson.toJson(result));
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
