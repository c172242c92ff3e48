/*
 * Loads an ActivityChooserModel's saved choices: each historical-record element becomes an
 * ActivityWeight, the batch is put in front of mHistoricalRecords under mLock and pruned, and
 * updateActivities is then posted to mHandler.
 */
package com.CyleRia.SaberRubai;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (as PersistHistoryTask writes it) in front of the records added
 * since, then re-sorts the apps on the main thread. A missing file is an empty history.
 */
final class ReadHistoryTask implements Runnable {
    private final ActivityChooserModel model;

    /**
     * The byte argument only selects this constructor.
     */
    ReadHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        // Filled without holding the lock, so parsing never blocks code waiting on mLock.
        List<ActivityWeight> records = new ArrayList<ActivityWeight>();
        try {
            FileInputStream in = model.mContext.openFileInput(model.mHistoryFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        // time is parsed as a long and weight as a float, so time="1200"
                        // weight="1.5" gives 1200L and 1.5f.
                        records.add(new ActivityWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                // Closed on every path, parse errors included, before the catches below run.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Nothing has been saved yet, so nothing is merged and no re-sort is posted.
            return;
        } catch (IOException e) {
            // Read and parse errors fall through, so the records parsed before the error are still
            // merged.
            Log.e(ActivityChooserModel.TAG, "Error reading " + model.mHistoryFileName, e);
        } catch (XmlPullParserException e) {
            Log.e(ActivityChooserModel.TAG, "Error reading " + model.mHistoryFileName, e);
        }
        synchronized (model.mLock) {
            // addAll(0, …) keeps the file's order and puts the whole batch before the list's
            // current first element.
            model.mHistoricalRecords.addAll(0, records);
            model.pruneHistory();
        }
        // The re-sort runs on mHandler's thread after mLock has been released.
        model.mHandler.post(new Runnable() {
            @Override
            public void run() {
                model.updateActivities();
            }
        });
    }
}
