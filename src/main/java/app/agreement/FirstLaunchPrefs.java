/*
 * Keeps a first-launch flag in a private preferences file; isFirstLaunch returns true until
 * setNotFirstLaunch writes false.
 */
package app.agreement;

import android.content.Context;
import android.content.SharedPreferences;

public final class FirstLaunchPrefs
{
    public static boolean isFirstLaunch(Context context)
    {
        return context.getSharedPreferences("e6b391a8d2c4d45902a23a8b6585703d",
                Context.MODE_PRIVATE).getBoolean("FIRST_LAUCH", true);
    }
    
    public static void setNotFirstLaunch(Context context)
    {
        SharedPreferences.Editor localEditor =
                context.getSharedPreferences("e6b391a8d2c4d45902a23a8b6585703d",
                        Context.MODE_PRIVATE).edit();
        localEditor.putBoolean("FIRST_LAUCH", false);
        // commit writes synchronously, so the flag is stored when this method returns.
        localEditor.commit();
    }
}
