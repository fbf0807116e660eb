/*
 * Decides per tracking level whether the current user is sampled in, by comparing a stable
 * per-user bucket with each level's percentage.
 */
package com.evleto.android.core.utils.analytics;

import android.text.TextUtils;

import com.evleto.android.core.model.User;
import com.evleto.android.core.utils.analytics.AnalyticsTracker.TrackingLevel;

import java.util.HashMap;
import java.util.Map;

public class LevelSampler {

    private int bucket;
    private Map<TrackingLevel, Integer> levelThresholds;

    public LevelSampler() {
        levelThresholds = new HashMap<TrackingLevel, Integer>();
    }

    /**
     * levelList gives percentages by position for LEVEL_0, LEVEL_1 and LEVEL_2. Extra entries and
     * unparsable ones, including space-padded numbers, are ignored. The bucket is the
     * character-code sum of the user id modulo 100: id ab sums to 195, giving bucket 95.
     */
    public LevelSampler(String levelList, User user) {
        this();
        if (!TextUtils.isEmpty(levelList)) {
            String[] levels = levelList.split(",");
            String userId = user.getId();
            int sum = 0;
            for (int i = 0; i < userId.length(); i++) {
                sum += userId.charAt(i);
            }
            // User's bucket in 0..99, compared against each level's percentage
            bucket = sum % 100;
            for (int i = 0; i < levels.length; i++) {
                try {
                    TrackingLevel level = TrackingLevel.fromValue(i);
                    if (level != TrackingLevel.NA) {
                        levelThresholds.put(level, Integer.parseInt(levels[i]));
                    }
                } catch (NumberFormatException e) {}
            }
        }
    }

    public boolean isEnabled(TrackingLevel level) {
        // A level without a threshold is on only for LEVEL_0. With a threshold of 50, bucket 95 is
        // off and bucket 30 is on.
        boolean isAvailable = level == TrackingLevel.LEVEL_0;
        if (levelThresholds.containsKey(level)) {
            isAvailable = bucket < levelThresholds.get(level);
        }
        return isAvailable;
    }
}
