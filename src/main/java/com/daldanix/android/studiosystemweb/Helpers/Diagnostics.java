package com.daldanix.android.studiosystemweb.Helpers;

import android.util.Log;

/*
    Logs diagnostic errors
 */
public class Diagnostics {

    public static void error (String source, String error) {
        String errorMessage = "";

        errorMessage = "Diag: " + error;

        Log.e(source, errorMessage);
    }

}
