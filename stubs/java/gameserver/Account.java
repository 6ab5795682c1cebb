// Part of the game-server stand-in (see GameServer): one player account, held in memory only.
package gameserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Account {

    final String userId;
    final String userType;
    final long regTime;
    final String platform;
    String nick;
    String avatar;
    // Set only for the visitor account made on this device.
    String deviceId;
    String email;
    String passwordHash;
    String customInfo;
    // type (facebook, google) -> openId
    final Map<String, String> thirds = new LinkedHashMap<>();

    Account(String userId, String userType, String platform) {
        this.userId = userId;
        this.userType = userType;
        this.platform = platform;
        this.regTime = System.currentTimeMillis() / 1000;
        this.nick = userType + userId;
    }

    boolean bound() {
        return email != null || !thirds.isEmpty();
    }

    /**
     * The user as the SDK's GoatUser reads it. sign lets the game check the answer:
     * hex SHA-256 of userId:token:timestamp.
     */
    JsonObject toJson(String token, boolean created, String openId) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject u = new JsonObject();
        u.addProperty("userId", userId);
        u.addProperty("token", token);
        u.addProperty("create", created);
        u.addProperty("bound", bound());
        u.addProperty("aliasId", "GT" + userId);
        u.addProperty("userType", userType);
        u.addProperty("nick", nick);
        u.addProperty("username", email);
        u.addProperty("email", email);
        u.addProperty("avatar", avatar);
        u.addProperty("openId", openId);
        u.addProperty("partnerPlatform", platform);
        u.addProperty("regTime", regTime);
        u.addProperty("timestamp", now);
        u.addProperty("sign", GameServer.sha256Hex(userId + ":" + token + ":" + now));
        return u;
    }
}
