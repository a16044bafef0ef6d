/*
 * On a broadcast, gathers key names from string-array resources of the receiving package and
 * passes them to RestrictionUtils to be written as config files. onReceive calls goAsync and moves
 * the work to one shared background thread. collectConfigs builds a list of five sets in a fixed
 * order: hidden keys, then String, Boolean, Integer and Long keys. It writes them through a
 * RestrictionProviderClient, then closes the client and finishes the pending result.
 */
package com.welviro.slnkcontentprovider;

import app.config.RestrictionProviderClient;
import app.config.RestrictionUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CollectConfigsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static and single-threaded, so collections from successive broadcasts run one at a time, in
     * arrival order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private Set getHiddenKeys(Context context) {
        Set hiddenKeys = new HashSet<>();
        // getIdentifier returns 0 when no such array exists. getStringArray then throws, and the
        // catch yields an empty set.
        int id = context.getResources().getIdentifier("hiddenKeys", "array", context.getPackageName());
        // first read all hidden keys configuration
        try {
            String[] hiddenKeyArray = context.getResources().getStringArray(id);
            Log.d("SlnkContentProvider", "getHiddenKeys: hidden key found length : " + hiddenKeyArray.length);
            if (hiddenKeyArray.length > 0) {
                Collections.addAll(hiddenKeys, hiddenKeyArray);
            }
        } catch (Exception e) {
            Log.d("SlnkContentProvider", "getHiddenKeys: No hidden key found ");
        }
        return hiddenKeys;
    }

    private Set getUserKeys(Context context, String keytype) {

        Set userKeys = new HashSet<>();
        // keytype is the resource name of the array. A missing array gives an empty set, as for
        // the hidden keys.
        int id = context.getResources().getIdentifier(keytype, "array", context.getPackageName());
        try {
            String[] userKeyArray = context.getResources().getStringArray(id);
            Log.d("SlnkContentProvider", "getUserKeys: user key found of type : " + keytype + " length : " + userKeyArray.length);
            if (userKeyArray.length > 0) {
                Collections.addAll(userKeys, userKeyArray);
            }
        } catch (Exception e) {
            Log.d("SlnkContentProvider", "getUserKeys: No user key found for : " + keytype);
        }
        return userKeys;
    }

    private void collectConfigs(Context context, PendingResult pendingResult) {
        RestrictionProviderClient restrictionProviderClient = null;
        try {
            ArrayList configFileList = new ArrayList();
            // first read all hidden keys configuration
            configFileList.add(getHiddenKeys(context));

            // then read all key types configuration
            configFileList.add(getUserKeys(context, "userKeysString"));
            configFileList.add(getUserKeys(context, "userKeysBoolean"));
            configFileList.add(getUserKeys(context, "userKeysInteger"));
            configFileList.add(getUserKeys(context, "userKeysLong"));

            restrictionProviderClient = new RestrictionProviderClient(context);

            RestrictionUtils.writeConfigsToFile(context, restrictionProviderClient, configFileList);
        } finally {
            if (restrictionProviderClient != null) {
                restrictionProviderClient.close();
            }
            pendingResult.finish();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("SlnkContentProvider", "CollectConfigsBroadcastReceiver : onReceive: " + context.getPackageName());
        // goAsync lets the work outlive onReceive and finish on the executor thread.
        final PendingResult pendingResult = goAsync();
        executor.execute(() -> {
            collectConfigs(context, pendingResult);
        });
    }
}
