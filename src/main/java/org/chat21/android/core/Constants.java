/*
 * Holds the shared log tag string for the chat core code.
 */
package org.chat21.android.core;

public class Constants {

    public final static String LOG_TAG = "SOME_LOG";

}
