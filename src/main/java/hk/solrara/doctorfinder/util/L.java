/*
 * Writes debug messages to Logcat under the fixed tag "LOG.DEBUG".
 */
package hk.solrara.doctorfinder.util;

import android.util.Log;

public class L {
    public static void d(String message) {
        Log.d("LOG.DEBUG", message);
    }
}
