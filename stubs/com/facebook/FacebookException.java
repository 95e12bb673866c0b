package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException, for LoginOptionActivity (a parameter type of
 * FacebookCallback.onError; the stand-in login never fails).
 */
public class FacebookException extends RuntimeException {
}
