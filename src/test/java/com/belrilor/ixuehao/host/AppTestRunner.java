package com.belrilor.ixuehao.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import server.BackendServer;

/**
 * Robolectric with the backend stand-in: the server starts (and the setting backend.url is set) before Robolectric
 * creates the app's Application, whose classes read the setting when they load. The server's classes and the JSON
 * library they share with the tests are loaded once, outside the sandbox, so tests reach the same server object.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        BackendServer.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server")
                .doNotAcquirePackage("com.alibaba.fastjson")
                .build();
    }
}
