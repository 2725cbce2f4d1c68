// Stand-in for the launcher badge library the callers name f.a.a.BadgeHelper (a launcher's unread
// count on the app icon, a device feature). It records the count and does nothing else.
package f.a.a;

import android.content.Context;

public final class BadgeHelper {

    private static volatile int count;

    private BadgeHelper() {
    }

    public static void applyCount(Context context, int badgeCount) throws BadgeException {
        count = badgeCount;
    }
}
