package com.vk.api.sdk.exceptions;

/**
 * Stand-in for the VK SDK's login failure.
 */
public class VKAuthException extends Exception {
}
