package allaza;

/**
 * The build's switches.
 */
public class Include {
    /**
     * Offers the membership unlock on the gate. Not final, so the other branch can be taken.
     */
    public static boolean GTAPlus = true;
}
