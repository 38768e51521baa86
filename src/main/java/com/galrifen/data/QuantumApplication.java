/*
 * Android Application subclass whose onCreate stores the application context in a static field for
 * getContext and sets up the Printer logger.
 */
package com.galrifen.data;

import android.app.Application;
import android.content.Context;

import com.ns.greg.library.fancy_logger.Printer;

public class QuantumApplication extends Application {

    private static volatile Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        new Printer.Builder()
                .showThreadInfo(true)
                .setMethodCount(1)
                .build();

    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static Context getContext(){
        return context;
    }

}
