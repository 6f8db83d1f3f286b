package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Works on a child view by id; a layout without that child is left as it is.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Shows the text, or hides the view when the text is null or empty.
     */
    public static void setOptionalText(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
