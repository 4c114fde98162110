/*
 * Reads the id from preferences or, on the first call, makes a new one and stores it with
 * commit(), which writes before returning. getOpenUDIDInContext returns null until syncContext has
 * run.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/*
 * An id of this installation, made on the first start and kept in the app's preferences
 */
public class OpenUDID
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	
	private static String sOpenUDID = null;
	
	public static void syncContext(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString(PREF_KEY, null);
		if (sOpenUDID == null) {
			// With the dashes removed, the id is 32 lowercase hex digits.
			sOpenUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, sOpenUDID).commit();
		}
	}
	
	public static String getOpenUDIDInContext()
	{
		return sOpenUDID;
	}
}
