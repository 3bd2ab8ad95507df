package com.seldator.st_apartment.model;

/**
 * Logged-in user held by MyApplication.mUser; the app reads no member of it.
 */
public class User {
}
