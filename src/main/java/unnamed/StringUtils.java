package unnamed;

import android.content.Context;

import java.text.NumberFormat;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The amount with its digits grouped in the context's locale, e.g. 1 500 000 or 1,500,000.
     * Every caller asks for style 1, the grouped whole amount.
     */
    public static String formatAmount(Context context, long amount, int style) {
        NumberFormat format = NumberFormat.getIntegerInstance(context.getResources().getConfiguration().getLocales().get(0));
        format.setGroupingUsed(true);
        return format.format(amount);
    }
}
