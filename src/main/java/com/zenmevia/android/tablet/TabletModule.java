/*
 * Empty module; its adapter includes DefaultModule and lists TabletApp's injections.
 */
package com.zenmevia.android.tablet;

public class TabletModule {

}
