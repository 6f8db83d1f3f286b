package unnamed;

/**
 * Holds the application's services once its resources are registered.
 */
public class ServiceHolder {

    public final int id;

    public ServiceHolder(int id) {
        this.id = id;
    }
}
