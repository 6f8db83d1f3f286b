// Stand-in for the support library's fragment pager adapter: the pages a view pager shows.
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class elm {

    protected final FragmentManager fragmentManager;

    public elm(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The position of the page, or -2 when it is gone. */
    public abstract int a(Object object);

    /** The number of pages. */
    public abstract int a();

    /** The page at the position. */
    public abstract Fragment c(int position);
}
