/*
 * Holds the build-wide test switch that DLog reads to decide on output.
 */
package me.talrerix.roundedscreeo.util;

public class AppConfig {
    public static final Boolean TEST_MODE = false;
}
