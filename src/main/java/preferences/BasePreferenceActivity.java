/*
 * Base settings activity that buffers changed preference values until the user goes back. Values
 * arrive through putPendingValue, either from callers or from a ContentObserver that, once a key
 * is buffered, watches that key's settings URI and buffers each new value. A back press with
 * buffered values only starts SettingsSyncHelper. finishApplySettingsToDisk then clears the map
 * and re-dispatches back while discarding is flagged, so that second pass pops the back stack or
 * finishes the activity. The activity also tracks the resumed SlnkPreferenceFragment to push
 * values into, and it re-runs resume when an update broadcast arrives.
 */
package preferences;

import settings.PreferenceStore;
import settings.SettingsSyncHelper;
import settings.SlnkStrings;
import settings.StyleIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.welviro.preferenceui.PreferenceUtils;
import com.welviro.preferenceui.RingtoneConfigHelper;

import app.config.ManagedConfigHelper;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePreferenceActivity extends ToolbarActivity
        implements FragmentOnAttachListener {
	
	private final static String logTag = MethodHandles.lookup()
			.lookupClass().getSimpleName();

	/**
	 * Maps keys to edits that have not been written yet. While the map is non-empty, back press
	 * starts the sync instead of navigating.
	 */
	private final Map pendingValues = new HashMap();
	private RingtoneConfigHelper ringtoneHelper;
	private SettingsObserver settingsObserver;
	private Fragment currentFragment;
	private boolean snackbarShown;

	/**
	 * True from discardChangedValues until the end of finishApplySettingsToDisk, and while true,
	 * putPendingValue drops every value. Calling discardChangedValues on its own leaves it true.
	 */
	private boolean discardingChanges = false;
	private boolean isDeviceSupported;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// On an update broadcast, this activity's onResume runs again, and then onResume runs on the
			// listed fragments that pass the filter. For a SlnkPreferenceFragment, that also makes
			// it the current fragment again.
			onResume();

			getSupportFragmentManager().getFragments().stream()
					.filter(fragment -> fragment != null && fragment.isAdded())
					.forEach(Fragment::onResume);
		}
	};

	private void ensureRingtoneHelper() {
		if (ringtoneHelper == null) {
			ringtoneHelper = RingtoneConfigHelper
					.getInstance(BasePreferenceActivity.this);
		}
	}

	private boolean isSnackbarShown() {
		return snackbarShown;
	}

	/**
	 * If the helper reports zero ringtones, the shared instance is cleared and a new one is
	 * fetched, so later calls do not reuse the empty one.
	 */
	private void validateRingtonesList() {
		if (ringtoneHelper != null) {
			int ringtonesCount = ringtoneHelper.getRingtoneCount();
			Log.i("SlnkPreferencesUI.SlnkConfigHelper", logTag + ", validateRingtonesList ringtonesCount: " + ringtonesCount);
			if (ringtonesCount == 0) {
				ringtoneHelper.clearInstance();
				ringtoneHelper = null;
				ensureRingtoneHelper();
			}
		}
	}

	private SettingsObserver getOrCreateObserver() {
		if (this.settingsObserver == null) {
			this.settingsObserver = new SettingsObserver();
		}
		return this.settingsObserver;
	}

	protected boolean shouldValidateRingtones() {
		return false;
	}

	public boolean isEnabledByConfig() {
		return isDeviceSupported;
	}

	/**
	 * Forwards only while the tracked fragment is resumed. A failed cast or update is swallowed,
	 * so the value is then simply not delivered.
	 */
	public void pushValueToFragment(String key, Object value) {
		Fragment fragment = currentFragment;
		if (fragment != null && fragment.isResumed()) {
			try {
				((SlnkPreferenceFragment) currentFragment).updateValue(key, value);
			}
			catch (Exception e) {
			}
		}
	}

	public void putPendingValue(String key, Object value) {
		// Null values are not stored. For a non-null value the key is also handed to the observer,
		// which ignores keys it already watches, so repeated puts overwrite the value without a
		// second registration.
		if (value != null && !this.discardingChanges) {
			this.pendingValues.put(key, value);
			this.getOrCreateObserver().observeKey(key, value);
		}
	}

	public abstract int getSnackbarAnchorId();

	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}

	protected void showSnackbarIfNeeded() {
		if (!isEnabledByConfig() && !isSnackbarShown()) {
			Snackbar.make(findViewById(getSnackbarAnchorId()),
					getResources().getString(SlnkStrings.notEnabledMessage), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAttachFragment(FragmentManager fm, Fragment f) {
		if (f instanceof SlnkPreferenceFragment) {
			this.setCurrentFragment(f);
		}
	}

	@Override
	protected void onHandleBackPressed() {
		Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag+", onHandleBackPressed");

		// Returning here defers navigation to the back press that finishApplySettingsToDisk
		// dispatches after clearing the map.
		if (!this.pendingValues.isEmpty()) {
			Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag+", onHandleBackPressed, ApplySettingsToDiskTask execution");
			new SettingsSyncHelper(this).execute();
			return;
		} else {
			Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag+", onHandleBackPressed, currentPreferenceValueMap is empty");
		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return;
		}

		// The activity is finished only when there are no pending values and the back stack is empty.
		super.onHandleBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (shouldValidateRingtones()) {
			boolean isInstanceCreated = RingtoneConfigHelper.isInstanceCreated();
			if (isInstanceCreated) {
				this.ensureRingtoneHelper();
				this.validateRingtonesList();
			}
			else {
				this.ensureRingtoneHelper();
			}
		}

		this.setTheme(StyleIds.appTheme);

		// A new observer is created on each onCreate. onDestroy unregisters this same instance,
		// which removes it from every URI it was registered on.
		this.settingsObserver = new SettingsObserver();
		this.isDeviceSupported = PreferenceStore.getInstance(this)
				.isQrSetupDone();
		// Routes system back to onHandleBackPressed, and the attach listener lets onAttachFragment
		// track the current fragment.
		this.registerBackCallback();
		this.getSupportFragmentManager().addFragmentOnAttachListener(this);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

		SettingsObserver observer = this.settingsObserver;
		if (observer != null) {
			this.getContentResolver().unregisterContentObserver(observer);
		}
    }

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter updateFilter = new IntentFilter(ManagedConfigHelper.UPDATE_UI_ACTION);
		// Registered in each onStart and unregistered in onStop, so update broadcasts reach only a
		// started activity. The receiver is exported, so matching broadcasts from other apps are
		// also received.
		registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_EXPORTED);

		this.showSnackbarIfNeeded();
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterReceiver(updateReceiver);
	}

	public void discardChangedValues() {
		Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag+", discardChangedValues, clear currentPreferenceValueMap");

		this.pendingValues.clear();
		this.discardingChanges = true;
	}

	public void finishApplySettingsToDisk() {
		Log.d("SlnkPreferencesUI.SlnkConfigHelper", logTag+", finishApplySettingsToDiskTask, finishApplySettingsToDiskTask");
		// Clears first and keeps the discard flag set through the synchronous back dispatch. The
		// nested onHandleBackPressed then sees an empty map and navigates instead of syncing
		// again.
		this.discardChangedValues();
		getOnBackPressedDispatcher().onBackPressed();
		this.discardingChanges = false;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers see and can change the buffered values.
	 */
	public Map getPendingValues() {
		return this.pendingValues;
	}

	public SlnkPreferenceFragment getCurrentFragment() {
		return (SlnkPreferenceFragment) this.currentFragment;
	}

	public Object getPendingValue(String key) {
		Map values = this.pendingValues;
		return values.get(key);
	}

	public RingtoneConfigHelper getRingtoneHelper() {
		this.ensureRingtoneHelper();
		return this.ringtoneHelper;
	}

	private class SettingsObserver extends ContentObserver {
		private PreferenceStore settingsHelper;
		private ArrayList pendingKeys;

		SettingsObserver() {
			// onChange is posted to the main thread, which also reads and clears the pending values.
			super(new Handler(Looper.getMainLooper()));
			this.pendingKeys = new ArrayList();
			this.settingsHelper = PreferenceStore
					.getInstance(BasePreferenceActivity.this);
		}

		protected void observeKey(String key, Object value) {

			// Each key is registered once, and its URI depends on the data type of the first value
			// seen for that key.
			if (pendingKeys.contains(key)) {
				return;
			}

			this.pendingKeys.add(key);
			Uri builtUri = this.settingsHelper.buildUri(
					PreferenceUtils.getDataType(value), key);
			BasePreferenceActivity.this.getContentResolver()
					.registerContentObserver(builtUri, true, this);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Key and value are decoded from the changed URI, and putPendingValue drops a null
			// value.
			String uriKey = this.settingsHelper.getUriKey(uri);
			Object uriValue = this.settingsHelper.getValueFromUri(uri);
			BasePreferenceActivity.this.putPendingValue(uriKey, uriValue);
		}
	}
}
