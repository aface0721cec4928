package com.prisavan;

/**
 * The build's constants, as the Android build would generate them. The application id is the one
 * that the package switches of the code name as their own.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.cloudquestionbank_junioraccountant";
}
