/*
 * Wraps one private SharedPreferences file that holds the SDK's key-value settings. Each getter
 * opens the file through the application context and reads with a default the caller passes or a
 * zero, false or null default. Each putter writes through the shared apply helper, except putSync,
 * which commits and reports the result. Every call reopens the file by name, so no setup or call
 * order is needed, apart from the static flag in apply that, once cleared, makes all later writes
 * synchronous.
 */
package com.obterex.sdk.bi.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class FunSPUtil
{
  public static final String FILE_NAME = "fp_sdk__log_agent_pref";
  private static boolean useApply = true;
  
  public static void putStr(Context context, String key, String val)
  {
    // Mode 0 is Context.MODE_PRIVATE; going through the application context means any Context from
    // the app reaches the same file.
    apply(context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit().putString(key, val));
  }
  
  public static String getStr(Context context, String key)
  {
    return getStr(context, key, null);
  }
  
  public static String getStr(Context context, String key, String defVal)
  {
    return context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).getString(key, defVal);
  }
  
  public static void putInt(Context context, String key, int val)
  {
    apply(context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit().putInt(key, val));
  }
  
  public static int getInt(Context context, String key)
  {
    // A missing key and a stored 0 both return 0 here; call contains to tell them apart.
    return getInt(context, key, 0);
  }
  
  public static int getInt(Context context, String key, int defVal)
  {
    return context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).getInt(key, defVal);
  }
  
  public static void putBool(Context context, String key, boolean val)
  {
    apply(context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit().putBoolean(key, val));
  }
  
  public static boolean getBool(Context context, String key)
  {
    return getBool(context, key, false);
  }
  
  public static boolean getBool(Context context, String key, boolean defVal)
  {
    return context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).getBoolean(key, defVal);
  }
  
  public static void putLong(Context context, String key, long val)
  {
    apply(context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit().putLong(key, val));
  }
  
  public static long getLong(Context context, String key)
  {
    return getLong(context, key, 0L);
  }
  
  public static long getLong(Context context, String key, long defVal)
  {
    return context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).getLong(key, defVal);
  }
  
  /**
   * Unlike the other setters, this blocks until the write finishes and returns commit's success
   * flag; a null or unlisted type such as Double stages nothing, yet commit still runs.
   */
  public static boolean putSync(Context context, String key, Object val)
  {
    SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit();
    if ((val instanceof String)) {
      editor.putString(key, (String)val);
    } else if ((val instanceof Integer)) {
      editor.putInt(key, ((Integer)val).intValue());
    } else if ((val instanceof Boolean)) {
      editor.putBoolean(key, ((Boolean)val).booleanValue());
    } else if ((val instanceof Long)) {
      editor.putLong(key, ((Long)val).longValue());
    } else if ((val instanceof Float)) {
      editor.putFloat(key, ((Float)val).floatValue());
    }
    return editor.commit();
  }
  
  public static boolean contains(Context context, String key)
  {
    return context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).contains(key);
  }
  
  public static void remove(Context context, String key)
  {
    apply(context.getApplicationContext().getSharedPreferences("fp_sdk__log_agent_pref", 0).edit().remove(key));
  }
  
  /**
   * Unlike the other methods, this clears whichever preferences file the caller names rather than
   * the SDK's own file.
   */
  public static void clear(Context context, String spName)
  {
    apply(context.getApplicationContext().getSharedPreferences(spName, 0).edit().clear());
  }
  
  // Uses apply() when available, otherwise falls back to commit() for good.
  private static void apply(SharedPreferences.Editor editor)
  {
    try
    {
      if (useApply) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // failed write is not reported to the caller.
        editor.apply();
      } else {
        editor.commit();
      }
    }
    catch (NoSuchMethodError e)
    {
      // The flag is static, so after one such error every later write in the process goes through
      // commit.
      useApply = false;
      editor.commit();
    }
  }
}
