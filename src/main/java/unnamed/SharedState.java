package unnamed;

/**
 * State shared across the application's screens, made on first use by getSharedState.
 */
public class SharedState {
}
