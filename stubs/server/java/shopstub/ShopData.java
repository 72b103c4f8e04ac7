// Part of the stand-in for the shop and push servers (see ShopServer.java).
package shopstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data folder, read once at start. Files (UTF-8; '#' starts a comment line):
 * shop.txt and settings.txt hold name=value lines; members.txt, products.txt, deliveries.txt and
 * benefits.txt hold one record a line with '|' between the fields named in their header comment;
 * store/PACKAGE.txt holds the store page's "Additional information" rows as label=value lines;
 * shopimages/ holds the shop's image files (served as they are, read when asked for).
 */
final class ShopData {

    final Path dir;
    final Map<String, String> shop;
    /** The get_setting_data "data" object; a value starting with '{' or '[' is JSON. */
    final Map<String, String> settings;
    final Map<String, String[]> members = new LinkedHashMap<>();
    final Map<String, String[]> products = new LinkedHashMap<>();
    final List<String[]> deliveries;
    final Map<String, String> benefits = new LinkedHashMap<>();

    ShopData(Path dir) throws IOException {
        this.dir = dir;
        shop = pairs(dir.resolve("shop.txt"));
        settings = pairs(dir.resolve("settings.txt"));
        for (String[] m : records(dir.resolve("members.txt"))) members.put(m[0], m);
        for (String[] p : records(dir.resolve("products.txt"))) products.put(p[0], p);
        deliveries = records(dir.resolve("deliveries.txt"));
        for (String[] b : records(dir.resolve("benefits.txt"))) benefits.put(b[0], b.length > 1 ? b[1] : "");
    }

    String shop(String name) {
        String v = shop.get(name);
        return v == null ? "" : v;
    }

    /** The store page rows of a package, in page order, or null when the package is not listed. */
    Map<String, String> storePage(String pkg) throws IOException {
        if (pkg == null || !pkg.matches("[A-Za-z0-9_.]+")) return null;
        Path f = dir.resolve("store").resolve(pkg + ".txt");
        return Files.exists(f) ? pairs(f) : null;
    }

    static Map<String, String> pairs(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : lines(file)) {
            int eq = line.indexOf('=');
            if (eq > 0) map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return map;
    }

    static List<String[]> records(Path file) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : lines(file)) {
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            list.add(f);
        }
        return list;
    }

    private static List<String> lines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            out.add(line);
        }
        return out;
    }
}
