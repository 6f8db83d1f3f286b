/*
 * String codes for social networks, kept as constants; the private constructor keeps the class
 * from being instantiated.
 */
package unnamed;

public final class AppConstants {

    public static final String SOCIAL_NETWORK_VK = "vk";
    public static final String SOCIAL_NETWORK_OK = "ok";
    public static final String SOCIAL_NETWORK_FB = "fb";
    public static final String SOCIAL_NETWORK_GP = "gp";
    public static final String SOCIAL_NETWORK_GOOGLE_GAMES = "google_games";

    private AppConstants() {
    }
}
