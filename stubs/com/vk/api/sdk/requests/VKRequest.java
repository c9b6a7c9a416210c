package com.vk.api.sdk.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the VK SDK's API request: a method, an API version and parameters.
 */
public class VKRequest<T> {

    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method, String version) {
        this.method = method;
        params.put("v", version);
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public String getMethod() {
        return method;
    }
}
