/*
 * Merges every .zip resource pack in the plugin's resourcepacks folder into one zip, computes its
 * SHA-1, can write the URL and hash into server.properties, and serves the zip over a built-in
 * HTTP server. reload copies config values into fields. enable and mergeAndLink both run
 * mergePacks and then startServer. mergePacks sets sha1 and writes mergedPack; the HTTP handler
 * reopens that file on every request, so a later merge changes what clients download without a
 * restart. httpServer is non-null only while a server is running, and the start methods use that
 * to avoid binding twice.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ResourcePackManager {

    private final FennoZa plugin;
    private final File packsFolder;
    private final File mergedPack;
    /**
     * Set by startServer and reset to null by stopServer; a non-null value means a server is
     * already bound.
     */
    private HttpServer httpServer;
    private boolean autoHost;
    private int port;
    private boolean verbose;
    private boolean autoUpdateProperties;
    private String publicUrl;
    /**
     * Lowercase hex SHA-1 of the most recently merged zip, or null until a merge succeeds.
     */
    private String sha1;

    public ResourcePackManager(FennoZa plugin) {
        this.plugin = plugin;
        this.packsFolder = new File(plugin.getDataFolder(), "resourcepacks");
        this.mergedPack = new File(plugin.getDataFolder(), "merged-resource-pack.zip");
        reload();
    }

    public void reload() {
        // Defaults are auto-host on, port 8080, verbose on, property updating on and an empty
        // public URL. A running server keeps its old port until it is stopped and started again,
        // for example through mergeAndLink(true).
        autoHost = plugin.getConfig().getBoolean("resource-pack.auto-host", true);
        port = plugin.getConfig().getInt("resource-pack.port", 8080);
        verbose = plugin.getConfig().getBoolean("resource-pack.verbose", true);
        autoUpdateProperties = plugin.getConfig().getBoolean("resource-pack.auto-update-properties", true);
        publicUrl = plugin.getConfig().getString("resource-pack.public-url", "");
        if (!packsFolder.exists()) packsFolder.mkdirs();
    }

    public boolean isAutoHost() {
        return autoHost;
    }

    public void enable() {
        if (!packsFolder.exists()) packsFolder.mkdirs();

        // When auto-hosting is off, or a server already runs, only the folder is created.
        if (!autoHost) return;
        if (httpServer != null) return;

        // The old merged zip is removed first, so if this merge finds no packs, hasMergedPack
        // reports false. Any exception is logged and not rethrown.
        try {
            // Delete previous merged file
            if (mergedPack.exists() && !mergedPack.delete()) {
                plugin.getLogger().warning("Could not delete previous merged pack.");
            }

            if (mergePacks()) {
                startServer();
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to initialize resource pack system: " + e.getMessage());
        }
    }

    public void disable() {
        stopServer();
    }

    /**
     * Merge and optionally start/restart HTTP server.
     */
    public boolean mergeAndLink(boolean start) {
        // Returns false if the folder cannot be made, no packs are found, or anything throws. With
        // start true the server is stopped first, because startServer returns early while one
        // exists.
        if (!packsFolder.exists() && !packsFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create resourcepacks folder.");
            return false;
        }

        try {
            if (!mergePacks()) return false;

            if (start) {
                stopServer();
                startServer();
            }

            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("Merge failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Merge all .zip packs in resourcepacks/ into one deterministic zip.
     * Each pack's asset directories are combined into one zip file.
     */
    private boolean mergePacks() throws IOException {
        // The suffix check ignores case, so PACK.ZIP is included; listFiles returns null if the
        // folder cannot be read.
        File[] zips = packsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
        if (zips == null || zips.length == 0) {
            plugin.getLogger().warning("No .zip resource packs found in " + packsFolder.getPath());
            return false;
        }

        // Sort for deterministic order (alphabetical)
        Arrays.sort(zips);

        // Create temp dir to merge assets
        Path tmpDir = Files.createTempDirectory("fennoza-rp-");
        // All packs are extracted in sorted order into one directory, so a path present in two
        // packs ends up with the later file. For example, b.zip's pack.mcmeta replaces a.zip's.
        try {
            // Extract all packs into tmpDir
            for (File zip : zips) {
                try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
                    ZipEntry entry;
                    byte[] buffer = new byte[8192];
                    while ((entry = zis.getNextEntry()) != null) {
                        // Zip-slip protection
                        Path target = tmpDir.resolve(entry.getName()).normalize();
                        // An entry whose normalized path leaves tmpDir, such as ../x, is skipped
                        // instead of written.
                        if (!target.startsWith(tmpDir)) continue;

                        if (entry.isDirectory()) {
                            Files.createDirectories(target);
                        } else {
                            Files.createDirectories(target.getParent());
                            try (FileOutputStream fos = new FileOutputStream(target.toFile())) {
                                int len;
                                // read returns -1 at the end of the current entry, not the whole
                                // zip, so this loop copies exactly one entry.
                                while ((len = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                            }
                        }
                    }
                }
                if (verbose) {
                    plugin.getLogger().info("Loaded: " + zip.getName());
                }
            }

            // Write merged pack
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(mergedPack))) {
                // Each regular file becomes one entry named by its relative path, e.g.
                // assets/minecraft/x.png. Backslashes become '/' because zip names use forward
                // slashes.
                Files.walk(tmpDir)
                        .filter(Files::isRegularFile)
                        .forEach(file -> {
                            String name = tmpDir.relativize(file).toString().replace('\\', '/');
                            try {
                                ZipEntry ze = new ZipEntry(name);
                                ze.setTime(0L); // Fixed timestamp for deterministic output
                                zos.putNextEntry(ze);
                                Files.copy(file, zos);
                                zos.closeEntry();
                            } catch (IOException e) {
                                // A file that fails to copy is logged and left out, and the merge
                                // still reports success.
                                plugin.getLogger().warning("Failed to add " + name + ": " + e.getMessage());
                            }
                        });
            }

            // Counts the extracted files, so a path supplied by two packs is counted once.
            long total = countFiles(tmpDir);
            // Integer division rounds down, e.g. 1536 bytes logs 1 KB.
            long sizeKb = mergedPack.length() / 1024;
            plugin.getLogger().info("Merged " + zips.length + " packs (" + total + " assets, " + sizeKb + " KB)");

            // Compute SHA-1
            sha1 = sha1(mergedPack);

            // Auto-update server.properties
            if (autoUpdateProperties) {
                // Runs after sha1 is set, so the hash written matches this zip.
                updateServerProperties();
            }

            return true;
        } finally {
            // Clean up temp dir
            deleteRecursively(tmpDir.toFile());
        }
    }

    private long countFiles(Path dir) throws IOException {
        return Files.walk(dir)
                .filter(Files::isRegularFile)
                .count();
    }

    /**
     * Deletes children before their parent because a non-empty directory cannot be deleted; failed
     * deletes are ignored.
     */
    private void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteRecursively(c);
        }
        f.delete();
    }

    private void startServer() throws IOException {
        if (httpServer != null) return;

        if (!mergedPack.exists()) {
            plugin.getLogger().warning("No merged pack to serve. Run merge first.");
            return;
        }

        // Binds all interfaces on the configured port; a backlog of 0 lets the system choose the
        // queue size.
        httpServer = HttpServer.create(new InetSocketAddress(port), 0);
        httpServer.createContext("/pack.zip", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            // The length is read at request time, then the file is streamed in 8 KB chunks from a
            // fresh stream.
            exchange.sendResponseHeaders(200, mergedPack.length());

            try (OutputStream os = exchange.getResponseBody();
                 FileInputStream fis = new FileInputStream(mergedPack)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        });
        // A null executor runs handlers on the server's default thread.
        httpServer.setExecutor(null);
        httpServer.start();

        // May wait on detectIp, which allows up to 3 seconds each to connect and to read.
        String url = buildUrl();
        plugin.getLogger().info("Resource pack HTTP server started on port " + port);
        plugin.getLogger().info("URL: " + url);
        plugin.getLogger().info("Put this in server.properties: resource-pack=" + url);

        if (sha1 != null) {
            plugin.getLogger().info("SHA-1: " + sha1 + " (set resource-pack-sha1 in server.properties)");
        }
    }

    private void stopServer() {
        if (httpServer != null) {
            // A delay of 0 stops at once without waiting for exchanges still in progress.
            httpServer.stop(0);
            httpServer = null;
            plugin.getLogger().info("Resource pack HTTP server stopped.");
        }
    }

    public String getUrl() {
        return buildUrl();
    }

    public String getSha1() {
        return sha1;
    }

    private String buildUrl() {
        // Use config URL if set
        if (publicUrl != null && !publicUrl.isEmpty()) {
            return publicUrl;
        }

        String ip = plugin.getServer().getIp();
        // Detect public IP if bound to 0.0.0.0 or empty
        if (ip == null || ip.isEmpty() || ip.equals("0.0.0.0")) {
            ip = detectIp();
        }
        return "http://" + ip + ":" + port + "/pack.zip";
    }

    private String detectIp() {
        // Takes the first line returned by an external IP-echo service. Any error or empty reply
        // yields "localhost".
        try {
            URL url = new URL("https://checkip.amazonaws.com");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (Scanner s = new Scanner(conn.getInputStream())) {
                String ip = s.hasNext() ? s.nextLine().trim() : null;
                if (ip != null && !ip.isEmpty()) return ip;
            }
        } catch (Exception ignored) {}
        return "localhost";
    }

    /**
     * Get the path to the merged pack for manual download.
     */
    public String getMergedPackPath() {
        return mergedPack.getAbsolutePath();
    }

    /**
     * Check if a merged pack exists.
     */
    public boolean hasMergedPack() {
        return mergedPack.exists();
    }

    /**
     * Update server.properties with resource-pack URL and SHA-1.
     * Requires server restart or /reload to take effect.
     */
    private void updateServerProperties() {
        // This relative path resolves against the process working directory.
        File props = new File("server.properties");
        if (!props.exists()) {
            plugin.getLogger().warning("server.properties not found, could not auto-update.");
            return;
        }

        try {
            String content = Files.readString(props.toPath());
            String url = buildUrl();

            // Replace existing values or append
            String[] lines = content.split("\n");
            StringBuilder out = new StringBuilder();
            boolean urlFound = false;
            boolean shaFound = false;

            for (String line : lines) {
                String trimmed = line.strip();
                // A matched line is replaced whole, dropping its old value and leading whitespace.
                // All other lines, comments included, are copied unchanged.
                if (trimmed.startsWith("resource-pack=") && !trimmed.startsWith("resource-pack-sha")) {
                    out.append("resource-pack=").append(url).append("\n");
                    urlFound = true;
                } else if (trimmed.startsWith("resource-pack-sha1=")) {
                    out.append("resource-pack-sha1=").append(sha1).append("\n");
                    shaFound = true;
                } else {
                    out.append(line).append("\n");
                }
            }

            // Keys that are missing are appended at the end.
            if (!urlFound) out.append("resource-pack=").append(url).append("\n");
            // If no merge has run yet, sha1 is null and the line is written as
            // "resource-pack-sha1=null".
            if (!shaFound) out.append("resource-pack-sha1=").append(sha1).append("\n");

            Files.writeString(props.toPath(), out.toString());
            plugin.getLogger().info("Updated server.properties with resource-pack URL and SHA-1.");
            plugin.getLogger().info("Restart the server or run /reload for changes to take effect.");
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to update server.properties: " + e.getMessage());
        }
    }

    private static String sha1(File file) throws IOException {
        // Streams the file through SHA-1 and prints each of the 20 digest bytes as two lowercase
        // hex digits, giving 40 characters. A missing algorithm surfaces as an IOException.
        try (FileInputStream fis = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-1 not available", e);
        }
    }
}
