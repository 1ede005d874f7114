/*
 * Writes an error-level log entry under the given tag, with the message prefixed by "Diag: ".
 */
package com.daldanix.android.studiosystemweb.Helpers;

import android.util.Log;

/*
    Logs diagnostic errors
 */
public class Diagnostics {

    public static void error (String source, String error) {
        Log.e(source, "Diag: " + error);
    }

}
