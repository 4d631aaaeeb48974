package com.oblevia.app;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric uses in the tests (its Test<name> convention): App as it is, with
 * the session it caches in a static dropped first, as a new process would start without it. All
 * tests share one JVM, while each test gets a new application.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate, so onCreate never sees a session cached by an earlier
        // test.
        ReflectionHelpers.setStaticField(App.class, "userSession", null);
        super.onCreate();
    }
}
