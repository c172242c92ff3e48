/*
 * Saves the chooser's history to its file as XML. It copies the model's record list while holding
 * the model's lock, then writes without the lock, so writing never blocks other code that uses
 * that lock. Each run replaces the whole file, and a write error is only logged.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records to its history file: one historical-record element each,
 * with the activity ("package/class"), the time and the weight.
 */
final class PersistHistoryTask implements Runnable {
    private final ActivityChooserModel model;

    /**
     * The byte argument only selects this constructor.
     */
    PersistHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public void run() {
        List<ActivityWeight> records;
        synchronized (model.mLock) {
            // The snapshot lets the records change while the file is written; the file holds the
            // records as they stood at this moment.
            records = new ArrayList<ActivityWeight>(model.mHistoricalRecords);
        }
        try {
            // MODE_PRIVATE truncates any existing file, so each run writes the complete list
            // rather than appending to it.
            FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                // Output encoding and the declared document encoding are both UTF-8, so a reader
                // sees a declaration that matches the bytes.
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (ActivityWeight record : records) {
                    serializer.startTag(null, "historical-record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                // Closing in finally releases the file even when the serializer throws partway
                // through the records.
                out.close();
            }
        } catch (IOException e) {
            // The failure is logged and not rethrown, so whoever runs this task never learns that
            // saving failed.
            Log.e(ActivityChooserModel.TAG, "Error writing " + model.mHistoryFileName, e);
        }
    }
}
