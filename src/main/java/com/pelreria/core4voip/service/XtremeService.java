/*
 * An Android started service that keeps telephony and contact monitoring alive and ties it to the
 * shared AppState singleton. On creation it removes the observers and phone listener of any
 * earlier instance that AppState still holds. It then loads settings, publishes itself through
 * setXtremeService, registers observers and the call state listener, and restarts the controller
 * when no session is active. onDestroy undoes these steps, restores the saved voice call volume
 * and shuts AppState down. Content changes either reload contacts or finalize the pending call
 * record from the call log. startIncomingCall opens the incoming call screen.
 */
package com.pelreria.core4voip.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelreria.core4voip.activity.AppLog;
import com.pelreria.core4voip.activity.AppConstants;
import com.pelreria.core4voip.activity.AppSettings;
import com.pelreria.core4voip.activity.CallRecord;
import com.pelreria.core4voip.activity.AppState;
import com.pelreria.core4voip.activity.CallStateListener;
import com.pelreria.core4voip.activity.ChangeListener;
import com.pelreria.core4voip.activity.ContactChangeListener;
import com.pelreria.core4voip.activity.ContactManager;
import com.pelreria.core4voip.activity.DeviceHandler;

public class XtremeService extends Service implements ChangeListener, ContactChangeListener {

    /**
     * Shared AppState singleton, fetched in the constructor and used by every callback below.
     */
    private AppState voipManager = null;

    public XtremeService() {
        super();
        voipManager = AppState.getInstance();
        // Console output and toasts appear only when debugLevel is exactly 1.
        if(AppConstants.debugLevel == 1)
            System.out.println("********************** XTREME SERVICE CONSTRUCTOR CALLED *********************");
    }

    @Override
    public void onCreate() {
        AppLog.init(this);
        AppLog.log("XtremeService::onCreate");
        if (AppConstants.debugLevel == 1){
            voipManager.showToast(this, "onCreate");
        }
        // A previous instance may still be recorded in AppState. Its observers and the shared call
        // state listener are detached first, so registering again below does not leave duplicate
        // registrations; failures here are only printed.
        XtremeService instance = voipManager.getXtremeService();
        if (instance != null) {
            try {
                voipManager.unregisterObservers(instance.getContentResolver());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                tm.listen(voipManager.getCallStateListener(), PhoneStateListener.LISTEN_NONE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        AppSettings.getInstance().loadFromPreferences(getSharedPreferences("com.lifen.ims_settings", Context.MODE_PRIVATE));
        DeviceHandler.getInstance(this);
        // The service is published before observers are registered, so callbacks that look it up
        // through AppState can find it.
        voipManager.setXtremeService(this);
        voipManager.registerObservers(this, getContentResolver());

        // Get notifications of phone state change
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // One listen call with a bitmask subscribes the same listener to call state, data
        // connection and signal strength events.
        tm.listen(voipManager.getCallStateListener(), PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);

        // if there is no active session, restart the controller
        if (!voipManager.isSessionActive()) {
            try {
                AppState.restartController();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppConstants.debugLevel == 1)
            voipManager.showToast(this, "onStartCommand [flags=" + flags + ", startId=" + startId + "]");
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which is harmless because the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            cancelNotification(11);
            cancelNotification(12);

            // unregister observers
            voipManager.unregisterObservers(getContentResolver());
            // stop listening to phone state changes
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tm.listen(voipManager.getCallStateListener(), PhoneStateListener.LISTEN_NONE);

            // A negative saved index means there is nothing to restore. Otherwise the volume is
            // applied to the voice call stream with flags 0, which shows no volume UI.
            int currentVolIndex = voipManager.getSavedCallVolume();
            if (currentVolIndex >= 0) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolIndex, 0);
            }
            voipManager.stopLocationTracker();
            voipManager.getCallStateListener();

            CallStateListener.reset();
            voipManager.setXtremeService(null);
            AppState.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Teardown errors are caught above, so super.onDestroy always runs.
        super.onDestroy();
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null)
                return networkInfo.isConnected();
        }
        return false;
    }

    @Override
    public final void onContactChanged() {
        // reload contacts only when a network is connected
        if (isNetworkConnected()) {
            ContactManager.getInstance().load(this);
        }
    }

    /**
     * Triggered by ChangeListener.
     * Finalizes the pending call record from the last outgoing call log entry.
     */
    @Override
    public final void onChanged() {
        // Runs only after the call state listener has flagged a pending hangup. The flag is
        // cleared before the query, so it stays cleared even if the cursor is null or empty and no
        // record is saved.
        if (voipManager.getCallStateListener().isPendingHangup()) {
            voipManager.getCallStateListener().setPendingHangup(false);
            CallRecord record = voipManager.getCurrentCall();
            Cursor cursor = null;
            try {
                // Only outgoing calls are selected, with number and duration projected. No sort
                // order is given, so the first row is whatever the provider returns first.
                cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                        "number", "duration"
                }, android.provider.CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE, null, null);
                if (cursor == null) return;
                if (!cursor.moveToFirst()) return;
                // Column 1 is the call duration in seconds. A zero duration leaves the current
                // call unsaved and still set.
                long callDuration = cursor.getLong(1);
                if(callDuration > 0) {
                    callDuration = cursor.getLong(1); // in second
                    // Seconds are converted to milliseconds and subtracted from ringingTime:
                    // ringingTime 100000 with a 30 s duration gives disconnectTime 100000 - 30000
                    // = 70000.
                    record.disconnectTime = record.ringingTime - (callDuration * 1000L);// is in millisecond
                    voipManager.saveCallRecord(this, -1, record);
                    voipManager.setDialerStarted(true);
                    voipManager.setCurrentCall(null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Cancels by notification id and does nothing if the notification service is unavailable.
     */
    private void cancelNotification(int notificationType) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationType);
        }
    }

    public final void startIncomingCall(String phoneNumber, int index, int pauseMode) {
        Intent dialogIntent = new Intent("com.lifen.ims.XTREME_INCOMING_CALL");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as this service.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
        // The ring mode and the call index travel as extras under these keys, beside the phone
        // number.
        dialogIntent.putExtra("CALL_RING_TYPE", pauseMode);
        dialogIntent.putExtra("CALL_INDEX_KEY", index);
        getApplicationContext().startActivity(dialogIntent);
    }
}
