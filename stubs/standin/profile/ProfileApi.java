/*
 * Stand-in for the public profile API that UUIDFetcher asks in online mode
 * (GET /users/profiles/minecraft/NAME). A small HTTP server on loopback: a valid player name
 * (3 to 16 letters, digits or underscores) gets {"id": ..., "name": ...} with a UUID derived from
 * the name; any other name gets no profile (404). The stand-in hosts derive their players' UUIDs
 * with uuidOf, so a name has one UUID whether its player is online or not.
 */
package standin.profile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public final class ProfileApi {

    /** The setting that UUIDFetcher reads: the address that a player name is appended to. */
    public static final String PROPERTY = "networktools.profile-api";
    private static final String PATH = "/users/profiles/minecraft/";

    private ProfileApi() {
    }

    /** Names are matched without regard to case, as the real API does. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the server on a free loopback port and points the setting at it, unless it is set. */
    public static void startUnlessSet() throws IOException {
        if (System.getProperty(PROPERTY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            if (!name.matches("[A-Za-z0-9_]{3,16}")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = ("{\"id\":\"" + uuidOf(name).toString().replace("-", "") + "\",\"name\":\"" + name + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(null);
        server.start();
        System.setProperty(PROPERTY, "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH);
    }
}
