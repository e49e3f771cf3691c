package com.mivirix;

import org.junit.Test;
import org.robolectric.Robolectric;

// Starts the app as the phone's launcher would, against the web service stand-in, and prints what the screen shows.
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        settle();
        System.out.println("Screen of " + main.getLocalClassName() + ":\n" + text(main.getWindow().getDecorView()));
    }
}
