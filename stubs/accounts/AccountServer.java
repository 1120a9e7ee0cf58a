package accounts;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import allaza.RockstarUser;

/**
 * Stand-in for the account server, which can't be had here. It signs in any non-blank email and
 * password, with an id that stays the same for the email and a new token each time. Nobody's
 * membership is active (unpaid) unless code among the tests adds the user's id to activeMembers.
 */
public class AccountServer {
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public static final Set<String> activeMembers = ConcurrentHashMap.newKeySet();

    public static RockstarUser signIn(String email, String password) {
        if (email.isBlank() || password.isBlank()) {
            return null;
        }
        String id = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new RockstarUser(id, token, membership(id));
    }

    public static boolean isTokenValid(String token) {
        return tokens.contains(token);
    }

    public static void signOut(String token) {
        tokens.remove(token);
    }

    public static RockstarUser.SUBSCRIPTION_STATE membership(String userId) {
        return activeMembers.contains(userId) ? RockstarUser.SUBSCRIPTION_STATE.ACTIVE : RockstarUser.SUBSCRIPTION_STATE.NONE;
    }
}
