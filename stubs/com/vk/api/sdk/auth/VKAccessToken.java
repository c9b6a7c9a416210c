package com.vk.api.sdk.auth;

/**
 * Stand-in for the VK SDK's access token of a signed-in user.
 */
public class VKAccessToken {

    private int userId;

    public int getUserId() {
        return userId;
    }
}
