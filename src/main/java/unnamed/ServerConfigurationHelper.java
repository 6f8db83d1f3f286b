package unnamed;

/**
 * The state of the server configuration check.
 */
public final class ServerConfigurationHelper {

    public static int state;

    private ServerConfigurationHelper() {
    }
}
