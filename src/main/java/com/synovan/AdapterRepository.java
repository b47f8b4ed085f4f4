/*
 * Turns provider settings into adapter instances and keeps one adapter per provider name for the
 * life of the process. The settings' name field picks a class under com.synovan.adapters through
 * reflection, and the cached instance is returned to every later caller that asks with the same
 * name.
 */
package com.synovan;

import com.galvotor.stump.LogHelper;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 	AdapterRepository
 */
public class AdapterRepository {

    /* LOCK */
    private static final Object lock = new Object();

    private static AdapterRepository mInstance = new AdapterRepository();

    private static final String TAG = "AdapterRepository";

    private ConcurrentHashMap<String, AbstractAdapter> adapters;

    private AdapterRepository() {
        adapters = new ConcurrentHashMap<String, AbstractAdapter>();
    }

    public static AdapterRepository getInstance() {
        return mInstance;
    }

    public AbstractAdapter getAdapter(JSONObject providerSettings) {
        return getAdapter(providerSettings, false);
    }

    public AbstractAdapter getAdapter(JSONObject providerSettings, boolean isDemandOnly){

        /* FETCH PROVIDER DATA */
        // 拿到 name 进行反射
        String className = providerSettings.optString("name");

        // 反射生成对象
        return getAdapterInternal(className);

    }

    /* PRIVATE */
    private AbstractAdapter getAdapterInternal(String className) {
        // The lock makes check, create and put one step, so two threads asking for a new name
        // cannot both build an adapter.
        synchronized (lock) {
            // Keys are the full names, so "Foo_bar" and "Foo_baz" each get their own adapter even
            // though both load FooAdapter.
            if (adapters.containsKey(className))
                return adapters.get(className);

            // A null result is not cached, so the next request for that name tries reflection
            // again.
            AbstractAdapter adapter = getAdapterByReflection(className);
            if (adapter != null)
                adapters.put(className, adapter);
            else
                return null;

            return adapter;
        }
    }

    private AbstractAdapter getAdapterByReflection(String reflectionName) {
        String channelName = "";
        // For "Foo_bar" this loads com.synovan.adapters.FooAdapter and calls
        // startAdapter("bar"); parts after a second "_" are dropped.
        if (reflectionName.contains("_")) {
            channelName = reflectionName.split("_")[0];
        } else {
            channelName = reflectionName;
        }

        String subKey = "";
        if (reflectionName.contains("_")) {
            subKey = reflectionName.split("_")[1];
        }

        try {
            Class<?> cls = Class.forName("com.synovan.adapters." + channelName + "Adapter");
            Method method = cls.getMethod("startAdapter", String.class);
            // The Class object is passed as the receiver, which reflection ignores only when
            // startAdapter is static; any exception, including a returned object that is not an
            // AbstractAdapter, is caught below and yields null.
            return (AbstractAdapter) method.invoke(cls, subKey);
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
            return null;
        }
    }

}
