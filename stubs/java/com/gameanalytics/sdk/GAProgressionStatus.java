// Stand-in for the GameAnalytics SDK (not served by any registry): the progression states the code reports.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete, Fail
}
