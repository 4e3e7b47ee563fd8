/*
 * Stand-in for the weather / geocoding / IP-lookup web service that the app reaches through
 * NetworkServices. It speaks the app's protocol (packed "param" requests, packed answers, raw
 * IP-lookup JSON) and computes every answer from the request: forecasts from the coordinates and
 * the current time, geocoding and the IP lookup from the place list in places.csv.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class WeatherServiceStandIn {

    private static final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    private static WeatherServiceStandIn instance;

    private final HttpServer server;
    private final List<Place> places;
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();

    private record Place(String name, String country, String code, double lat, double lng, ZoneId zone, boolean here) {
        String formatted() { return name + ", " + country; }
    }

    private WeatherServiceStandIn() throws IOException, InterruptedException {
        places = loadPlaces();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/public/api.php", this::handleProxied);
        server.createContext("/ipfind/me", this::handleIpFind);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "weather-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it: never keep a JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public static synchronized WeatherServiceStandIn start() {
        if (instance == null) {
            try {
                instance = new WeatherServiceStandIn();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("cannot start the weather service stand-in", e);
            }
        }
        return instance;
    }

    public int port() { return server.getAddress().getPort(); }
    public String endpoint() { return "http://127.0.0.1:" + port() + "/public/api.php?param="; }
    public String ipFind() { return "http://127.0.0.1:" + port() + "/ipfind/me?auth="; }

    public static void main(String[] args) throws InterruptedException {
        WeatherServiceStandIn s = start();
        System.out.println("ENDPOINT = " + s.endpoint());
        System.out.println("IP_FIND  = " + s.ipFind());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP
    /** ENDPOINT: "version=1&type=N&app_id=...&request=<target>", packed; everything after "request=" is the target. */
    private void handleProxied(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String plain = unpack(queryValue(ex.getRequestURI().getRawQuery(), "param"));
            int at = plain.indexOf("request=");
            if (at < 0) throw new IllegalArgumentException("no request= in " + plain);
            String type = parseQuery(plain.substring(0, at)).get("type");
            String target = plain.substring(at + "request=".length());
            if (type == null || target.isEmpty()) throw new IllegalArgumentException("no type/target: " + plain);
            Object answer = switch (type) {
                case "1" -> issueKey();
                case "2" -> forecast(coordinates(target.substring(target.lastIndexOf('/') + 1)));
                case "4" -> geocode(target);
                default -> throw new IllegalArgumentException("unknown type " + type);
            };
            body = pack(answer instanceof String s ? s : GSON.toJson(answer));
        } catch (IOException | RuntimeException e) {
            boolean bad = e instanceof IOException || e instanceof IllegalArgumentException;
            status = bad ? 400 : 500;
            body = (bad ? "bad request: " : "internal error: ") + e.getMessage();
        }
        send(ex, status, "text/plain; charset=utf-8", body);
    }

    /** IP_FIND: plain JSON for the place marked in places.csv, only for a key issued by type 1. */
    private void handleIpFind(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        String key = raw == null ? null : parseQuery(raw).get("auth");
        if (key == null || !issuedKeys.contains(URLDecoder.decode(key, UTF_8))) {
            send(ex, 401, "application/json", "{\"error\":\"invalid or missing auth key\"}");
            return;
        }
        // The answer is always the one row marked for the IP lookup in places.csv, whatever
        // address the request comes from, and ip_address is fixed at 127.0.0.1. A real IP lookup
        // service instead locates the address the request comes from.
        Place here = places.stream().filter(Place::here).findFirst().orElseThrow();
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(obj("ip_address", "127.0.0.1",
                "city", here.name(), "country", here.country(), "country_code", here.code(),
                "latitude", here.lat(), "longitude", here.lng(), "timezone", here.zone().getId())));
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static String queryValue(String rawQuery, String name) {
        String raw = rawQuery == null ? null : parseQuery(rawQuery).get(name);
        if (raw == null) throw new IllegalArgumentException("missing query parameter " + name);
        return URLDecoder.decode(raw, UTF_8);
    }

    // ------------------------------------------------------------------ packing, mirrors Utils
    /** Undoes Utils.encodeBase64 (after its URL-encoding is undone): strip the padding, Base64, gunzip. */
    private static String unpack(String s) throws IOException {
        if (s.length() < 25) throw new IllegalArgumentException("param too short");
        s = s.substring(5, s.length() - 5);
        s = s.substring(0, 10) + s.substring(15);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)))) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** What Utils.decodeBase64 unpacks: URL-encoded text, gzipped, Base64, with 5 + 5 + 5 random characters. */
    private static String pack(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(URLEncoder.encode(text, UTF_8).getBytes(UTF_8));
        }
        String b64 = Base64.getEncoder().encodeToString(bytes.toByteArray());
        return randomString(5) + b64.substring(0, 10) + randomString(5) + b64.substring(10) + randomString(5);
    }

    private static String randomString(int length) {
        return RANDOM.ints(length, 0, ALPHANUM.length()).mapToObj(i -> String.valueOf(ALPHANUM.charAt(i)))
                .collect(Collectors.joining());
    }

    // ------------------------------------------------------------------ type 1 (key) and type 4 (geocoding)
    private String issueKey() {
        String key = randomString(32);
        issuedKeys.add(key);
        return key;
    }

    private Map<String, Object> geocode(String target) {
        Map<String, String> query = parseQuery(target.substring(target.indexOf('?') + 1));
        List<Place> found;
        if (query.containsKey("latlng")) {
            double[] ll = coordinates(query.get("latlng"));
            // Reverse geocoding in this stub always yields exactly one result, the nearest row of
            // places.csv however far away it lies, so a latlng query never gets ZERO_RESULTS.
            found = List.of(nearest(ll[0], ll[1]));
        } else if (query.containsKey("address")) {
            String q = URLDecoder.decode(query.get("address"), UTF_8).trim().toLowerCase(Locale.ROOT);
            // An address query matches a case-insensitive substring of "name, country" across
            // places.csv and returns every hit in file order. A blank query or one with no hit
            // gives ZERO_RESULTS.
            found = q.isEmpty() ? List.of() : places.stream()
                    .filter(p -> p.formatted().toLowerCase(Locale.ROOT).contains(q)).collect(Collectors.toList());
        } else {
            throw new IllegalArgumentException("geocoding needs address= or latlng=");
        }
        List<Object> results = new ArrayList<>();
        for (Place p : found) {
            List<String> locality = List.of("locality", "political"), country = List.of("country", "political");
            results.add(obj("address_components", List.of(
                            obj("long_name", p.name(), "short_name", p.name(), "types", locality),
                            obj("long_name", p.country(), "short_name", p.code(), "types", country)),
                    "formatted_address", p.formatted(),
                    "geometry", obj("location", obj("lat", p.lat(), "lng", p.lng()), "location_type", "APPROXIMATE"),
                    "place_id", "stand-in-" + p.name().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                    "types", locality));
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** "lat,lng" as Java prints doubles (exponent form allowed). */
    private static double[] coordinates(String text) {
        String[] parts = text.split("\\?")[0].split(",");
        if (parts.length != 2) throw new IllegalArgumentException("bad coordinates: " + text);
        double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) throw new IllegalArgumentException("out of range: " + text);
        return new double[]{lat, lng};
    }

    private Place nearest(double lat, double lng) {
        return places.stream().min(Comparator.comparingDouble(p -> distance(lat, lng, p.lat(), p.lng()))).orElseThrow();
    }

    /** Great-circle distance in radians (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ------------------------------------------------------------------ type 2 (forecast)
    private Map<String, Object> forecast(double[] ll) {
        // Every forecast value is computed from the coordinates, the date and hashes, not from
        // observed or modelled weather, so the same 0.1° cell and hour give the same answer on
        // each call. Only the time zone comes from the nearest row of places.csv.
        Sky sky = new Sky(ll[0], ll[1], nearest(ll[0], ll[1]).zone());
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime hour = now.atZone(sky.zone()).truncatedTo(ChronoUnit.HOURS);
        List<Map<String, Object>> hours = new ArrayList<>(), days = new ArrayList<>();
        for (int i = 0; i < 48; i++) hours.add(sky.point(hour.plusHours(i).toEpochSecond()));
        for (int i = 0; i < 8; i++) days.add(sky.day(hour.toLocalDate().plusDays(i)));
        return obj("latitude", ll[0], "longitude", ll[1], "timezone", sky.zone().getId(),
                "offset", sky.zone().getRules().getOffset(now).getTotalSeconds() / 3600.0,
                "currently", sky.point(now.getEpochSecond()),
                "hourly", block(hours, " throughout the day."), "daily", block(days, " this week."),
                "flags", obj("units", "us"));
    }

    private static Map<String, Object> block(List<Map<String, Object>> data, String suffix) {
        Object icon = mostCommon(data, "icon");
        String summary = (String) mostCommon(data.stream().filter(m -> icon.equals(m.get("icon"))).toList(), "summary");
        return obj("summary", summary.charAt(0) + summary.substring(1).toLowerCase(Locale.ROOT) + suffix,
                "icon", icon, "data", data);
    }

    private static Object mostCommon(List<Map<String, Object>> data, String field) {
        Map<Object, Long> counts = data.stream()
                .collect(Collectors.groupingBy(m -> m.get(field), LinkedHashMap::new, Collectors.counting()));
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Weather of one spot: the sun from astronomy, the rest from a hash of the 0.1° cell and the day/hour. */
    private record Sky(double lat, double lng, ZoneId zone) {
        /** Uniform in [0,1) for this cell, a day or hour number and a salt. */
        double hash(long n, int salt) {
            long cell = Math.round(lat * 10) * 7919L + Math.round(lng * 10);
            long x = cell * 0x9E3779B97F4A7C15L ^ n * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
            x = (x ^ (x >>> 33)) * 0xFF51AFD7ED558CCDL;
            x = (x ^ (x >>> 33)) * 0xC4CEB9FE1A85EC53L;
            return ((x ^ (x >>> 33)) >>> 11) * 0x1.0p-53;
        }

        LocalDate date(double t) { return Instant.ofEpochSecond((long) Math.floor(t)).atZone(zone).toLocalDate(); }

        /** {solar noon nearest local noon, sunrise, sunset (epoch seconds), declination}; polar day/night clamp. */
        double[] sun(LocalDate d) {
            double b = 2 * Math.PI * (d.getDayOfYear() - 81) / 364.0;
            double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
            double noon = d.toEpochDay() * 86400.0 + (12 - lng / 15 - equationOfTime / 60) * 3600;
            noon -= Math.round((noon - d.atTime(12, 0).atZone(zone).toEpochSecond()) / 86400.0) * 86400.0;
            double phi = Math.toRadians(lat);
            double dec = Math.toRadians(-23.44) * Math.cos(2 * Math.PI * (d.getDayOfYear() + 10) / 365.0);
            double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dec))
                    / (Math.cos(phi) * Math.cos(dec));
            double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15 * 3600;
            return new double[]{noon, noon - half, noon + half, dec};
        }

        double sinElevation(double t) {
            double[] sun = sun(date(t));
            double phi = Math.toRadians(lat), dec = sun[3], hourAngle = Math.toRadians((t - sun[0]) / 240);
            return Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle);
        }

        double dayCloud(LocalDate d) { return hash(d.toEpochDay(), 1); }
        double dayWind(LocalDate d) { return 3 + 15 * hash(d.toEpochDay(), 5); }

        /** {time of low, low °F, time of high, high °F}: low near sunrise, high mid-afternoon. */
        double[] extremes(LocalDate d) {
            double[] sun = sun(d);
            double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
            // mean °C: warm at the equator, cold at the poles, a seasonal swing growing with latitude, ±3 per day
            double meanC = 27 - 0.006 * lat * lat + Math.min(10, 0.18 * Math.abs(lat)) * season
                    + (hash(d.toEpochDay(), 2) - 0.5) * 6;
            double half = 2.5 + 3 * (1 - dayCloud(d));
            double lowTime = Math.max(sun[0] - 9 * 3600, Math.min(sun[0] - 3 * 3600, sun[1]));
            return new double[]{lowTime, toF(meanC - half), sun[0] + 3 * 3600, toF(meanC + half)};
        }

        /** Cosine interpolation between the alternating lows and highs of the surrounding days. */
        double temperature(double t) {
            double[] a = new double[12]; // time, °F pairs: low, high of yesterday, today, tomorrow
            for (int i = 0; i < 3; i++) System.arraycopy(extremes(date(t).plusDays(i - 1)), 0, a, 4 * i, 4);
            int i = 0;
            while (i < 8 && t >= a[i + 2]) i += 2;
            double f = clamp((t - a[i]) / (a[i + 2] - a[i]));
            return a[i + 1] + (a[i + 3] - a[i + 1]) * (1 - Math.cos(Math.PI * f)) / 2;
        }

        Map<String, Object> point(long t) {
            LocalDate d = date(t);
            long day = d.toEpochDay(), hour = Math.floorDiv(t, 3600);
            double[] sun = sun(d);
            double cloud = clamp(0.75 * dayCloud(d) + 0.25 * hash(hour, 3));
            double wind = dayWind(d) * (0.75 + 0.5 * hash(hour, 6));
            double bearing = (hash(day, 7) * 360 + 40 * (hash(hour, 8) - 0.5) + 360) % 360;
            boolean fog = hash(day, 9) < 0.1 && Math.abs(t - sun[1]) < 3 * 3600;
            return weather(t, cloud, wind, bearing, fog, temperature(t), t >= sun[1] && t < sun[2], sinElevation(t));
        }

        Map<String, Object> day(LocalDate d) {
            double[] sun = sun(d), e = extremes(d);
            double wind = dayWind(d), lowFeel = apparent(e[1], wind, 0.6), highFeel = apparent(e[3], wind, 0.6);
            Map<String, Object> m = weather(d.atStartOfDay(zone).toEpochSecond(), dayCloud(d), wind,
                    hash(d.toEpochDay(), 7) * 360, hash(d.toEpochDay(), 9) < 0.1, e[3], true, sinElevation(sun[0]));
            m.putAll(obj("sunriseTime", (long) sun[1], "sunsetTime", (long) sun[2],
                    "moonPhase", round(((d.toEpochDay() - 10962.76) / 29.530588853 % 1 + 1) % 1),
                    "temperatureMin", round(e[1]), "temperatureMinTime", (long) e[0],
                    "temperatureMax", round(e[3]), "temperatureMaxTime", (long) e[2],
                    "apparentTemperatureMin", round(lowFeel), "apparentTemperatureMinTime", (long) e[0],
                    "apparentTemperatureMax", round(highFeel), "apparentTemperatureMaxTime", (long) e[2]));
            return m;
        }

        /** Fields shared by hourly/daily points; icons and summaries are the ones Utils knows. */
        Map<String, Object> weather(long time, double cloud, double wind, double bearing, boolean fog,
                                    double tempF, boolean daylight, double sinElevation) {
            double chance = clamp((cloud - 0.5) * 2);
            double intensity = chance >= 0.5 ? (chance - 0.4) * 0.25 * (0.5 + hash(time / 3600, 4)) : 0;
            double humidity = clamp(fog ? 0.97 : 0.4 + 0.45 * cloud + 0.1 * chance + (daylight ? 0 : 0.05));
            String type = tempF <= 30 ? "snow" : tempF <= 36 ? "sleet" : "rain";
            String summary = intensity > 0 ? switch (type) {
                case "snow" -> intensity < 0.05 ? "Light Snow" : "Snow";
                case "sleet" -> "Sleet";
                default -> intensity < 0.02 ? "Drizzle" : intensity < 0.06 ? "Light Rain"
                        : intensity >= 0.15 ? "Heavy Rain" : wind >= 15 ? "Rain and Breezy" : "Rain";
            } : fog ? "Foggy" : wind >= 21 ? "Windy" : cloud >= 0.8 ? "Overcast"
                    : cloud >= 0.5 ? "Mostly Cloudy" : cloud >= 0.2 ? "Partly Cloudy" : "Clear";
            String icon = intensity > 0 ? type : fog ? "fog" : wind >= 21 ? "wind" : cloud >= 0.8 ? "cloudy"
                    : (cloud >= 0.2 ? "partly-cloudy" : "clear") + (daylight ? "-day" : "-night");
            double tempC = (tempF - 32) / 1.8, gamma = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC);
            Map<String, Object> m = obj("time", time, "summary", summary, "icon", icon,
                    "precipIntensity", Math.round(intensity * 1000) / 1000.0, "precipProbability", round(chance));
            if (intensity > 0) m.put("precipType", type);
            m.putAll(obj("temperature", round(tempF), "apparentTemperature", round(apparent(tempF, wind, humidity)),
                    "dewPoint", round(toF(243.12 * gamma / (17.62 - gamma))), "humidity", round(humidity),
                    "pressure", round(1013 + (0.5 - cloud) * 30), "windSpeed", round(wind),
                    "windBearing", Math.round(bearing) % 360, "cloudCover", round(cloud),
                    "visibility", round(fog ? 0.6 : Math.max(1, 10 - 45 * intensity)),
                    "ozone", round(260 + 80 * hash(time / 86400, 10)),
                    "uvIndex", Math.round(12 * Math.max(0, sinElevation) * (1 - 0.75 * cloud))));
            return m;
        }

        /** Wind chill when cold and windy, a simple heat index when hot, otherwise the air temperature. */
        static double apparent(double tempF, double windMph, double humidity) {
            if (tempF <= 50 && windMph > 3) {
                double v = Math.pow(windMph, 0.16);
                return 35.74 + 0.6215 * tempF - 35.75 * v + 0.4275 * tempF * v;
            }
            return tempF >= 80 ? 0.5 * (tempF + 61 + (tempF - 68) * 1.2 + humidity * 9.4) : tempF;
        }

        static double toF(double c) { return c * 1.8 + 32; }
        static double clamp(double v) { return Math.max(0, Math.min(1, v)); }
        static double round(double v) { return Math.round(v * 100) / 100.0; }
    }

    // ------------------------------------------------------------------ data file
    /** places.csv: header, then name,country,country_code,latitude,longitude,timezone,ip_lookup ("yes" on one row). */
    private static List<Place> loadPlaces() throws IOException {
        InputStream in = WeatherServiceStandIn.class.getResourceAsStream("places.csv");
        if (in == null) throw new FileNotFoundException("places.csv next to " + WeatherServiceStandIn.class.getName());
        List<Place> list;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            list = reader.lines().skip(1).filter(line -> !line.isBlank()).map(line -> line.split(",", -1))
                    .map(c -> new Place(c[0].trim(), c[1].trim(), c[2].trim(), Double.parseDouble(c[3]),
                            Double.parseDouble(c[4]), ZoneId.of(c[5].trim()), c[6].trim().equalsIgnoreCase("yes")))
                    .toList();
        }
        if (list.stream().filter(Place::here).count() != 1) throw new IOException("need one ip_lookup=yes row");
        return list;
    }
}
