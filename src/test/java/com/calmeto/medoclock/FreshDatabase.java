package com.calmeto.medoclock;

import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * ORMLite's OpenHelperManager keeps its helper in a static, which outlives Robolectric's reset
 * between tests: each test starts on its own database and leaves none open.
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() {
        OpenHelperManager.setHelper(null);
    }

    @Override
    protected void after() {
        get().close();
        OpenHelperManager.setHelper(null);
    }

    public DatabaseHelper get() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }
}
