// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): its data reports, kept as {key, value} for a run to read.
package com.vallera.oversea.comm;

import java.util.ArrayList;
import java.util.List;

public class CTIDataReportManager {
    private static final CTIDataReportManager instance = new CTIDataReportManager();
    public final List<String[]> reports = new ArrayList<>();

    public static CTIDataReportManager instance() {
        return instance;
    }

    public synchronized void insertData(String key, String value) {
        reports.add(new String[] {key, value});
    }
}
