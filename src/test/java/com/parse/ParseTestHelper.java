package com.parse;

/**
 * Parse keeps static state across tests in one sandbox; this clears it after each test.
 */
public class ParseTestHelper {

    public static void reset() {
        // Run after each test, so the next test can initialize Parse afresh.
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
