package com.tordeza.merchantapp.shang.util;

import android.os.StrictMode;

public class Obj_MainThread {

    //allow network and file work on the main thread and file:// uris in shared intents.
    public static void mainThreadError() {
        // Each activity calls this at the start of onCreate; it replaces any policy set earlier.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
