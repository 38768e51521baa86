package com.galrifen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartMain {
    @Test
    public void main() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        for (String text : AppHost.texts(main.getWindow().getDecorView())) {
            System.out.println("screen: " + text);
        }
        AppHost.screenshot(main, "target/main.png");
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }
}
