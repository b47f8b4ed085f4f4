/*
 * Reads and writes single values in the share_dmm_data preferences file, choosing the typed getter
 * or setter from the runtime type of the default or value.
 */
package app.agreement;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {
	/**
	 * 获取配置信息
	 */
	public static Object getPref(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences("share_dmm_data",
				Context.MODE_PRIVATE);

		// The default's type picks the getter, so it must match the stored type or
		// SharedPreferences throws ClassCastException. A null or unsupported default returns null.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			return null;
		}
	}

	/**
	 * save the preference
	 */
	public static void putPref(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences("share_dmm_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value != null) {
			// Other non-null objects are stored as toString() text and can be read back only with
			// a String default. A null value writes nothing.
			editor.putString(key, value.toString());
		}

		ApplyCompat.applyOrCommit(editor);
	}

	/**
	 * sharedpreference apply compatibility.
	 */
	public static class ApplyCompat {
		/**
		 * Looked up once when the class loads; null when Editor has no apply method.
		 */
		public static final Method applyMethod = lookupApplyMethod ();

		public static Method lookupApplyMethod () {
			try {
				return SharedPreferences.Editor.class.getMethod( "apply", new Class[0]);
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		public static void applyOrCommit(SharedPreferences.Editor editor) {
			try {
				// apply writes asynchronously. Any reflection failure, or a missing apply method,
				// falls through to a synchronous commit.
				if (applyMethod != null) {
					applyMethod.invoke( editor );
					return;
				}
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			}

			editor.commit();
		}
	}
}
