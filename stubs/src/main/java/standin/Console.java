// The stand-in server's console: loads a plug-in jar the way a server loads plugins/, then applies
// each line of standard input on the server thread between ticks (20 a second). See the README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private static final String END = "\0end";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server.jar PLUGIN.jar");
            System.exit(2);
        }
        // As a server writes server.properties on first start; the loopback address keeps the
        // plug-in's public-address lookup from being made.
        File props = new File("server.properties");
        if (!props.exists()) Files.writeString(props.toPath(), "server-ip=127.0.0.1\n");

        Server server = new Server(new File("."), System.out);
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        server.loadPlugin(loader);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // End of input either way.
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long resumeAt = 0;
        while (true) {
            long start = System.nanoTime();
            server.tick(1);
            while (server.getScheduler().getCurrentTick() >= resumeAt && !lines.isEmpty()) {
                String line = lines.poll();
                if (line.equals(END) || line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                long wait = apply(server, line.trim());
                if (wait > 0) resumeAt = server.getScheduler().getCurrentTick() + wait;
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }

    /** Applies one line; returns the ticks to wait before the next one. */
    private static long apply(Server server, String line) {
        if (line.isEmpty() || line.startsWith("#")) return 0;
        System.out.println("> " + line);
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(online(server, w[1]));
                case "op", "deop" -> server.setOp(w[1], w[0].equals("op"));
                case "wait" -> {
                    return Math.round(Double.parseDouble(w[1]) * 20);
                }
                default -> {
                    if (line.startsWith("/")) server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                    else player(server, online(server, w[0]), w, line.substring(w[0].length()).trim());
                }
            }
        } catch (RuntimeException e) {
            System.out.println("(cannot apply: " + e.getMessage() + ")");
        }
        return 0;
    }

    private static void player(Server server, Player p, String[] w, String rest) {
        if (rest.startsWith("/")) {
            p.perform(rest);
            return;
        }
        switch (w[1]) {
            case "say" -> p.chat(rest.substring(3).trim());
            case "tab" -> {
                // Lines are trimmed, so "tab /cmd" completes the first argument, as "/cmd " would.
                String typed = rest.substring(3).trim().substring(1);
                System.out.println("[" + p.getName() + " tab] " + String.join(", ",
                        server.tabComplete(p, typed.contains(" ") ? typed : typed + " ")));
            }
            case "move" -> p.move(num(w[2]), num(w[3]), num(w[4]), w.length > 5 ? w[5] : null);
            case "hit" -> p.hit(online(server, w[2]), w.length > 3 ? num(w[3]) : 1);
            case "break", "place", "interact" -> System.out.println("(" + p.getName() + " " + w[1] + " "
                    + (p.blockAction(w[1], (int) num(w[2]), (int) num(w[3]), (int) num(w[4])) ? "done" : "cancelled") + ")");
            case "use" -> p.use();
            case "give" -> p.give(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "click" -> {
                if (Arrays.asList(w).contains("double")) p.doubleClick(Integer.parseInt(w[2]));
                else p.click(Integer.parseInt(w[2]), Arrays.asList(w).contains("right"), Arrays.asList(w).contains("shift"));
            }
            case "close" -> p.closeInventory();
            case "look" -> p.look().forEach(l -> System.out.println("[" + p.getName() + " look] " + l));
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private static Player online(Server server, String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }
}
