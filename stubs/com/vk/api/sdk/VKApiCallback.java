package com.vk.api.sdk;

/**
 * Stand-in for the VK SDK's request callback.
 */
public interface VKApiCallback<T> {

    void success(T result);

    void fail(Exception error);
}
