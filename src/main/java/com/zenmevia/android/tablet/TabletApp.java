/*
 * Replaces App's module list, so graphs built from getModules use TabletModule in place of
 * DefaultModule.
 */
package com.zenmevia.android.tablet;

import java.util.Arrays;
import java.util.List;

public class TabletApp extends App {

    @Override
    public List<Object> getModules() {
        return Arrays.asList(
            new AppModule(this),
            new TabletModule());
    }

}
