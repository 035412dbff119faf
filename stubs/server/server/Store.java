package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The backend stand-in's in-memory store: named tables of JSON rows, each row with a numeric "id". */
public final class Store {

    /** The seed file: what no screen can create (provinces, schools, cities, places, ...). */
    public static final String SEED = "stubs/server/seed.json";

    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Files by key (the Qiniu replacement's uploads and the seed's plain files), served under the image host URLs. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Loads seed.json and, beside it, each area's seed-*.json ("{backend}" in them is this server's address, base), and
     * the plain files under files/ beside it (pictures and pages the seed names), served like uploaded files.
     */
    static Store seeded(String base) throws IOException {
        Store s = new Store();
        Path p = Paths.get(System.getProperty("backend.seed", SEED));
        List<Path> seeds = new ArrayList<>();
        if (Files.exists(p)) seeds.add(p);
        if (p.getParent() != null && Files.isDirectory(p.getParent())) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(p.getParent(), "seed-*.json")) {
                for (Path q : ds) seeds.add(q);
            }
        }
        for (Path q : seeds) {
            String text = new String(Files.readAllBytes(q), StandardCharsets.UTF_8).replace("{backend}", base);
            JSONObject seed = JSON.parseObject(text);
            for (String table : seed.keySet()) {
                JSONArray rows = seed.getJSONArray(table);
                for (int i = 0; i < rows.size(); i++) s.insert(table, rows.getJSONObject(i));
            }
        }
        Path files = p.resolveSibling("files");
        if (Files.isDirectory(files)) {
            try (Stream<Path> all = Files.walk(files)) {
                for (Path f : all.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    s.files.put(files.relativize(f).toString(), Files.readAllBytes(f));
                }
            }
        }
        return s;
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Adds the row (an "id" is given when it has none) and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (!row.containsKey("id")) row.put("id", nextId());
        else ids.accumulateAndGet(row.getLongValue("id"), Math::max);
        table(table).add(row);
        return row;
    }

    public synchronized List<JSONObject> find(String table, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) if (where.test(r)) out.add(r);
        return out;
    }

    public synchronized JSONObject first(String table, Predicate<JSONObject> where) {
        for (JSONObject r : table(table)) if (where.test(r)) return r;
        return null;
    }

    public synchronized JSONObject byId(String table, Object id) {
        return id == null ? null : first(table, r -> String.valueOf(r.get("id")).equals(String.valueOf(id)));
    }

    public synchronized int delete(String table, Predicate<JSONObject> where) {
        List<JSONObject> t = table(table);
        int n = t.size();
        t.removeIf(where);
        return n - t.size();
    }

    /** Rows of page {@code page} (from 1) of {@code size} rows. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
