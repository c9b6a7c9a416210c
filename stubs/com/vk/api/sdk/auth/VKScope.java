package com.vk.api.sdk.auth;

/**
 * Stand-in for the VK SDK's access scopes.
 */
public enum VKScope {
    PHOTOS
}
