/*
 * Static layer over PreferenceStore. getSetting and setSetting move typed values in and out as
 * strings, chosen by a type code. Other helpers read boolean flags directly or build content URIs
 * for the band and threshold keys through RestrictionProviderClient.
 */
package app.styles;

import app.config.RestrictionProviderClient;
import settings.PreferenceStore;

import android.content.Context;
import android.net.Uri;

import com.welviro.slnkvqo.R;
import com.welviro.slnkvqo.VQOapp;

public abstract class VqoSettings {
	
	/**
	 * The stored boolean of the key, read through PreferenceStore.getBoolean.
	 */
	public static boolean getFlag(Context context, String key) {
		return PreferenceStore.getInstance(context).getBoolean(key);
	}
	
	public static boolean getFlagOr(Context context, String key, boolean fallback) {
		return PreferenceStore.getInstance(context).getBoolean(key, fallback);
	}
	
	public static Uri lowRssiThresholdUri(Context ctx) {
		return settingUri(ctx, "integer", "vqo_low_rssi_threshold");
	}
	
	// Falls back to 67 when the stored value is outside 55..100
	public static int lowRssiThreshold(Context ctx) {
		// Math.abs lets a stored "-70" count as 70; the result is kept only within 55..100
		// inclusive, so 40 becomes 67.
		int value = Math.abs(Integer.parseInt(
			getSetting(ctx, "vqo_low_rssi_threshold", 1, "67")));
		return (value < 55 || value > 100)
			? Integer.parseInt("67")
			: value;
	}
	
	// type: 0 = string, 1 = int, 2 = boolean
	public static String getSetting(Context context, String key, int type, String defaultValue) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		
		// Callers get null rather than the default; BandSettings compares the result with "true"
		// and so reads a null as false.
		if (null == store) {
			VQOapp.logWarning("SlnkVQOSettings", "getSetting failed for key " + key);
			return null;
		}
		
		switch (type) {
			case 0:
				return store.getStringOrDefault(key, defaultValue);
				
			case 1:
				int intDefault = 0;
				// A default that is not a number falls back to 0.
				try { intDefault = Integer.parseInt(defaultValue); } catch (Exception ex) {}
				return String.valueOf(store.getIntValue(key, intDefault));
				
			case 2: {
				// The default is parsed case-insensitively, but the result is always lowercase
				// "true" or "false", so callers can use "true".equals.
				boolean boolDefault = defaultValue.equalsIgnoreCase("true");
				return store.getBoolean(key, boolDefault) ? "true" : "false";
			}
			
			default:
				// An unknown type code returns "", not the default.
				return "";
		}
	}
	
	public static Uri settingUri(Context context, String type, String key) {
		return RestrictionProviderClient.buildUri(context, type, key);
	}
	
	public static Uri booleanUri(Context ctx, String key) {
		return settingUri(ctx, "boolean", key);
	}
	
	/**
	 * Each band URI uses the same resource key as BandSettings, so the URI and the stored flag
	 * name the same setting.
	 */
	public static Uri band24Uri(Context ctx) {
		return booleanUri(ctx,
			ctx.getResources().getString(R.string.RESTRICTION_KEY_2_24BAND));
	}
	
	public static Uri band5Uri(Context ctx) {
		return booleanUri(ctx,
			ctx.getResources().getString(R.string.RESTRICTION_KEY_5BAND));
	}
	
	public static Uri band6Uri(Context ctx) {
		return booleanUri(ctx,
			ctx.getResources().getString(R.string.RESTRICTION_KEY_6BAND));
	}
	
	public static Uri autoBandUri(Context ctx) {
		return booleanUri(ctx,
			ctx.getResources().getString(R.string.RESTRICTION_KEY_AUTOBAND));
	}
	
	public static boolean isVqoEnabled(Context ctx) {
		return PreferenceStore.getInstance(ctx).isQrSetupDone();
	}
	
	public static void setFlag(Context context, String key, boolean value) {
		PreferenceStore.getInstance(context).setBoolean(key, value);
	}
	
	// type: 0 = string, 1 = int, 2 = boolean
	public static void setSetting(Context context, String key, String value, int type) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		
		if (null == store) {
			VQOapp.logWarning("SlnkVQOSettings", "setSetting failed for key " + key);
			return;
		}
		
		switch (type) {
			case 0:
				store.setString(key, value);
				break;
				
			case 1:
				// A value that is not a number throws NumberFormatException here, and nothing is
				// stored.
				store.setInt(key, Integer.parseInt(value));
				break;
				
			case 2:
				// The comparison is exact and case-sensitive, so "TRUE" stores false, unlike the
				// case-insensitive default handling in getSetting.
				store.setBoolean(key, value.equals("true"));
				break;
			
			// An unknown type code stores nothing.
			default:
				break;
		}
	}
}
