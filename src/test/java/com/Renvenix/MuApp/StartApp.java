package com.Renvenix.MuApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): runs the launcher activity against the server stand-in and prints
 * the screen it shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
        idle(500);
        System.out.println("Server stand-in: " + server.apiUrl());
        System.out.println(describe(splash));
    }
}
