package com.zenmevia.android.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build links the resources and keeps the ids that the first commit's R$*.java pin. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
    @Test
    public void apiUrlResolvesUnderItsPinnedId()
    {
        assertEquals(2131820598, com.zenmevia.android.lib.tablet.R.string.api_url);
        assertEquals(R.string.api_url, com.zenmevia.android.theme.R.string.api_url);
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
    }
}
