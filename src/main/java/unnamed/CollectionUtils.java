package unnamed;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * The first fee of the account type, or null when there is none.
     */
    public static FeeInfo findByAccountType(List<FeeInfo> fees, String accountType) {
        if (fees != null) {
            for (FeeInfo fee : fees) {
                if (accountType.equals(fee.accountType)) {
                    return fee;
                }
            }
        }
        return null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
