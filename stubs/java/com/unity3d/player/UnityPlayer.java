// Stand-in for the Unity engine's player view (not served by any registry): records UnitySendMessage calls in `sent`.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each entry is {gameObject, method, message}, in call order. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        sent.add(new String[]{obj, method, msg});
        Log.d("UnityPlayer", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
