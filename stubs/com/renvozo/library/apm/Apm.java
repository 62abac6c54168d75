// Stand-in for the APM (app performance monitoring) SDK, whose upload server can't be had here: each report is kept
// in this process, in order, and written to the log; nothing leaves the machine.
package com.renvozo.library.apm;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Apm {

    public interface Callback {
        void onComplete(boolean success, String logType);
    }

    public static final class Report {
        public final String logType;
        public final String json;
        public final List<String> files;

        Report(String logType, String json, List<String> files) {
            this.logType = logType;
            this.json = json;
            this.files = files;
        }
    }

    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    /** Reports one log of logType with its JSON body and attached files. */
    public void upload(String logType, JSONObject json, List<String> files, Callback callback) {
        Report report = new Report(logType, json == null ? "{}" : json.toString(),
                files == null ? Collections.emptyList() : new ArrayList<>(files));
        reports.add(report);
        Log.i("Apm", "report " + logType + " " + report.json);
        if (callback != null) {
            callback.onComplete(true, logType);
        }
    }

    /** The reports made so far, oldest first. */
    public List<Report> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
