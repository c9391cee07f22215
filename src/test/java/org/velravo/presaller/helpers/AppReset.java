package org.velravo.presaller.helpers;

import org.junit.rules.ExternalResource;

/**
 * Robolectric keeps static fields between tests while it gives each test a new application and
 * new files; this rule drops the app's static application and database after each test, so the
 * next test starts as a fresh install does.
 */
public class AppReset extends ExternalResource {
    @Override
    protected void after() {
        if (myApplication.currentDB != null) myApplication.currentDB.close();
        myApplication.currentDB = null;
        DB.currentDB = null;
        myApplication.app = null;
    }
}
