package com.Renvenix.MuApp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SplashTest extends AppTestBase {
    @Test
    public void firstStartShowsThePermissionInfo() {
        Act_SplashActivity splash = Robolectric.buildActivity(Act_SplashActivity.class).setup().get();
        assertEquals(Arrays.asList(splash.getString(R.string.app_name), splash.getString(R.string.permisisontext),
                splash.getString(R.string.str_later), splash.getString(R.string.str_allow)), texts(dialog().getWindow().getDecorView()));
    }
}
