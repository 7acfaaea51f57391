package me.Obvinor.NetworkTools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.regex.Pattern;

/**
 * Runs a stand-in host in a process of its own with the built jar in its plugins folder, as the
 * README's start commands do, types lines into it and reads what comes back.
 */
public class Host implements AutoCloseable {

    public static final String PROXY = "standin.proxy.StandInProxy";
    public static final String SERVER = "standin.server.StandInServer";
    public static final String URL = "jdbc:mysql://127.0.0.1:3306/";

    public final Path folder;
    public final Path dataFolder;
    public final String database;
    private final String mainClass;
    private final String[] args;
    private final List<String> lines = new ArrayList<>();
    private Process process;
    private PrintWriter input;
    private int cursor;

    /**
     * A host in a new folder whose plug-in folder holds the bundled config (the proxy's
     * config.yml, the server's spigotconfig.yml) pointed at a new, empty database.
     */
    public Host(String mainClass, String name, String... args) throws Exception {
        this.mainClass = mainClass;
        this.args = args;
        this.database = "nt_test_" + name;
        folder = Files.createTempDirectory("nt-" + name);
        dataFolder = folder.resolve("plugins/NetworkTools");
        Files.createDirectories(dataFolder);
        Files.copy(Path.of("target/NetworkTools.jar"), folder.resolve("plugins/NetworkTools.jar"));
        String config = Files.readString(Path.of("target/classes", mainClass.equals(PROXY) ? "config.yml" : "spigotconfig.yml"));
        Files.writeString(config(), config.replace("database: 'networktools'", "database: '" + database + "'"));
        sql("DROP DATABASE IF EXISTS " + database);
    }

    public Path config() {
        return dataFolder.resolve("config.yml");
    }

    /** Replaces text in the plug-in's config.yml. */
    public Host edit(String from, String to) throws IOException {
        String config = Files.readString(config());
        assertTrue(config.contains(from), from);
        Files.writeString(config(), config.replace(from, to));
        return this;
    }

    /**
     * Has the plug-in prepare its statements on the database server, so a statement it leaves
     * open shows in openStatements().
     */
    public Host preparedOnServer() throws IOException {
        return edit("allowPublicKeyRetrieval=true'", "allowPublicKeyRetrieval=true&useServerPrepStmts=true'");
    }

    /** The statements prepared on the database server and not yet closed, on every connection. */
    public int openStatements() throws SQLException {
        return Integer.parseInt(query("SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'PREPARED_STMT_COUNT'"));
    }

    /** Puts the LuckPerms stand-in in the plugins folder, as a plug-in jar of its own. */
    public Host luckPerms() throws IOException {
        String main = "main: " + LuckPermsStandIn.class.getName();
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("plugins/LuckPerms.jar")));
                DirectoryStream<Path> classes = Files.newDirectoryStream(Path.of("target/test-classes/me/Obvinor/NetworkTools"), "LuckPermsStandIn*.class")) {
            add(jar, "bungee.yml", ("name: LuckPerms\n" + main + "$Bungee\n").getBytes(StandardCharsets.UTF_8));
            add(jar, "plugin.yml", ("name: LuckPerms\nversion: '1'\n" + main + "$Spigot\n").getBytes(StandardCharsets.UTF_8));
            for (Path file : classes) {
                add(jar, "me/Obvinor/NetworkTools/" + file.getFileName(), Files.readAllBytes(file));
            }
        }
        return this;
    }

    private static void add(JarOutputStream jar, String name, byte[] bytes) throws IOException {
        jar.putNextEntry(new ZipEntry(name));
        jar.write(bytes);
    }

    /** Starts the host and waits until the plug-in has connected to the database. */
    public Host start() throws IOException {
        return start("Checking for updates");
    }

    public Host start(String ready) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/NetworkTools-stubs.jar" + File.pathSeparator + "target/lib/*", mainClass, folder.toString()));
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) {
                        // Colour codes are left out, so the tests match the text alone.
                        lines.add(line.replaceAll("\u00a7.", ""));
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the host has gone
            }
        });
        reader.setDaemon(true);
        reader.start();
        expect("\\[log .*" + Pattern.quote(ready));
        return this;
    }

    /** Types one line into the host. */
    public Host send(String line) {
        input.println(line);
        return this;
    }

    /** Waits for the next line that matches, after the last one matched, and returns it. */
    public String expect(String regex) {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 15000;
        synchronized (lines) {
            while (true) {
                for (int i = cursor; i < lines.size(); i++) {
                    if (pattern.matcher(lines.get(i)).find()) {
                        cursor = i + 1;
                        return lines.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("No line matches " + regex + " in:\n" + String.join("\n", lines.subList(cursor, lines.size())));
                }
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Types a line and waits for what it must give. */
    public String run(String line, String regex) {
        return send(line).expect(regex);
    }

    /**
     * Waits until every line typed so far has been handled, then fails if any line printed since
     * the last one matched matches the regex.
     */
    public Host none(String regex) {
        int from = cursor;
        run("console networktools", "\\[console\\] .*Usage: /networktools");
        Pattern pattern = Pattern.compile(regex);
        synchronized (lines) {
            for (String line : lines.subList(from, cursor)) {
                assertTrue(!pattern.matcher(line).find(), "Unexpected: " + line);
            }
        }
        return this;
    }

    /** Types the host's own stop command and waits for the process to end. */
    public void stop(String command) throws InterruptedException {
        send(command);
        assertTrue(process.waitFor(20, TimeUnit.SECONDS), "the host did not stop");
    }

    public boolean waitForExit(int seconds) throws InterruptedException {
        return process.waitFor(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        if (process != null) {
            process.destroyForcibly();
        }
    }

    /** Runs a statement on the MariaDB server. */
    public static void sql(String statement) throws SQLException {
        try (Connection con = DriverManager.getConnection(URL, "root", "")) {
            con.createStatement().execute(statement);
        }
    }

    /** The first column of the first row, or null. */
    public String query(String query) throws SQLException {
        try (Connection con = DriverManager.getConnection(URL + database, "root", "")) {
            ResultSet rs = con.createStatement().executeQuery(query);
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public void assertRows(String table, int rows) throws SQLException {
        assertEquals(String.valueOf(rows), query("SELECT COUNT(*) FROM " + table));
    }
}
