// Stand-in for Play Games' GamesCallbackStatusCodes: the status code the project reads.
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;

    private GamesCallbackStatusCodes() {
    }
}
