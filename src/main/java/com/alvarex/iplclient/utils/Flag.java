package com.alvarex.iplclient.utils;

/**
 * Switches of the IPL library; IPLLib.init sets DEBUG_LOG from InitParameter.enableDebugLog.
 */
public class Flag {

    public static boolean DEBUG_LOG = false;
}
