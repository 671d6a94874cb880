/*
 * Reads and writes single values in one private SharedPreferences file named by
 * PreferenceKeys.SHARE_DATA_NAME, looked up again from the Context on every call. Each write opens
 * an editor, makes one change and passes it to EditorCompat.applyEditor. applyEditor uses apply()
 * when it can be found by reflection and commit() otherwise. The short put, get, getString and
 * getInt overloads only forward to the typed methods, so every path shares the same file and the
 * same write step.
 */
package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SharedPrefsUtils {

	/**
	 * Resolves Editor.apply() once, when this nested class is first used, and falls back to
	 * commit() when that method cannot be found or invoked.
	 */
	private static class EditorCompat {
		/**
		 * This is null when the platform's Editor has no public apply(); applyEditor checks it
		 * before each call.
		 */
		private static final Method APPLY_METHOD = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}
			return null;
		}

		/**
		 * apply() updates the in-memory values at once and writes to disk in the background, while
		 * commit() writes synchronously on the calling thread. If invoke fails, the same pending
		 * edits are committed instead.
		 */
		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException ignored) {
				// fall through
			} catch (IllegalAccessException unused) {
				// fall through
			} catch (InvocationTargetException unused) {
				// fall through
			}
			// Reached both when APPLY_METHOD is null and after any of the caught reflection
			// failures.
			editor.commit();
		}
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// SharedPreferences treats a null string value the same as removing the key.
		editor.putString(key, value);
		EditorCompat.applyEditor(editor);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		EditorCompat.applyEditor(editor);
	}

	public static void putBoolean(Context context, String key, Boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// value is a boxed Boolean and is unboxed here, so null throws NullPointerException;
		// putFloat and putLong behave the same way.
		editor.putBoolean(key, value);
		EditorCompat.applyEditor(editor);
	}

	public static void putFloat(Context context, String key, Float value) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		EditorCompat.applyEditor(editor);
	}

	public static void putLong(Context context, String key, Long value) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		EditorCompat.applyEditor(editor);
	}

	public static Long getLong2(Context context, String key, Long defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		// defValue is unboxed for getLong, so it must not be null. A key stored with a different
		// type makes the SharedPreferences getter throw ClassCastException; this applies to every
		// getter here.
		return preferences.getLong(key, defValue);
	}

	public static String getString2(Context context, String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	public static int getInt2(Context context, String key, int defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	public static Boolean getBoolean2(Context context, String key, Boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}

	public static Float getFloat2(Context context, String key, Float defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		return preferences.getFloat(key, defValue);
	}

	// Short names used by the screens for the typed methods above.
	public static void put(Context context, String key, String value) { putString(context, key, value); }
	/**
	 * The overload is chosen by the argument's static type: an int argument picks put(..., int)
	 * exactly, and a boolean reaches this Boolean version through boxing.
	 */
	public static void put(Context context, String key, Boolean value) { putBoolean(context, key, value); }
	public static void put(Context context, String key, int value) { putInt(context, key, value); }
	public static String get(Context context, String key, String defValue) { return getString2(context, key, defValue); }
	/**
	 * Takes a primitive default, which is boxed for getBoolean2, and the result is unboxed again
	 * on return.
	 */
	public static boolean get(Context context, String key, boolean defValue) { return getBoolean2(context, key, defValue); }
	public static int get(Context context, String key, int defValue) { return getInt2(context, key, defValue); }
	public static String getString(Context context, String key, String defValue) { return getString2(context, key, defValue); }
	public static int getInt(Context context, String key, int defValue) { return getInt2(context, key, defValue); }

	/**
	 * Removes one key and writes through the same apply-or-commit step as the put methods.
	 */
	public static void remove(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		EditorCompat.applyEditor(editor);
	}

	/**
	 * Clears every entry in the SHARE_DATA_NAME file, whatever constant it was written under.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		EditorCompat.applyEditor(editor);
	}

	/**
	 * Checks only whether the key exists, so a stored empty string still counts as present.
	 */
	public static boolean contains2(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		return preferences.contains(key);
	}

	public static Map<String, ?> getAll2(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME,
				Context.MODE_PRIVATE);
		// The returned map must not be modified; changes to it are not saved, and the stored
		// data's consistency is not guaranteed afterwards.
		return preferences.getAll();
	}
}
