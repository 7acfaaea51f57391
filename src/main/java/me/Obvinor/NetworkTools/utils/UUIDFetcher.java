package me.Obvinor.NetworkTools.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Resolves the UUID of a player who is not online. Both halves use it.
 */
public class UUIDFetcher {

    /**
     * The address of the profile API that a player name is appended to. The system property
     * "networktools.profile-api" points it elsewhere.
     */
    public static String profileApi = System.getProperty("networktools.profile-api", "https://api.mojang.com/users/profiles/minecraft/");

    /**
     * With onlineMode the profile API is asked and null means no such player. Without it the
     * offline-mode UUID is derived from the name.
     */
    public static UUID getUUIDFromNameAsUUID(String name, boolean onlineMode) {
        if (!onlineMode) {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(profileApi + name).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (Reader reader = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject profile = JsonParser.parseReader(reader).getAsJsonObject();
                // The API gives the id without dashes, e.g. "069a79f444e94726a5befca90e38aaf5".
                String id = profile.get("id").getAsString();
                return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
