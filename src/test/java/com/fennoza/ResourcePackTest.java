/*
 * Tests resource-pack merging and serving. The zips in plugins/FennoZa/resourcepacks are merged,
 * with b.zip's file winning where both packs share a path. The merged pack is served over HTTP at
 * /pack.zip on the configured port, its SHA-1 is logged and written into server.properties, and
 * entries with ".." in their path are skipped. It also checks reload and the admin subcommands.
 * packs prepares each test by writing server.properties and the zips and by choosing a free port.
 * download and entries then read back what the server serves.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

class ResourcePackTest extends PluginTest {

    /**
     * A relative path, so server.properties is read and written in the process's working directory
     * rather than the temporary folder.
     */
    static final Path PROPS = Path.of("server.properties");
    int port;

    /** Writes server.properties and the two packs, a.zip and b.zip, sharing assets/x.png. */
    void packs(String props) throws Exception {
        Files.writeString(PROPS, props);
        // Binding port 0 lets the system pick a free port. The socket is closed again so that the
        // plugin can bind the same port when it starts.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        zip("a.zip", "pack.mcmeta", "A", "assets/x.png", "A");
        // The "../fennoza-slip" entry has a path that climbs out of its folder. The tests check
        // that the merge leaves it out.
        zip("b.zip", "assets/x.png", "B", "../fennoza-slip", "out");
    }

    /**
     * entries alternate entry name and text content, two strings per zip entry.
     */
    void zip(String name, String... entries) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("plugins/FennoZa/resourcepacks"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(folder.resolve(name)))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
    }

    /**
     * Fetches the pack from the loopback address. The send throws IOException when nothing is
     * listening on the port.
     */
    byte[] download() throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + port + "/pack.zip")).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    static Map<String, String> entries(byte[] zip) throws Exception {
        Map<String, String> map = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // A TreeMap keeps names sorted, so comparing it with an expected map ignores the order
            // of entries in the zip.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) map.put(e.getName(), new String(in.readAllBytes()));
        }
        return map;
    }

    static String sha1(byte[] data) throws Exception {
        // Lowercase hex of the SHA-1 digest, the form the log line and server.properties are
        // compared against.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    @Test
    void mergesThePacksServesTheZipAndStopsWithTheServer() throws Exception {
        packs("server-ip=127.0.0.1\n");
        start("resource-pack.port", port);
        byte[] zip = download();
        // x.png holds "B", taken from b.zip. pack.mcmeta comes only from a.zip, and the ".." entry
        // is absent.
        assertEquals(Map.of("assets/x.png", "B", "pack.mcmeta", "A"), entries(zip));
        assertTrue(server.getLog().contains("[FennoZa] SHA-1: " + sha1(zip) + " (set resource-pack-sha1 in server.properties)"));
        server.stop();
        // Stopping the server also closes the pack's HTTP server.
        assertThrows(IOException.class, this::download);
    }

    @Test
    void reloadPicksUpConfigScoreboardAndPackSettingsForAdminsOnly() throws Exception {
        packs("server-ip=127.0.0.1\n");
        start("resource-pack.port", port);
        Player p1 = join("p1"), p2 = join("p2");
        server.setOp("p1", true);
        assertEquals(List.of("reload", "maintenance", "resourcepack"), server.tabComplete(p1, "fennoza "));
        File config = dir.resolve("plugins/FennoZa/config.yml").toFile();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(config);
        yml.set("home.warmup-seconds", 1);
        // After the reload, the one-second warmup, the new sidebar and action-bar files and the
        // public URL all take effect.
        yml.set("resource-pack.public-url", "http://packs.test/p.zip");
        yml.save(config);
        Files.writeString(dir.resolve("plugins/FennoZa/scoreboard.yml"), "title: New\n");
        Files.writeString(dir.resolve("plugins/FennoZa/actionbar.yml"), "message: New\n");
        p2.perform("/fennoza reload");
        assertEquals("You do not have permission to use this command.", last(p2));
        p1.perform("/fennoza reload");
        assertEquals("FennoZa configuration reloaded.", last(p1));
        p1.perform("/sethome a");
        p1.perform("/home a");
        seconds(1.1);
        assertEquals("Teleported to home 'a'.", last(p1));
        assertEquals("New", p1.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName());
        assertEquals("New", p1.getLastActionBar());
        p1.perform("/fennoza resourcepack info");
        assertEquals("URL: http://packs.test/p.zip", last(p1));
    }

    @Test
    void skipsDotDotGivesTheSameSha1AndWritesServerProperties() throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        packs("server-ip=127.0.0.1\nresource-pack=old\nmotd=m\n");
        start("resource-pack.port", port);
        String sha = sha1(download());
        assertFalse(Files.exists(Path.of(tmp, "fennoza-slip")));
        // The existing resource-pack line is replaced in place, the other lines keep their order,
        // and resource-pack-sha1 is added at the end.
        assertEquals("server-ip=127.0.0.1\nresource-pack=http://127.0.0.1:" + port + "/pack.zip\nmotd=m\n"
                + "resource-pack-sha1=" + sha + "\n", Files.readString(PROPS));

        server.setOp("p1", true);
        Player p1 = join("p1");
        p1.perform("/fennoza resourcepack merge");
        // The merge reports exactly these four lines, and the SHA-1 matches the first merge, so
        // merging the same packs twice gives the same bytes.
        assertEquals(List.of("Resource packs merged.", "File: " + dir.resolve("plugins/FennoZa/merged-resource-pack.zip"),
                "SHA-1: " + sha, "URL: http://127.0.0.1:" + port + "/pack.zip"), p1.messages());
        assertEquals(sha, sha1(download()));

        server.stop();
        Files.delete(dir.resolve("plugins/FennoZa/resourcepacks/a.zip"));
        Files.delete(dir.resolve("plugins/FennoZa/resourcepacks/b.zip"));
        // With both zips deleted, the start only logs that none were found and serves nothing.
        start();
        assertTrue(server.getLog().stream().anyMatch(l -> l.contains("No .zip resource packs found")));
        assertThrows(IOException.class, this::download);
    }
}
