package unnamed;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;
import com.vk.api.sdk.auth.VKScope;

/**
 * The VK sign-in scopes and the storage the VK token is kept in.
 */
public final class VkAuthHelper {

    public static VKScope[] scopes = new VKScope[0];
    public static VKPreferencesKeyValueStorage storage;

    private VkAuthHelper() {
    }
}
