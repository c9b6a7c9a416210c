package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import java.util.Collection;

/**
 * Stand-in for the VK sign-in SDK: there is no VK app or server here, so nobody signs in and every
 * request fails.
 */
public class VK {

    public static void initialize(Context context) {
    }

    /**
     * Signs nobody in: no VK login screen exists here.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
    }

    /**
     * No login was started, so no result is VK's own.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        return false;
    }

    public static <T> void execute(VKRequest<T> request, VKApiCallback<? super T> callback) {
        callback.fail(new IllegalStateException("No VK server for " + request.getMethod()));
    }
}
