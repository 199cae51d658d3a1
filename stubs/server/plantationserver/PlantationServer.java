/*
 * Stand-in for the plantation server, which cannot be had. It takes the report that the app POSTs
 * to myplant/api/submitData, refuses one that lacks a required field, keeps the others in memory
 * with the headers they came with, and answers with a message made from what it stored. Built on
 * the JDK's com.sun.net.httpserver and Gson; it listens on the loopback address only.
 */
package plantationserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlantationServer implements HttpHandler {

    private static final String[] REQUIRED_FIELDS = {"perName", "perPhone", "districtId", "talukaId",
            "perVillage", "perAddress", "perParti", "perPlants", "date", "image", "personIMEINo"};

    /**
     * The accepted reports, and the request headers of each, in the order they came.
     */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    public final List<Headers> reportHeaders = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /**
     * Starts serving on the given port, or on a free one when it is 0.
     */
    public PlantationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/myplant/api/submitData", this);
        server.start();
    }

    /**
     * The address that the app's api.base.url setting takes.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/myplant/api/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject report = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String missing = null;
        for (String field : REQUIRED_FIELDS) {
            JsonElement value = report == null ? null : report.get(field);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
                missing = field;
                break;
            }
        }

        JsonObject data = new JsonObject();
        data.addProperty("error", missing != null);
        if (missing != null) {
            data.addProperty("message", "Report refused: " + missing + " is missing.");
        } else {
            reports.add(report);
            reportHeaders.add(exchange.getRequestHeaders());
            data.addProperty("message", "Report " + reports.size() + " received: "
                    + report.get("perPlants").getAsInt() + " plants by " + report.get("perParti").getAsInt()
                    + " participants at " + report.get("perVillage").getAsString() + ", on "
                    + report.get("date").getAsString() + ". Thank you, " + report.get("perName").getAsString()
                    + ".");
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }
}
