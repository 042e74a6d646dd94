// Stand-in for the Tapsell ad server (a remote service that can't be reached here): answers the
// SDK's requests at the suggestions path on 127.0.0.1 from the suggestions it is given. Point the
// SDK at it with the system property tapsell.server = url().
package ir.tapsell.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdServer {
    /** Every request body received, parsed. */
    public final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final List<Map<String, Object>> suggestions;
    private final int userCoins;
    private final Set<Object> awarded = new HashSet<Object>();
    private final HttpServer server;

    /**
     * Each suggestion has the SDK's item fields (id, sku, title, checkStrategy, actionOnClick,
     * awardCoin, ...) and its "type".
     */
    public AdServer(List<Map<String, Object>> suggestions, int userCoins) throws IOException {
        this.suggestions = suggestions;
        this.userCoins = userCoins;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/suggestions/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The suggestions of the requested type (all without one or for -1), the user's coins, and
     * for requestType "3" the award of the suggestions sent as done, each awarded once.
     */
    private void answer(HttpExchange exchange) throws IOException {
        Gson gson = new Gson();
        Map<String, Object> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), Map.class);
        requests.add(request);
        Number type = (Number) request.get("type");
        List<String> done = Arrays.asList(String.valueOf(request.get("doneSuggestions")).split(","));
        boolean toAward = "3".equals(request.get("requestType"));
        List<Map<String, Object>> answered = new ArrayList<Map<String, Object>>();
        int award = 0;
        for (Map<String, Object> s : suggestions) {
            if (type == null || type.intValue() == -1 || type.intValue() == ((Number) s.get("type")).intValue())
                answered.add(s);
            if (toAward && done.contains(s.get("id")) && awarded.add(s.get("id")))
                award += ((Number) s.get("awardCoin")).intValue();
        }
        Map<String, Object> response = new HashMap<String, Object>();
        response.put("suggestions", answered);
        response.put("userTapCoinAmount", userCoins);
        if (toAward)
            response.put("awardedCoin", award);
        byte[] body = gson.toJson(response).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
