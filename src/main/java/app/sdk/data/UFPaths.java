/*
 * Holds one static instance field, which stays null until something assigns it.
 */
package app.sdk.data;

/**
 * The shared holder AppUtils.getUfPaths hands out.
 */
public class UFPaths {
    public static UFPaths instance;
}
