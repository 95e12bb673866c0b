/*
 * Declares one permission name constant, MAPS_RECEIVE, in a nested class.
 */
package com.talrovia.tsrmta;

public final class Manifest { public static final class permission { public static final java.lang.String MAPS_RECEIVE="com.rockmooon.tsrmta.permission.MAPS_RECEIVE";
} }
