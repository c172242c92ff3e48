/*
 * Re-ranks the chooser's activity list in place each time the lists change. Weights are rebuilt
 * from zero, so the history is summed fresh on every call.
 */
package com.CyleRia.SaberRubai;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks the apps that take the share intent: each history record adds its weight to the app of
 * its package, and the heaviest comes first.
 */
final class PackageRankSorter implements ListsChangeListener {

    /**
     * The arguments only select this constructor.
     */
    PackageRankSorter(ActivityChooserModel model, byte unused) {
    }

    @Override
    public void onListsChanged(List activities, List historicalRecords) {
        Map<String, WeightedResolveInfo> byPackage = new HashMap<String, WeightedResolveInfo>();
        for (Object o : activities) {
            WeightedResolveInfo activity = (WeightedResolveInfo) o;
            // Resetting first means weight from an earlier call never carries over into this
            // ranking.
            activity.weight = 0.0f;
            // Keyed by package only, so if two activities share a package, the later one replaces
            // the earlier in the map and only it collects weight.
            byPackage.put(activity.resolveInfo.activityInfo.packageName, activity);
        }
        for (Object o : historicalRecords) {
            ActivityWeight record = (ActivityWeight) o;
            // A record with no activity, or whose package is not in the current list, adds
            // nothing.
            WeightedResolveInfo activity = record.activity != null
                    ? byPackage.get(record.activity.getPackageName()) : null;
            if (activity != null) {
                activity.weight += record.weight;
            }
        }
        // The list's natural order decides the final ranking, so the weights must be set before
        // this sort.
        Collections.sort(activities);
    }
}
