/*
 * Runs the app's first start under Robolectric with native graphics, so the screenshot holds drawn
 * pixels. The router and the host are started before the launcher activity is built, and three
 * seconds of idle time let its startup work run before the visible texts are read.
 */
package com.galrifen;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the router stand-in, the host's part, then the manifest's launcher activity.
 * It prints the visible texts and writes target/start.png. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.startRouter();
        AppHost.startHost("\"HomeMesh\"");
        Activity activity = Robolectric.buildActivity(WelcomAvitiy.class).setup().get();
        AppHost.idle(3000);
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println("screen: " + text);
        }
        AppHost.screenshot(activity, "target/start.png");
    }

    @After
    public void tearDown() {
        // Runs even when start() throws, so the router is always stopped before another test
        // starts one.
        AppHost.stopRouter();
    }
}
