/*
 * Holds the license, sid and report type shared by every report object, in public mutable fields.
 */
package com.galvotor.stats;

public class ReportBase {
    //license
    public String license;
    public int sid;
    //report类型
    public String stype;

    public ReportBase(String license, int sid, String stype) {
        this.license = license;
        this.sid = sid;
        this.stype = stype;
    }
}
