package com.parse;

/**
 * Robolectric builds a new Application for every test while Parse keeps static state: this clears
 * it so that the next Application can initialise Parse and its Facebook utils again.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        Parse.destroy();
        ParseFacebookUtils.isInitialized = false;
    }
}
