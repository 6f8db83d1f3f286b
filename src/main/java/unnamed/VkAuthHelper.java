package unnamed;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;

/**
 * The storage the VK token is kept in.
 */
public final class VkAuthHelper {

    public static VKPreferencesKeyValueStorage storage;

    private VkAuthHelper() {
    }
}
