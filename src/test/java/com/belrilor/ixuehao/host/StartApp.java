package com.belrilor.ixuehao.host;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the backend stand-in on 127.0.0.1, the app pointed at it, the manifest's LAUNCHER
 * activity started under Robolectric as a device would; prints the visible texts and saves a screenshot.
 * Run alone: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("[server] " + AppHost.server().url());
        host.launch();
        host.settle(Long.getLong("start.wait", 2000L));
        System.out.println("[screen] " + host.top().getClass().getName());
        for (String t : host.texts()) System.out.println("[visible] " + t);
        host.screenshot("start.png");
    }
}
