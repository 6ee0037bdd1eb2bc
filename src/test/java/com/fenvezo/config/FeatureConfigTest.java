/*
 * Checks under Robolectric that FeatureConfig.isSupported follows the build tags: "release-keys"
 * gives false and "test-keys" gives true, with ShadowBuild setting the tags before each call.
 */
package com.fenvezo.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device check behind the DLP "is the device rooted" question.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {

    @Test
    public void aBuildSignedWithTestKeysCounts() {
        ShadowBuild.setTags("release-keys");
        assertFalse(FeatureConfig.isSupported());

        ShadowBuild.setTags("test-keys");
        assertTrue(FeatureConfig.isSupported());
    }
}
