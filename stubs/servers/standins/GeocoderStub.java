/*
 * Stand-in for the Nominatim geocoder (https://nominatim.openstreetmap.org/), which can't be
 * reached here. It serves a small gazetteer file (gazetteer.tsv beside this file):
 * GET /search?format=json&limit=&q= lists the places whose "name, city, region, country" contains
 * the query, and GET /reverse?format=json&lat=&lon= answers the nearest place with its address
 * (the place's name under its kind: suburb, town, village or city). Bad input gets 400.
 *
 * Run: java stubs/servers/standins/GeocoderStub.java [port [gazetteer]]   (default 8082; JDK only)
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

public final class GeocoderStub {
    public static final Path GAZETTEER = Paths.get("stubs/servers/standins/gazetteer.tsv");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082, args.length > 1 ? Paths.get(args[1]) : GAZETTEER);
        System.out.println("geocoder stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on 127.0.0.1 over the given gazetteer; port 0 picks a free one. */
    public static HttpServer start(int port, Path gazetteer) throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(gazetteer, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> answer(exchange, () -> search(places, query(exchange))));
        server.createContext("/reverse", exchange -> answer(exchange, () -> reverse(places, query(exchange))));
        server.start();
        return server;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static String search(List<String[]> places, Map<String, String> query) {
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return null;
        }
        // The limit is used as given, whereas Nominatim caps it at 40.
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        StringBuilder out = new StringBuilder("[");
        int found = 0;
        for (String[] place : places) {
            if (found < limit && displayName(place).toLowerCase(Locale.ROOT).contains(q)) {
                // Each hit carries only display_name, lat and lon, the last two as strings as in
                // Nominatim, which also sends fields such as place_id, osm_type, class, type and
                // importance.
                out.append(found++ == 0 ? "" : ",").append("{\"display_name\":\"").append(displayName(place))
                        .append("\",\"lat\":\"").append(place[5]).append("\",\"lon\":\"").append(place[6]).append("\"}");
            }
        }
        return out.append(']').toString();
    }

    /**
     * Any zoom parameter is ignored, whereas Nominatim uses it to choose the level of detail of
     * the place it answers with.
     */
    static String reverse(List<String[]> places, Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return null;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double d = distanceKm(lat, lon, Double.parseDouble(place[5]), Double.parseDouble(place[6]));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        String city = nearest[2].isEmpty() ? "" : ",\"city\":\"" + nearest[2] + "\"";
        return "{\"display_name\":\"" + displayName(nearest) + "\",\"lat\":\"" + nearest[5] + "\",\"lon\":\"" + nearest[6]
                + "\",\"address\":{\"" + nearest[1] + "\":\"" + nearest[0] + "\"" + city
                + ",\"state\":\"" + nearest[3] + "\",\"country\":\"" + nearest[4] + "\"}}";
    }

    static String displayName(String[] place) {
        return place[0] + (place[2].isEmpty() ? "" : ", " + place[2]) + ", " + place[3] + ", " + place[4];
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** A null body, or input that did not parse, is bad input. */
    static void answer(HttpExchange exchange, Supplier<String> reply) throws IOException {
        String body;
        try {
            body = reply.get();
        } catch (RuntimeException bad) {
            body = null;
        }
        int status = body == null ? 400 : 200;
        byte[] bytes = (body == null ? "{\"error\":\"bad request\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
