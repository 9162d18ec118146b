/*
 * Stand-in for the widget's forecast API (https://widget-host.example/api/widget), which can't be
 * reached here. It answers GET /api/widget?lat=&lon=&source= with the JSON the app reads, computed
 * from its input: the UTC offset from the longitude, sunrise and sunset from the sun's position
 * (polar day or night where it neither rises nor sets), and a weather model that depends on the
 * place, the date, the hour and the source. An unknown source is answered with the default one;
 * a missing or out-of-range position gets 400.
 *
 * Run: java stubs/servers/standins/ForecastApiStub.java [port]   (default 8081; JDK only)
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ForecastApiStub {
    static final String[][] SOURCES = {
            {"forecastified", "Forecastified"},
            {"consensus", "Consensus"},
            {"northwind", "Northwind"},
            {"meteolab", "Meteo Lab"},
    };
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("forecast API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/widget");
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/widget", ForecastApiStub::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
                throw new IllegalArgumentException("position out of range");
            }
            body = forecast(lat, lon, query.get("source"), System.currentTimeMillis());
        } catch (RuntimeException bad) {
            status = 400;
            body = "{\"error\":\"lat and lon must be numbers within range\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String forecast(double lat, double lon, String key, long nowMillis) {
        int source = 0;
        for (int i = 0; i < SOURCES.length; i++) {
            if (SOURCES[i][0].equals(key)) {
                source = i;
            }
        }
        int offset = (int) Math.round(lon / 15) * 3600;
        LocalDateTime now = LocalDateTime.ofEpochSecond(nowMillis / 1000, 0, ZoneOffset.ofTotalSeconds(offset));
        LocalDate today = now.toLocalDate();

        StringBuilder out = new StringBuilder("{");
        out.append("\"source\":").append(source(source));
        out.append(",\"sources\":[");
        for (int i = 0; i < SOURCES.length; i++) {
            out.append(i == 0 ? "" : ",").append(source(i));
        }
        out.append("],\"utcOffsetSeconds\":").append(offset);
        double temperature = temperature(lat, lon, now, source);
        out.append(",\"now\":{\"temperature\":").append(num(temperature))
                .append(",\"apparent\":").append(num(temperature - wind(lat, lon, now) / 4))
                .append(",\"weatherCode\":").append(code(lat, lon, now, temperature)).append('}');
        out.append(",\"today\":").append(day(lat, lon, today, source));
        out.append(",\"days\":[");
        for (int d = 0; d < 7; d++) {
            out.append(d == 0 ? "" : ",").append(day(lat, lon, today.plusDays(d), source));
        }
        out.append("],\"hours\":[");
        LocalDateTime hour = now.withMinute(0).withSecond(0);
        for (int h = 0; h < 48; h++, hour = hour.plusHours(1)) {
            double t = temperature(lat, lon, hour, source);
            out.append(h == 0 ? "" : ",").append("{\"time\":\"").append(hour.format(MINUTE))
                    .append("\",\"temperature\":").append(num(t))
                    .append(",\"weatherCode\":").append(code(lat, lon, hour, t))
                    .append(",\"rain\":").append(rain(lat, lon, hour)).append('}');
        }
        out.append("],\"sun\":[");
        for (int d = 0; d < 7; d++) {
            out.append(d == 0 ? "" : ",").append(sun(lat, lon, today.plusDays(d), offset));
        }
        return out.append("]}").toString();
    }

    static String source(int i) {
        return "{\"key\":\"" + SOURCES[i][0] + "\",\"label\":\"" + SOURCES[i][1] + "\"}";
    }

    static String day(double lat, double lon, LocalDate date, int source) {
        double high = -999, low = 999;
        int worst = 0;
        int rain = 0;
        for (int h = 0; h < 24; h++) {
            LocalDateTime at = date.atTime(h, 0);
            double t = temperature(lat, lon, at, source);
            high = Math.max(high, t);
            low = Math.min(low, t);
            worst = Math.max(worst, code(lat, lon, at, t));
            rain = Math.max(rain, rain(lat, lon, at));
        }
        return "{\"date\":\"" + date + "\",\"high\":" + num(high) + ",\"low\":" + num(low)
                + ",\"weatherCode\":" + worst + ",\"rain\":" + rain + "}";
    }

    /** Warmer toward the equator and in local summer afternoons; each source leans a little. */
    static double temperature(double lat, double lon, LocalDateTime at, int source) {
        double season = Math.cos(2 * Math.PI * (at.getDayOfYear() - (lat >= 0 ? 196 : 15)) / 365.0);
        double daily = Math.sin(2 * Math.PI * (at.getHour() - 9) / 24.0);
        return 27 - 0.4 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + 5 * daily
                + 3 * (noise(lat, lon, at.toLocalDate().toEpochDay(), 0) - 0.5) + 0.5 * source;
    }

    /** Wind in km/h, steady over a day. */
    static double wind(double lat, double lon, LocalDateTime at) {
        return 40 * noise(lat, lon, at.toLocalDate().toEpochDay(), 1);
    }

    /** Cloud and wetness vary by place, day and six-hour block; rain falls as snow below 1°. */
    static double wetness(double lat, double lon, LocalDateTime at) {
        return 0.6 * noise(lat, lon, at.toLocalDate().toEpochDay(), 2) + 0.4 * noise(lat, lon, at.toLocalDate().toEpochDay() * 4 + at.getHour() / 6, 3);
    }

    static int rain(double lat, double lon, LocalDateTime at) {
        return (int) Math.round(Math.max(0, wetness(lat, lon, at) - 0.3) / 0.7 * 100);
    }

    static int code(double lat, double lon, LocalDateTime at, double temperature) {
        double wet = wetness(lat, lon, at);
        if (wet < 0.2) return 0;
        if (wet < 0.3) return 1;
        if (wet < 0.45) return 2;
        if (wet < 0.55) return 3;
        if (wet < 0.6) return 45;
        if (temperature < 1) return wet < 0.8 ? 71 : 75;
        if (wet < 0.7) return 61;
        if (wet < 0.8) return 63;
        if (wet < 0.9) return 80;
        return 95;
    }

    /** A repeatable value in [0, 1) for a place (to about 10 km), a step and a channel. */
    static double noise(double lat, double lon, long step, int channel) {
        long h = Math.round(lat * 10) * 73856093L ^ Math.round(lon * 10) * 19349663L ^ step * 83492791L ^ channel * 2654435761L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Sunrise and sunset in local time from the sun's declination and the equation of time. */
    static String sun(double lat, double lon, LocalDate date, int offset) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(lat);
        double cosHa = (Math.cos(Math.toRadians(90.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        String head = "{\"date\":\"" + date + "\",";
        if (cosHa > 1) return head + "\"sunrise\":null,\"sunset\":null,\"polar\":\"night\"}";
        if (cosHa < -1) return head + "\"sunrise\":null,\"sunset\":null,\"polar\":\"day\"}";
        double ha = Math.toDegrees(Math.acos(cosHa));
        double noon = 720 - 4 * lon - eqTime + offset / 60.0;
        return head + "\"sunrise\":\"" + clock(date, noon - 4 * ha) + "\",\"sunset\":\"" + clock(date, noon + 4 * ha) + "\",\"polar\":null}";
    }

    static String clock(LocalDate date, double minutes) {
        return date.atStartOfDay().plusMinutes(Math.round(minutes)).format(MINUTE);
    }

    static String num(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
