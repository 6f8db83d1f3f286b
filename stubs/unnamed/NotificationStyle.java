// Stand-in for the support library's big-text notification style.
package unnamed;

public class NotificationStyle {

    public final int kind;
    public final boolean flag;
    public CharSequence bigText;

    public NotificationStyle(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
