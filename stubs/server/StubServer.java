// Stand-in for the app's backend, for running the app here: the tablet API that
// infrastructure/api/login (Retrofit) calls - tablet-api/sync, track, embedding-search,
// set-employee-photo, with the headers X-Tablet-Key / X-Tablet-Secret (account login / password) -
// and the Supabase REST and storage endpoints that core/Supabase.kt calls.
// Plain JDK 17, no dependencies; run from source:
//   java stubs/server/StubServer.java <port> <data-folder> [bind-address, default 127.0.0.1]
// Its data lives in the data folder as plain files (see stubs/server/example/):
//   accounts.json  [{login, password, disabled, device, timezone, recognition_type, send_photo,
//                    sync_employees, accept_all_employees, sync_interval_sec, search_max_distance}]
//   employees.json [{uuid, full_name, card_number, personnel_number, photo, fired, accounts,
//                    organization, speciality, address, embedding}]
//   photos/        employee photos named by employees.json "photo" (served at .../photos/<name>)
// and writes what the app sends: syncs/ (sync snapshots), tablets/ (last device status per account),
// marks/ (marks.jsonl and mark photos), devices.json, problems.json (+ problems/ pictures) and
// storage/<bucket>/<path> (log uploads in storage/logs/; an APK put at storage/apk/latest.apk is
// what the app's update download gets).
// Answers: wrong key/secret 401; disabled account 403 "... is disabled"; a second device id (sync's
// serial_number) 422 "... is used on another device" (the first one is stored as "device"; clear it
// by hand to release the account); unknown diff ident 422 (the app then runs a full sync); marks of
// fired / not-allowed employees 200 with {"message", "errors": {"employee_uuid": [...]}}.
// A path prefix before "tablet-api/", "rest/v1/", "storage/v1/" is ignored, so any
// DOMAIN_NAME / SUPABASE_URL pointing at this server works.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Runs one JDK HTTP server on a pool of eight threads, reads each request body first, and then
 * routes it while holding one global lock. This lets every handler load a JSON file from the data
 * folder, change it and save it back without another request interleaving. Handlers report
 * failures by throwing Reply, which handle turns into the status, headers and body. Any other
 * IllegalArgumentException becomes 400 and any other exception becomes 500. Saved files are
 * written to a .tmp sibling and then moved into place.
 */
public class StubServer {
    static final int PAGE = 100;
    static Path dir;
    static final Object LOCK = new Object();

    /** A finished answer; handlers throw it for errors so they read straight through. */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int code, String type, byte[] body) { super(null, null, false, false); this.code = code; this.type = type; this.body = body; }
        Reply(int code, Object json) { this(code, "application/json", Json.write(json, false).getBytes(StandardCharsets.UTF_8)); }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java StubServer.java <port> <data-folder> [bind-address]");
            System.exit(2);
        }
        dir = Path.of(args[1]).toAbsolutePath();
        Files.createDirectories(dir);
        String bind = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(args[0])), 50);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StubServer on http://" + bind + ":" + args[0] + "/ data " + dir);
    }

    static void handle(HttpExchange x) {
        String method = x.getRequestMethod();
        String path = x.getRequestURI().getRawPath();
        String query = x.getRequestURI().getRawQuery();
        Reply r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            synchronized (LOCK) {
                r = route(x, method, path, body);
            }
        } catch (Reply rep) {
            r = rep;
        } catch (IllegalArgumentException e) {
            r = new Reply(400, map("message", "Bad request body: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, map("message", "Server error: " + e));
        }
        try {
            x.getResponseHeaders().set("Content-Type", r.type);
            r.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            boolean noBody = r.body.length == 0 || method.equals("HEAD");
            x.sendResponseHeaders(r.code, noBody ? -1 : r.body.length);
            if (!noBody) x.getResponseBody().write(r.body);
        } catch (IOException e) {
            System.out.println("  (client went away: " + e.getMessage() + ")");
        } finally {
            x.close();
        }
        System.out.println(method + " " + path + (query != null ? "?" + query : "") + " " + r.code);
    }

    static Reply route(HttpExchange x, String method, String path, byte[] body) throws Exception {
        int i;
        if ((i = path.indexOf("tablet-api/")) >= 0 && method.equals("POST")) {
            String base = "http://" + x.getRequestHeaders().getFirst("Host") + path.substring(0, i);
            Map<String, Object> acc = auth(x);
            Object req = body.length == 0 ? new LinkedHashMap<>() : Json.parse(new String(body, StandardCharsets.UTF_8));
            switch (path.substring(i + "tablet-api/".length())) {
                case "sync": return sync(acc, asMap(req), base);
                case "track": return track(acc, asMap(req), base);
                case "set-employee-photo": return setEmployeePhoto(asMap(req));
                case "embedding-search": return embeddingSearch(acc, req, base);
                default: break;
            }
        } else if ((i = path.indexOf("rest/v1/")) >= 0) {
            return rest(x, method, decode(path.substring(i + "rest/v1/".length())), body);
        } else if ((i = path.indexOf("storage/v1/")) >= 0) {
            return storage(method, decode(path.substring(i + "storage/v1/".length())), body, x);
        } else if ((i = path.lastIndexOf("photos/")) >= 0 && (method.equals("GET") || method.equals("HEAD"))) {
            Path f = dir.resolve("photos").resolve(decode(path.substring(i + "photos/".length()))).normalize();
            if (f.startsWith(dir.resolve("photos")) && Files.isRegularFile(f)) return new Reply(200, contentType(f.toString()), Files.readAllBytes(f));
        }
        return new Reply(404, map("message", "Not found: " + method + " " + path));
    }

    // ---------------------------------------------------------------- tablet API

    /** X-Tablet-Key / X-Tablet-Secret against accounts.json: 401 when unknown, 403 when disabled. */
    static Map<String, Object> auth(HttpExchange x) {
        String login = x.getRequestHeaders().getFirst("X-Tablet-Key");
        String pass = x.getRequestHeaders().getFirst("X-Tablet-Secret");
        for (Map<String, Object> a : list("accounts.json")) {
            if (str(a.get("login")).equals(login) && str(a.get("password")).equals(pass)) {
                if (bool(a.get("disabled"), false)) throw new Reply(403, map("message", "Tablet account " + login + " is disabled"));
                return a;
            }
        }
        throw new Reply(401, map("message", "Invalid tablet credentials"));
    }

    static Reply sync(Map<String, Object> acc, Map<String, Object> req, String base) throws Exception {
        String login = str(acc.get("login"));
        String serial = str(req.get("serial_number"));
        if (!serial.isEmpty()) {
            String bound = str(acc.get("device"));
            if (bound.isEmpty()) {
                List<Map<String, Object>> accounts = list("accounts.json");
                for (Map<String, Object> a : accounts) if (str(a.get("login")).equals(login)) a.put("device", serial);
                save("accounts.json", accounts);
            } else if (!bound.equals(serial)) {
                throw new Reply(422, map("message", "Tablet account " + login + " is used on another device"));
            }
        }
        Map<String, Object> status = new LinkedHashMap<>(req);
        status.put("received_at", now());
        save("tablets/" + safe(login) + ".json", status);

        // The account's current employee set, as uuid -> hash of everything the tablet receives.
        Map<String, Map<String, Object>> byUuid = new TreeMap<>();
        if (bool(acc.get("sync_employees"), true)) {
            for (Map<String, Object> e : list("employees.json")) {
                if (!bool(e.get("fired"), false) && allowed(e, login)) byUuid.put(str(e.get("uuid")), e);
            }
        }
        Map<String, Object> current = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> e : byUuid.entrySet()) current.put(e.getKey(), recordHash(e.getValue()));
        String ident = sha1((login + "\n" + Json.write(current, false)).getBytes(StandardCharsets.UTF_8)).substring(0, 20);
        Path snap = dir.resolve("syncs").resolve(ident + ".json");
        if (!Files.exists(snap)) save("syncs/" + ident + ".json", map("account", login, "created_at", now(), "items", current));

        String type = str(req.get("sync_type")).isEmpty() ? "full" : str(req.get("sync_type"));
        int page = (int) num(req.get("page"), 0);
        List<String> added = new ArrayList<>(), removed = new ArrayList<>();
        if (type.equals("diff")) {
            String old = str(req.get("sync_ident"));
            Map<String, Object> oldSnap = Files.exists(dir.resolve("syncs").resolve(safe(old) + ".json")) ? asMap(load("syncs/" + safe(old) + ".json", null)) : null;
            if (old.isEmpty() || oldSnap == null || !login.equals(oldSnap.get("account"))) {
                throw new Reply(422, map("message", "The given data was invalid.", "errors", map("sync_ident", List.of("Unknown sync_ident, a full sync is needed"))));
            }
            Map<String, Object> before = asMap(oldSnap.get("items"));
            List<String> all = new ArrayList<>();
            for (Map.Entry<String, Object> e : current.entrySet()) if (!e.getValue().equals(before.get(e.getKey()))) all.add("+" + e.getKey());
            for (String u : new TreeMap<>(before).keySet()) if (!current.containsKey(u)) all.add("-" + u);
            for (String s : slice(all, page)) (s.charAt(0) == '+' ? added : removed).add(s.substring(1));
        } else {
            type = "full";
            added.addAll(slice(new ArrayList<>(current.keySet()), page));
        }
        List<Object> items = new ArrayList<>();
        for (String u : added) items.add(employeeItem(byUuid.get(u), base));
        long t = now();
        Map<String, Object> resp = map("sync_type", type, "sync_ident", ident, "server_unixtime", t,
            "next_sync_at", t + num(acc.get("sync_interval_sec"), 900),
            "client_timezone", acc.getOrDefault("timezone", "Europe/Moscow"),
            "recognition_type", acc.getOrDefault("recognition_type", "photo"),
            "send_photo", bool(acc.get("send_photo"), true),
            "sync_employees", bool(acc.get("sync_employees"), true),
            "accept_all_employees", bool(acc.get("accept_all_employees"), false),
            "added_items", items, "added_items_count", items.size(),
            "removed_items", removed, "removed_items_count", removed.size());
        return new Reply(200, resp);
    }

    static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), Math.max(0, page) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /**
     * Fired or not-allowed employees are refused with 200 and the errors in the body: the app reads
     * employee_uuid errors only from a successful body. Malformed marks and unknown uuids get 422.
     */
    static Reply track(Map<String, Object> acc, Map<String, Object> req, String base) throws Exception {
        String login = str(acc.get("login"));
        Map<String, Object> errs = new LinkedHashMap<>();
        String uuid = str(req.get("employee_uuid"));
        String dirn = str(req.get("track_type"));
        if (uuid.isEmpty()) errs.put("employee_uuid", List.of("The employee uuid field is required."));
        if (!dirn.equals("in") && !dirn.equals("out")) errs.put("track_type", List.of("The selected track type is invalid."));
        if (req.get("track_time") == null) errs.put("track_time", List.of("The track time field is required."));
        Map<String, Object> emp = errs.isEmpty() ? employee(uuid) : null;
        if (errs.isEmpty() && emp == null) errs.put("employee_uuid", List.of("The selected employee uuid is invalid."));
        if (!errs.isEmpty()) throw new Reply(422, map("message", "The given data was invalid.", "errors", errs));

        String refusal = bool(emp.get("fired"), false) ? "This employee is fired"
            : !allowed(emp, login) && !bool(acc.get("accept_all_employees"), false) ? "This employee is not allowed on the specified tablet" : null;
        String photo = null;
        byte[] img = image(req.get("photo_content_encoded"));
        if (img != null) {
            String stem = safe(login) + "/" + safe(uuid) + "-" + num(req.get("track_time"), 0);
            photo = stem + ext(img);
            for (int n = 2; Files.exists(dir.resolve("marks").resolve(photo)); n++) photo = stem + "-" + n + ext(img);
            write(dir.resolve("marks").resolve(photo), img);
        }
        Map<String, Object> mark = map("account", login, "employee_uuid", uuid, "track_type", dirn,
            "track_time", req.get("track_time"), "received_at", now(), "geo_data", req.get("geo_data"),
            "photo", photo, "result", refusal == null ? "accepted" : refusal);
        Path log = dir.resolve("marks").resolve("marks.jsonl");
        Files.createDirectories(log.getParent());
        Files.writeString(log, Json.write(mark, false) + "\n", StandardCharsets.UTF_8,
            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        if (refusal != null) return new Reply(200, map("message", "The given data was invalid.", "errors", map("employee_uuid", List.of(refusal))));
        return new Reply(200, employeeItem(emp, base));
    }

    /** Stores the photo as photos/<uuid>.<ext> and points the employee at it. */
    static Reply setEmployeePhoto(Map<String, Object> req) throws Exception {
        String uuid = str(req.get("employee_uuid"));
        byte[] img = image(req.get("photo_content_encoded"));
        List<Map<String, Object>> emps = list("employees.json");
        Map<String, Object> emp = null;
        for (Map<String, Object> e : emps) if (str(e.get("uuid")).equals(uuid)) emp = e;
        Map<String, Object> errs = new LinkedHashMap<>();
        if (emp == null) errs.put("employee_uuid", List.of("The selected employee uuid is invalid."));
        if (img == null) errs.put("photo_content_encoded", List.of("The photo content encoded must be an image."));
        if (!errs.isEmpty()) throw new Reply(422, map("message", "The given data was invalid.", "errors", errs));
        String name = safe(uuid) + ext(img);
        write(dir.resolve("photos").resolve(name), img);
        emp.put("photo", name);
        save("employees.json", emps);
        return new Reply(200, map("message", "Photo saved"));
    }

    /** Every "embedding" array in the body is compared with the employees' "embedding" (Euclidean). */
    static Reply embeddingSearch(Map<String, Object> acc, Object req, String base) throws Exception {
        List<List<Object>> queries = new ArrayList<>();
        collectEmbeddings(req, queries);
        double max = dnum(acc.get("search_max_distance"), 0.6);
        String login = str(acc.get("login"));
        List<Object> out = new ArrayList<>();
        for (List<Object> q : queries) {
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> e : list("employees.json")) {
                if (!(e.get("embedding") instanceof List) || bool(e.get("fired"), false) || !allowed(e, login)) continue;
                List<?> v = (List<?>) e.get("embedding");
                if (v.size() != q.size()) continue;
                double s = 0;
                for (int k = 0; k < v.size(); k++) { double d = dnum(v.get(k), 0) - dnum(q.get(k), 0); s += d * d; }
                double dist = Math.sqrt(s);
                if (dist <= max) hits.add(map("distance", dist, "employee_uuid", e.get("uuid"), "employee", asMap(employeeItem(e, base).get("attributes"))));
            }
            hits.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
            out.addAll(hits.subList(0, Math.min(5, hits.size())));
        }
        return new Reply(200, out);
    }

    @SuppressWarnings("unchecked")
    static void collectEmbeddings(Object o, List<List<Object>> acc) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (e.getKey().equals("embedding") && e.getValue() instanceof List) acc.add((List<Object>) e.getValue());
                else collectEmbeddings(e.getValue(), acc);
            }
        } else if (o instanceof List) {
            for (Object v : (List<Object>) o) collectEmbeddings(v, acc);
        }
    }

    static boolean allowed(Map<String, Object> e, String login) {
        return !(e.get("accounts") instanceof List) || ((List<?>) e.get("accounts")).contains(login);
    }

    static Map<String, Object> employee(String uuid) {
        for (Map<String, Object> e : list("employees.json")) if (str(e.get("uuid")).equals(uuid)) return e;
        return null;
    }

    /** An employee as the app's AddedItem deserializer reads it: type, key and attributes. */
    static Map<String, Object> employeeItem(Map<String, Object> e, String base) throws Exception {
        String full = str(e.get("full_name")).trim();
        String[] w = full.split("\\s+", 3);
        Map<String, Object> a = map("uuid", str(e.get("uuid")),
            "natural_person", map("full_name", full, "last_name", w[0], "first_name", w.length > 1 ? w[1] : "", "second_name", w.length > 2 ? w[2] : ""),
            "personnel_number", str(e.get("personnel_number")));
        if (!str(e.get("card_number")).isEmpty()) a.put("rfid_card", map("card_number", str(e.get("card_number"))));
        if (!str(e.get("organization")).isEmpty()) a.put("organization", map("name", str(e.get("organization"))));
        if (!str(e.get("speciality")).isEmpty()) a.put("speciality", map("name", str(e.get("speciality"))));
        if (!str(e.get("address")).isEmpty()) a.put("object", map("full_address", str(e.get("address"))));
        Path photo = photoFile(e);
        a.put("has_standard_photo", photo != null);
        if (photo != null) {
            String url = base + "photos/" + str(e.get("photo")) + "?v=" + fileHash(photo).substring(0, 8);
            a.put("standard_photo_image", map("uri", url));
            a.put("standard_photo_image_uri", url);
        }
        return map("type", "employee", "key", str(e.get("uuid")), "attributes", a);
    }

    static Path photoFile(Map<String, Object> e) {
        if (str(e.get("photo")).isEmpty()) return null;
        Path p = dir.resolve("photos").resolve(str(e.get("photo"))).normalize();
        return p.startsWith(dir.resolve("photos")) && Files.isRegularFile(p) ? p : null;
    }

    static String recordHash(Map<String, Object> e) throws Exception {
        Map<String, Object> item = employeeItem(e, "");
        Path p = photoFile(e);
        return sha1((Json.write(item, false) + (p == null ? "" : fileHash(p))).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    static final Map<Path, String[]> HASHES = new HashMap<>();

    static String fileHash(Path p) throws Exception {
        String stamp = Files.getLastModifiedTime(p).toMillis() + ":" + Files.size(p);
        String[] c = HASHES.get(p);
        if (c == null || !c[0].equals(stamp)) HASHES.put(p, c = new String[]{stamp, sha1(Files.readAllBytes(p))});
        return c[1];
    }

    /** Base64 image (Android's wrapped form or a data: URI) or null when absent or not decodable. */
    static byte[] image(Object v) {
        String s = str(v);
        if (s.startsWith("data:") && s.contains(",")) s = s.substring(s.indexOf(',') + 1);
        if (s.isEmpty()) return null;
        try {
            byte[] b = Base64.getMimeDecoder().decode(s);
            return b.length > 0 ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String ext(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return ".png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return ".jpg";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return ".webp";
        return ".bin";
    }

    // ---------------------------------------------------------------- Supabase: PostgREST tables

    /**
     * rest/v1/<table>: each table is <table>.json in the data folder (a JSON array of rows).
     * Filters are "column=eq.value" query parameters; "select" is accepted and returns whole rows.
     */
    static Reply rest(HttpExchange x, String method, String table, byte[] body) throws Exception {
        // A table name that passes this check but has no file reads as an empty list, so GET
        // answers 200 with [] and PATCH matches nothing. PostgREST answers an error for a table it
        // does not know. No apikey or Authorization header is checked here, unlike Supabase.
        if (!table.matches("[A-Za-z0-9_]+")) throw new Reply(404, map("message", "Unknown table " + table));
        String file = table + ".json";
        Map<String, String> eq = new LinkedHashMap<>();
        String q = x.getRequestURI().getRawQuery();
        if (q != null) {
            for (String p : q.split("&")) {
                int k = p.indexOf('=');
                if (k < 0) continue;
                String col = decode(p.substring(0, k)), val = decode(p.substring(k + 1));
                // order and limit are dropped, so rows come back in file order and all of them.
                // PostgREST sorts and caps the result by these parameters.
                if (col.equals("select") || col.equals("order") || col.equals("limit")) continue;
                // Any other operator, such as gt., in. or is., is refused with 400, while
                // PostgREST supports them. The value after eq. is compared with the row value as
                // text through str, so a stored 5 matches eq.5.
                if (!val.startsWith("eq.")) throw new Reply(400, map("message", "Only eq. filters are supported: " + p));
                eq.put(col, val.substring(3));
            }
        }
        boolean represent = String.valueOf(x.getRequestHeaders().getFirst("Prefer")).contains("return=representation");
        List<Map<String, Object>> rows = list(file);
        List<Object> hit = new ArrayList<>();
        switch (method) {
            case "GET":
                // Rows are returned whole even when select names columns, unlike PostgREST, which
                // returns only the selected columns.
                for (Map<String, Object> r : rows) if (matches(r, eq)) hit.add(r);
                return new Reply(200, hit);
            case "PATCH": {
                Map<String, Object> change = asMap(Json.parse(new String(body, StandardCharsets.UTF_8)));
                for (Map<String, Object> r : rows) if (matches(r, eq)) { r.putAll(change); hit.add(r); }
                if (!hit.isEmpty()) save(file, rows);
                return represent ? new Reply(200, hit) : new Reply(204, "application/json", new byte[0]);
            }
            case "POST": {
                Object in = Json.parse(new String(body, StandardCharsets.UTF_8));
                List<Object> add = in instanceof List ? castList(in) : List.of(in);
                long id = 0;
                // The next id is the largest existing id plus one, so ids 3 and 7 lead to 8.
                // PostgREST itself assigns neither id nor created_at and leaves both to the
                // table's column defaults. A posted row that carries its own id or created_at
                // overrides these values, because putAll runs after them.
                for (Map<String, Object> r : rows) id = Math.max(id, num(r.get("id"), 0));
                for (Object o : add) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("id", ++id);
                    r.put("created_at", iso(System.currentTimeMillis()));
                    r.putAll(asMap(o));
                    // A base64 "image" value is decoded, written to <table>/<id><ext> and replaced
                    // by that relative path. PostgREST stores the column exactly as sent.
                    byte[] img = image(r.get("image"));
                    if (img != null) { // pictures (problem reports) go to files beside the table
                        String name = table + "/" + r.get("id") + ext(img);
                        write(dir.resolve(name), img);
                        r.put("image", name);
                    }
                    rows.add(r);
                    hit.add(r);
                }
                save(file, rows);
                return represent ? new Reply(201, hit) : new Reply(201, "application/json", new byte[0]);
            }
            default:
                // DELETE falls here and gets 405, while PostgREST deletes the rows that match the
                // filters.
                throw new Reply(405, map("message", "Method not allowed"));
        }
    }

    static boolean matches(Map<String, Object> row, Map<String, String> eq) {
        for (Map.Entry<String, String> e : eq.entrySet()) if (!str(row.get(e.getKey())).equals(e.getValue())) return false;
        return true;
    }

    // ---------------------------------------------------------------- Supabase: storage

    /** storage/v1/object/[public/]<bucket>/<path>: files under storage/<bucket>/<path>. */
    static Reply storage(String method, String path, byte[] body, HttpExchange x) throws Exception {
        // Only object/ paths are served here, and no bucket policy or key is checked, unlike
        // Supabase storage.
        if (!path.startsWith("object/")) throw new Reply(404, map("message", "Not found"));
        String key = path.substring("object/".length());
        // The public/ prefix is stripped only for GET, so a HEAD on object/public/<bucket>/<path>
        // looks under a bucket named public.
        if (method.equals("GET") && key.startsWith("public/")) key = key.substring("public/".length());
        Path root = dir.resolve("storage");
        Path f = root.resolve(key).normalize();
        if (!f.startsWith(root) || key.split("/").length < 2) throw new Reply(400, map("message", "Invalid key " + key));
        switch (method) {
            case "GET": case "HEAD":
                if (!Files.isRegularFile(f)) throw new Reply(404, map("statusCode", "404", "error", "not_found", "message", "Object not found"));
                // The content type comes from the file extension, because the Content-Type sent at
                // upload is not kept, unlike Supabase, which returns the type stored with the
                // object.
                return new Reply(200, contentType(f.toString()), Files.readAllBytes(f));
            case "POST": case "PUT":
                boolean upsert = "true".equalsIgnoreCase(x.getRequestHeaders().getFirst("x-upsert"));
                if (Files.exists(f) && method.equals("POST") && !upsert) {
                    throw new Reply(409, map("statusCode", "409", "error", "Duplicate", "message", "The resource already exists"));
                }
                write(f, body);
                return new Reply(200, map("Key", key));
            case "DELETE":
                Files.deleteIfExists(f);
                return new Reply(200, map("message", "Successfully deleted"));
            default:
                throw new Reply(405, map("message", "Method not allowed"));
        }
    }

    // ---------------------------------------------------------------- files and small helpers

    static Object load(String name, Object dflt) {
        Path p = dir.resolve(name);
        try {
            return Files.exists(p) ? Json.parse(Files.readString(p, StandardCharsets.UTF_8)) : dflt;
        } catch (IOException e) {
            throw new Reply(500, map("message", "Cannot read " + name + ": " + e));
        } catch (IllegalArgumentException e) {
            throw new Reply(500, map("message", "Bad JSON in " + name + ": " + e.getMessage()));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : castList(load(name, new ArrayList<>()))) if (o instanceof Map) out.add((Map<String, Object>) o);
        return out;
    }

    static void save(String name, Object v) throws IOException {
        write(dir.resolve(name), (Json.write(v, true) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Path tmp = p.resolveSibling(p.getFileName() + ".tmp");
        Files.write(tmp, b);
        Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); // never missing for a reader
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".txt") || n.endsWith(".log") || n.endsWith(".html")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static String sha1(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte v : MessageDigest.getInstance("SHA-1").digest(b)) sb.append(String.format("%02x", v));
        return sb.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String iso(long ms) {
        return java.time.Instant.ofEpochMilli(ms).toString();
    }

    static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static String safe(String s) { return s.replaceAll("[^A-Za-z0-9._-]", "_"); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new Reply(400, map("message", "A JSON object is expected"));
    }

    @SuppressWarnings("unchecked")
    static List<Object> castList(Object o) {
        if (o instanceof List) return (List<Object>) o;
        throw new Reply(500, map("message", "A JSON array is expected"));
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static boolean bool(Object o, boolean d) { return o instanceof Boolean ? (Boolean) o : o == null ? d : Boolean.parseBoolean(str(o)); }

    static long num(Object o, long d) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return o == null ? d : Long.parseLong(str(o).trim()); } catch (NumberFormatException e) { return d; }
    }

    static double dnum(Object o, double d) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return o == null ? d : Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return d; }
    }

    // ---------------------------------------------------------------- JSON

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static class Json {
        final String s; int i;

        Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.err("trailing characters");
            return v;
        }

        IllegalArgumentException err(String what) { return new IllegalArgumentException(what + " at offset " + i); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws(); expect(':');
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected '" + c + "'");
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw err("bad number " + n);
            }
        }

        boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void expect(char c) { if (!peek(c)) throw err("expected '" + c + "'"); }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v, boolean pretty) {
            StringBuilder sb = new StringBuilder();
            write(sb, v, pretty, "");
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        static void write(StringBuilder sb, Object v, boolean pretty, String ind) {
            String in2 = ind + "  ", nl = pretty ? "\n" : "";
            if (v == null) sb.append("null");
            else if (v instanceof String) quote(sb, (String) v);
            else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                sb.append(Double.isFinite(d) ? String.valueOf(d) : "null");
            } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) v;
                if (m.isEmpty()) { sb.append("{}"); return; }
                sb.append('{').append(nl);
                int k = 0;
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    if (pretty) sb.append(in2);
                    quote(sb, e.getKey());
                    sb.append(pretty ? ": " : ":");
                    write(sb, e.getValue(), pretty, in2);
                    if (++k < m.size()) sb.append(',');
                    sb.append(nl);
                }
                sb.append(pretty ? ind : "").append('}');
            } else if (v instanceof List) {
                List<Object> l = (List<Object>) v;
                boolean flat = l.stream().noneMatch(o -> o instanceof Map || o instanceof List);
                if (l.isEmpty() || flat) { // short scalar arrays (uuids, embeddings) stay on one line
                    sb.append('[');
                    for (int k = 0; k < l.size(); k++) { if (k > 0) sb.append(pretty ? ", " : ","); write(sb, l.get(k), pretty, in2); }
                    sb.append(']');
                    return;
                }
                sb.append('[').append(nl);
                for (int k = 0; k < l.size(); k++) {
                    if (pretty) sb.append(in2);
                    write(sb, l.get(k), pretty, in2);
                    if (k + 1 < l.size()) sb.append(',');
                    sb.append(nl);
                }
                sb.append(pretty ? ind : "").append(']');
            } else quote(sb, String.valueOf(v));
        }

        static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
