package com.zenmevia.android.tablet.util.badge;

/**
 * The interface for launcher badge updaters.
 */
public interface BadgeUpdater {
    /**
     * Updates the launcher badge counter.
     *
     * @param count
     *            the counter to show
     */
    public void updateBadgeCounter(int count);
}
