// Stand-in for the VK SDK's access scopes; the application asks for none by name.
package com.vk.api.sdk.auth;

public enum VKScope {
}
