/*
 * Keeps the activities that resolve a set intent, ranks them with a list of past choice records,
 * and tells registered observers when the ranking changes. getInstance hands out one model per
 * history file name from a static registry and, on first use, queues a ReadHistoryTask on a
 * single-thread executor. Choosing an activity or setting a default adds an ActivityWeight record.
 * That step trims the history to its maximum size, queues a PersistHistoryTask and re-sorts the
 * activities through the ListsChangeListener. setIntent, updateActivities and addHistoricalRecord
 * all hold mLock while they change the lists.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{
	static final String TAG = ActivityChooserModel.class.getSimpleName();
    
    /**
     * Guards REGISTRY so that two concurrent getInstance calls for the same name cannot create two
     * models.
     */
    private static final Object LOCK = new Object();

    /**
     * Maps the name exactly as passed to getInstance to its model.
     */
    private static final Map REGISTRY = new HashMap();
    
    /**
     * Instance lock for the activity list, the history list and the read and persist flags. Nested
     * use in addHistoricalRecord works because Java monitors are reentrant.
     */
    final Object mLock = new Object();
    
    final Context mContext;
    
    private final List mActivities = new ArrayList();
    
    /**
     * Kept oldest first: new records are appended and pruneHistory removes from index 0.
     */
    final List mHistoricalRecords = new ArrayList();

    /**
     * The sorter that orders mActivities from the history. updateActivities does nothing while
     * this is null.
     */
    private ListsChangeListener mImpl;
    
    private Intent mIntent;

    private Readiness mListener;
    
    final String mHistoryFileName;
    
    /**
     * Cap on history records. With 53 records, pruneHistory removes the 3 oldest.
     */
    private int mHistoryMaxSize;
    
    /**
     * A single thread, so read and persist tasks run one at a time, in the order they were
     * submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    
    private boolean mHistoryReadPending;
    
    private boolean mHistoryReadCalled;
    
    boolean mHistoryDirty;
    
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so getInstance must
     * first run for a name on a thread that has a Looper.
     */
    final Handler mHandler = new Handler();
    
    private ActivityChooserModel(Context context, String historyFileName) {
    	// Read-pending and dirty both start true, so the first getInstance for this name schedules
    	// a history read.
    	mImpl = new PackageRankSorter(this, (byte) 0);
    	mHistoryMaxSize = 50;
    	mHistoryReadPending = true;
    	mHistoryDirty = true;
    	
        // The registry keeps the model alive, so it stores the application context rather than the
        // caller's.
        mContext = context.getApplicationContext();
        // Adds ".xml" when it is missing: "history" becomes "history.xml", "h.xml" is unchanged,
        // and an empty or null name is kept as is.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            mHistoryFileName = historyFileName + ".xml";
        } else {
            mHistoryFileName = historyFileName;
        }
    }

    /**
     * The registry key is the raw name, so "a" and "a.xml" give two separate models that share the
     * file "a.xml".
     */
    public static ActivityChooserModel getInstance(Context context,
            String historyFileName) {
        synchronized (LOCK) {
            ActivityChooserModel model = (ActivityChooserModel) REGISTRY
                    .get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                REGISTRY.put(historyFileName, model);
            }
         // Make sure we have read the history.

        synchronized (model.mLock) {
            if (model.mHistoryReadPending) {
                // A read is scheduled only when both flags are true. Clearing the pending flag
                // stops later calls from rescheduling, and setting mHistoryReadCalled lets
                // addHistoricalRecord proceed.
                if (model.mHistoryDirty) {
                    model.mHistoryReadPending = false;
                    model.mHistoryReadCalled = true;
                    // Read the history file in the background.
                    if (!TextUtils.isEmpty(model.mHistoryFileName)) {
                        // With an empty file name no task runs, but mHistoryReadCalled is still
                        // set.
                        EXECUTOR.execute(new ReadHistoryTask(model, (byte) 0));
                    }
                }
            }
        }
            return model;
        }
    }

    /**
     * Appends the record, prunes, queues a persist and re-sorts, all under mLock. It throws
     * IllegalStateException unless getInstance has already marked the history as read.
     */
    private boolean addHistoricalRecord(ActivityWeight historicalRecord) {
        synchronized (mLock) {
            final boolean added = mHistoricalRecords.add(historicalRecord);

	        if (added) {
	            mHistoryDirty = true;
	            // Pruning runs before the persist is queued, so the saved history holds at most
	            // mHistoryMaxSize records.
	            pruneHistory();
	            synchronized (mLock) {
	                if (!mHistoryReadCalled) {
	                    throw new IllegalStateException(
	                            "No preceding call to #readHistoricalData");
	                }
	                // mHistoryDirty was set just above, so this branch runs on every added record.
	                // It clears the flag and marks a read as pending.
	                if (mHistoryDirty) {
	                    mHistoryDirty = false;
	                    mHistoryReadPending = true;
	                    if (!TextUtils.isEmpty(mHistoryFileName)) {
	                        EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
	                    }
	                }
	            }
	            // Re-sorting after the record is stored lets the new weight take part in the
	            // ranking that observers are notified about.
	            updateActivities();
	        }
	        return added;
        }
    }
    
    final void updateActivities() {
        synchronized (mLock) {
            // With no activities this returns without notifying. That is why setIntent notifies by
            // itself in its null branch.
            if (mImpl == null || mActivities.isEmpty()) {
                return;
            }
            ListsChangeListener impl = mImpl;
            Intent intent = mIntent;
            List activities = mActivities;
            List historicalRecords = Collections
                    .unmodifiableList(mHistoricalRecords);
            // The sorter gets the live activity list, which it may change, together with a
            // read-only view of the history.
            impl.onListsChanged(activities, historicalRecords);

            notifyChanged();
        }
    }

    /**
     * Removes the oldest records until the size equals mHistoryMaxSize. With 52 records and a cap
     * of 50, index 0 is removed twice. addHistoricalRecord calls this while holding mLock.
     */
    final void pruneHistory() {
        List historicalRecords = mHistoricalRecords;
        final int pruneCount = historicalRecords.size() - mHistoryMaxSize;
        if (pruneCount <= 0) {
            return;
        }
        mHistoryDirty = true;
        for (int i = 0; i < pruneCount; i++) {
            historicalRecords.remove(0);
        }
    }
    
    public final int getActivityCount() {
        synchronized (mLock) {
            return mActivities.size();
        }
    }
    
    /**
     * Matches by reference, so an equal but distinct ResolveInfo gives -1. Runs without taking
     * mLock.
     */
    public final int getActivityIndex(ResolveInfo activity) {
    	List activities = mActivities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * An index outside 0..count-1 makes List.get throw IndexOutOfBoundsException.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (mLock) {
            return ((WeightedResolveInfo) mActivities.get(index)).resolveInfo;
        }
    }
    
    public final void setIntent(Intent intent) {
        synchronized (mLock) {
            // Passing the same Intent instance again skips the PackageManager query and the
            // notification.
            if (mIntent == intent) {
                return;
            }
            mIntent = intent;
            // Get the activities.
            mActivities.clear();
            if (mIntent != null) {
                // Every resolved activity is wrapped in a WeightedResolveInfo, keeping the order
                // PackageManager returns until the sorter runs.
                List resolveInfos = mContext.getPackageManager()
                        .queryIntentActivities(mIntent, 0);
                final int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                // If the intent resolves to nothing, the list is empty, so updateActivities
                // returns without notifying.
                updateActivities();
            } else {
                // A null intent leaves the list empty. Observers are notified here because
                // updateActivities would return early on an empty list.
                notifyChanged();
            }
        }
    }
    
    public final void setOnChooseActivityListener(Readiness listener) {
        mListener = listener;
    }
    
    /**
     * Returns an explicit copy of mIntent aimed at the chosen component. If the listener reports
     * ready, it returns null and records nothing. Otherwise it adds a record with weight 1.0
     * stamped with the current time.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) mActivities
                .get(index);
        ComponentName componentName = new ComponentName(
                weightedResolveInfo.resolveInfo.activityInfo.packageName,
                weightedResolveInfo.resolveInfo.activityInfo.name);

        // Copying keeps mIntent itself free of the component set on the next line.
        Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(componentName);

        if (mListener != null) {
            Intent choiceIntentCopy = new Intent(choiceIntent);
            final boolean handled = mListener.isReady();
            if (handled) {
                return null;
            }
        }
        ActivityWeight historicalRecord = new ActivityWeight(componentName, System
        .currentTimeMillis(), 1.0f);
        
        addHistoricalRecord(historicalRecord);
        
        return choiceIntent;
    }
    
    /**
     * Entry 0 is the top of the sorted list. Returns null when the list is empty.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (mLock) {
            if (!mActivities.isEmpty()) {
                return ((WeightedResolveInfo) mActivities.get(0)).resolveInfo;
            }
        }
        return null;
    }
    
    /**
     * Adds a record for the entry at index, with weight = entry 0's weight − that entry's weight +
     * 5. If entry 0 has 12.0 and the entry at index has 3.0, the record weighs 14.0.
     */
    public final void setDefaultActivity(int index) {
        final ActivityWeight newDefaultActivity;

        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) mActivities.get(index);
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo) mActivities.get(0);

        final float weight;
        if (chosenActivity != null) {
            // Add a record with weight enough to boost the chosen at the top.
            weight = chosenActivity.weight - oldDefaultActivity.weight + 5.0F;
        } else {
            weight = 1.0f;
        }
            // The record names the component of the entry at index, not entry 0.
            ComponentName defaultName = new ComponentName(
                    oldDefaultActivity.resolveInfo.activityInfo.packageName,
                    oldDefaultActivity.resolveInfo.activityInfo.name);
            newDefaultActivity = new ActivityWeight(defaultName,
                    System.currentTimeMillis(), weight);

        addHistoricalRecord(newDefaultActivity);
    }
}
