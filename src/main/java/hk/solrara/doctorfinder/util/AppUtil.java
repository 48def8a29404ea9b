/*
 * Decides whether one version string is newer than another. With a separator, it splits on a regex
 * and compares the numeric parts left to right; with none, it compares whole integers.
 */
package hk.solrara.doctorfinder.util;

import android.util.Log;

public class AppUtil {

    /**
     * Check to see if the new version is greater than the old version.
     */
    public static boolean isVersionOutdated(String newVersion, String oldVersion, String separatorRegex) {
        boolean isOutdated = true;

        // compare version values from left to right
        if (separatorRegex != null & !"".equals(separatorRegex)) {

            // separatorRegex is a regular expression, so a literal dot must be passed escaped as
            // "\\.".
            String[] newVersionArray = newVersion.split(separatorRegex);
            String[] oldVersionArray = oldVersion.split(separatorRegex);
            int numOfSplit;

            if (newVersionArray.length < oldVersionArray.length) {
                numOfSplit = newVersionArray.length;
            } else {
                numOfSplit = oldVersionArray.length;
            }

            // Only the shorter length is compared, so extra trailing parts are ignored: "1.2.3"
            // against "1.2" compares 1=1 and 2=2 and returns false.
            for (int i = 0; i < numOfSplit; i++) {
                try {
                    int newVersionNum = Integer.parseInt(newVersionArray[i]);
                    int oldVersionNum = Integer.parseInt(oldVersionArray[i]);

                    // The first differing part decides: "1.10" against "1.9" gives 10 > 9, so
                    // true.
                    if (newVersionNum > oldVersionNum) {
                        return isOutdated;
                    } else if (newVersionNum < oldVersionNum) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    Log.e("isVersionOutdated","cannot convert version into integer");
                    // Any non-numeric part, such as "1.2b", counts as outdated.
                    return isOutdated;
                }
            }
            // all compared values are equal
            isOutdated = false;
        } else { // compare one integer only
            // An empty new version never counts as newer, while an empty old one always loses to a
            // non-empty new one.
            if (newVersion == null || "".equals(newVersion)) {
                isOutdated = false;
            } else if (oldVersion == null || "".equals(oldVersion)) {
                isOutdated = true;
            } else {
                try {
                    int newVersionNum = Integer.parseInt(newVersion);
                    int oldVersionNum = Integer.parseInt(oldVersion);
                    if (newVersionNum > oldVersionNum) {
                        isOutdated = true;
                    } else {
                        isOutdated = false;
                    }

                } catch (NumberFormatException e) {
                    Log.e("isVersionOutdated","cannot convert version into integer");
                    isOutdated = true;
                }
            }
        }

        return isOutdated;
    }
}
