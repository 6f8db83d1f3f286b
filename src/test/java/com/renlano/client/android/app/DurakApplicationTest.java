package com.renlano.client.android.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DurakApplicationTest {

    @Test
    public void bootsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DurakApplication);
    }
}
