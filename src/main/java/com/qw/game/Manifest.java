/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.qw.game;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.qw.game.permission.JPUSH_MESSAGE";
    }
}
