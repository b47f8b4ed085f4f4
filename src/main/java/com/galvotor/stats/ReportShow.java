/*
 * A report that carries a list of log ids. copy makes a new instance with its own list holding the
 * same ids, so later adds or removes on one do not change the other.
 */
package com.galvotor.stats;

import java.util.ArrayList;
import java.util.List;

public class ReportShow extends ReportBase {
    public List<String> logIds = new ArrayList<String>();

    public ReportShow(String license, int sid, String stype) {
        super(license, sid, stype);
    }

    public ReportShow(String license, int sid, String stype, String logId) {
        super(license, sid, stype);
        logIds.add(logId);
    }


    public void addLogId(String id) {
        logIds.add(id);
    }

    /**
     * List.remove(Object) drops only the first equal id, so any duplicates stay.
     */
    public void removeLogId(String id) {
        logIds.remove(id);
    }

    public ReportShow copy() {
        ReportShow reportShow = new ReportShow(license, sid, stype);
        reportShow.logIds.addAll(logIds);
        return reportShow;
    }
}
