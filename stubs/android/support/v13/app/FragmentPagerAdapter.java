// Stand-in for the support library's fragment pager adapter: the pages a view pager shows.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class FragmentPagerAdapter {

    /** What getItemPosition answers for a page that is gone. */
    public static final int POSITION_NONE = -2;

    protected final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The position of the page, or POSITION_NONE when it is gone. */
    public abstract int getItemPosition(Object object);

    /** The number of pages. */
    public abstract int getCount();

    /** The page at the position. */
    public abstract Fragment getItem(int position);
}
