/*
 * Holds one package name together with its show count and click count as a plain mutable record.
 */
package com.galvotor.entity;

public class BehaviorRecord {
    public String mPackageName;

    public int mShowTimes;

    public int mClickTimes;


    public BehaviorRecord(String pkg, int showt, int clickt) {
        this.mPackageName = pkg;
        this.mShowTimes = showt;
        this.mClickTimes = clickt;
    }
}
