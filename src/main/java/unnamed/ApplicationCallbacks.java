package unnamed;

/**
 * What the application offers its screens.
 */
public interface ApplicationCallbacks {

    /**
     * The dialog class to show in place of the given one.
     */
    Class resolveDialogClass(Class dialogClass);
}
