/*
 * Holds an account's id, auth token and mutable membership state; GCState persists it and the
 * screens update the state after asking the server.
 */
package allaza;

/**
 * A signed-in account.
 */
public class RockstarUser {
    public enum SUBSCRIPTION_STATE { ACTIVE, NONE }

    public final String id;
    public final String authToken;
    public SUBSCRIPTION_STATE subscriptionState;

    public RockstarUser(String id, String authToken, SUBSCRIPTION_STATE subscriptionState) {
        this.id = id;
        this.authToken = authToken;
        this.subscriptionState = subscriptionState;
    }
}
