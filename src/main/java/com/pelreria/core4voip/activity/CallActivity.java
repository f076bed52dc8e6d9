/*
 * Runs the in-call screen. onCreate binds the views and gives each toggle its own listener
 * objects. It registers the proximity sensor and the refresh listener, looks the number up in the
 * contacts, fills the caller labels and the ongoing notification, then asks the shared AppState to
 * place the call and keeps the returned index. Keypad taps become DTMF codes sent for that index,
 * while hold and hang-up pass through toggleHold and hangUp, which check AppState's waiting flag
 * and state codes first. finish saves the call, turns the speaker off, unregisters both listeners,
 * swaps notification 11 and drops view and state references.
 */
package com.pelreria.core4voip.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.io.InputStream;

/**
 * Call screen: shows the caller, passes button presses to the shared AppState, and redraws
 * itself when ListenerScheduler calls onDataRefresh.
 */
public class CallActivity extends Activity implements
        SensorEventListener, View.OnClickListener, RefreshListener {

    private TextView callerNameView;
    private TextView callerNumberView;
    /**
     * Set to Dialing for outgoing calls and 00:00 for incoming calls in onCreate, and to
     * Disconnecting in hangUp.
     */
    TextView callDurationView;
    TextView mirrorDurationView;
    private EditText dtmfInput;
    private ImageView callerImageView;

    private ToggleButton headsetButton;
    private ToggleButton callThroughButton;
    private ToggleButton speakerButton;
    ToggleButton holdButton;
    ToggleButton muteButton;
    ToggleButton keypadButton;
    private RelativeLayout endCallLayout;

    private ViewFlipper screenFlipper = null;
    ViewFlipper bodyFlipper = null;
    /**
     * Four bars, filled in order in onCreate; setSignalLevel shows bar i only when the level
     * passes that bar's threshold.
     */
    private LinearLayout[] signalBars = new LinearLayout[4];

    /**
     * Stays -1 while the call is live and is reset to -1 at the end of onCreate; hangUp stores the
     * wall-clock time. The Back key is swallowed while this is zero or below.
     */
    long callEndTime = -1;
    /**
     * Stays -1 until placeCall or setActiveCallIndex supplies an index; DTMF sending and
     * the refresh pass skip their work while it is -1.
     */
    int activeCallIndex = -1;

    /**
     * Shared AppState singleton, taken in onCreate and set to null in finish, so methods that use
     * it after finish find null.
     */
    AppState callManager = null;
    private AppSettings settings = null;
    /**
     * -1 until the first proximity reading arrives; that first reading becomes the fixed baseline
     * for later readings, and finish resets it to -1.
     */
    private float lastProximity = -1f;
    private boolean inForeground = false;
    BluetoothAdapter bluetoothAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        screenFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_call_screens);
        bodyFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_call_body);

        callerNameView = (TextView)findViewById(R.id.textView_caller_name);
        callerNumberView = (TextView)findViewById(R.id.textView_caller_number);
        callDurationView = (TextView)findViewById(R.id.textView_call_duration);
        mirrorDurationView = (TextView)findViewById(R.id.textView_call_duration1);
        dtmfInput = (EditText)findViewById(R.id.textView_call_dtmf);
        // Removes the field's background so the sent digits show as bare text.
        dtmfInput.setBackgroundResource(0);
        callerImageView = (ImageView)findViewById(R.id.imageView_caller_image);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Every call starts on the earpiece; the speaker button and finish change it later.
        audioManager.setSpeakerphoneOn(false);

        // Sets the voice-call stream to its maximum; flag 0 shows no volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                0);

        callManager=AppState.getInstance();
        // Lets AppState reach this screen; finish sets it back to null.
        callManager.setCallActivity(this);
        settings = AppSettings.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Falls back to the BluetoothManager adapter when the default adapter is null; the field
        // can still end up null.
        if (bluetoothAdapter == null) bluetoothAdapter = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        holdButton = (ToggleButton)findViewById(R.id.holdBtn);
        // Each toggle gets one object for checked changes and another for clicks, both holding
        // this activity.
        holdButton.setOnCheckedChangeListener(new HoldCheckedListener(this));
        holdButton.setOnClickListener(new HoldClickListener(this));

        muteButton = (ToggleButton)findViewById(R.id.muteBtn);
        muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));

        keypadButton = (ToggleButton)findViewById(R.id.keypadBtn);
        keypadButton.setOnCheckedChangeListener(new KeypadCheckedListener(this));
        keypadButton.setOnClickListener(new KeypadClickListener(this));

        callThroughButton = (ToggleButton)findViewById(R.id.callthroughbtn);
        callThroughButton.setOnCheckedChangeListener(new CallThroughCheckedListener(this));
        callThroughButton.setOnClickListener(new CallThroughClickListener(this));


        speakerButton = (ToggleButton)findViewById(R.id.speakerBtn);
        speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
        speakerButton.setOnClickListener(new SpeakerClickListener(this));

        endCallLayout = (RelativeLayout)findViewById(R.id.layout_call_end);
        endCallLayout.setOnClickListener(new EndCallClickListener(this));

        headsetButton = (ToggleButton)findViewById(R.id.headsetBtn);
        // The headset toggle gets only a click listener, with no checked-change listener.
        headsetButton.setOnClickListener(new HeadsetClickListener(this));


        /*
         *	Call Buttons Listeners
         */
        ((ImageButton)findViewById(R.id.One)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Two)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Three)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Four)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Five)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Six)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Seven)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Eight)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Nine)).setOnClickListener(this);

        ((ImageButton)findViewById(R.id.Star)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Zero)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.Hash)).setOnClickListener(this);


        // Index order matches the rising thresholds in setSignalLevel.
        signalBars[0] = (LinearLayout)findViewById(R.id.bar_one);
        signalBars[1] = (LinearLayout)findViewById(R.id.bar_two);
        signalBars[2] = (LinearLayout)findViewById(R.id.bar_three);
        signalBars[3] = (LinearLayout)findViewById(R.id.bar_four);

        // Starts onDataRefresh callbacks; finish or onDestroy removes this listener again.
        ListenerScheduler.addListener(this);

        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor pSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Watched for the whole call; unregistered in finish or onDestroy.
        mSensorManager.registerListener(this, pSensor,SensorManager.SENSOR_DELAY_FASTEST);

        // Applies the font named by the app_font string to every view under the window's decor
        // view.
        String customFontFileName = getResources().getString(R.string.app_font);
        FontUtils.applyFont(this, (ViewGroup) getWindow().getDecorView(), "MONOSPACE", customFontFileName);


        Intent intent = getIntent();

        // INCOMING and XTREME_CALL default to false, and CALL_INDEX_KEY to -1; all three are
        // passed on to placeCall.
        boolean incomingCall = intent.getBooleanExtra("INCOMING", false);
        boolean xtremeCall = intent.getBooleanExtra("XTREME_CALL", false);
        int callIndexKey = intent.getIntExtra("CALL_INDEX_KEY",-1);

        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // Element 0 is the display name and element 1 the contact id; either can be null when
        // there is no match or the lookup fails.
        String[] cudetails = lookupContact(number);


        Bitmap theImage = null;
        // From API 14 the photo is read with the high-resolution option; older releases use the
        // plain stream.
        if (Build.VERSION.SDK_INT >= 14){
            theImage = loadContactPhoto(cudetails[1]);
        }
        else{
            theImage = loadContactPhotoLegacy(cudetails[1]);
        }

        // The image is null when the id is missing or not numeric, or when the contact has no
        // readable photo; the view then keeps its layout image.
        if(theImage!=null){
            Bitmap rescaledImageBitmap = ImageUtils.prepareBitmap(theImage);
            callerImageView.setImageBitmap(rescaledImageBitmap);
        }

        // Outgoing call: the labels depend on whether the number is the IVR number, and the
        // display name is recorded for later use.
        if(incomingCall==false) {
            // A dial to the number held by getIvrNumber is labelled "Balance" instead of with
            // contact details.
            if (!number.equals(callManager.getIvrNumber())) {
                // A null or empty name puts the number in the headline and "Unknown" underneath.
                if (cudetails[0] != null && !cudetails[0].equals("")) {
                    callerNameView.setText(cudetails[0]);
                    callerNumberView.setText(number);
                } else {
                    callerNameView.setText(number);
                    callerNumberView.setText("Unknown");
                }
            }
            else{
                callerNameView.setText("Balance");
                callerNumberView.setText(number);
            }
            callDurationView.setText("Dialing");

            // The refresh pass compares this name with getIvrNumber, and hangUp passes it to
            // setPendingNumber.
            callManager.setDisplayName(number);

            // Dialling the IVR number also asks AppState for the balance.
            if (number.equals(callManager.getIvrNumber())) {
                callManager.requestBalance();
            }

            // Title is the number, ticker "Calling <number>" and text "Calling...", posted as
            // notification 11.
            showCallNotification(number, "Calling "+number, "Calling...");
        }
        else	{
            // Incoming call: same name rule as outgoing, but the IVR check is skipped and the
            // timer starts at 00:00.
            if (cudetails[0]!=null && !cudetails[0].equals("")){
                callerNameView.setText(cudetails[0]);
                callerNumberView.setText(number);
            }
            else {
                callerNameView.setText(number);
                callerNumberView.setText("Unknown");
            }

            callDurationView.setText("00:00");
            showCallNotification(number,"", "In Call");
        }

        // A result of -1 keeps any index already set. A screen recreated during the call (e.g. on
        // rotation) takes back the index it saved instead of dialling again.
        int tempCallIndex = (savedInstanceState == null) ? callManager.placeCall(number, cudetails[1], incomingCall, xtremeCall, callIndexKey)
                : savedInstanceState.getInt("CALL_INDEX_KEY", -1);
        if (tempCallIndex!=-1)activeCallIndex = tempCallIndex;
        // Keeps Back blocked for the new call, even when the index came from saved state.
        callEndTime = -1;
    }

    // Track whether the screen is in front; refresh it when it comes to the front
    private void setForeground(boolean fgnd){
        inForeground = fgnd;
        if(inForeground)onDataRefresh();
    }

    // When resumed
    protected void onResume(){
        super.onResume();
        setForeground(true);
    }

    // When paused
    protected void onPause(){
        super.onPause();
        setForeground(false);
    }

    // When stopped
    protected void onStop(){
        super.onStop();
        // Pausing and stopping both mark the screen as in the background; only onResume triggers a
        // refresh.
        setForeground(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Read back in onCreate when savedInstanceState is non-null, in place of calling
        // placeCall.
        outState.putInt("CALL_INDEX_KEY", activeCallIndex);
    }

    // A screen destroyed without finish (e.g. on rotation) stops its sensor and refresh callbacks.
    @Override
    protected void onDestroy(){
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        // Pairs with the addListener call in onCreate.
        ListenerScheduler.removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming Back, until hangUp sets callEndTime; for example, while dialling
        // the value is -1, so Back does nothing.
        if (keyCode==KeyEvent.KEYCODE_BACK && callEndTime<=0) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Matches onKeyDown so the key-up half of Back is consumed under the same rule.
        if (keyCode==KeyEvent.KEYCODE_BACK && callEndTime<=0) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish(){
        // Cleanup runs inside a try so that super.finish below still runs if any step throws.
        try	{
            callManager.setCallActivity(null);
            // The call is saved only while the dialer flag is set, and the flag is cleared right
            // after saving.
            if (callManager.isDialerStarted()) {
                callManager.saveCall(this, activeCallIndex);
                callManager.setDialerStarted(false);
            }

            // A counter of 1 matches "speaker on" in the speaker click handler; it is turned off
            // here together with toggleSpeaker.
            if((callManager.getSpeakerState())==1){
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                callManager.toggleSpeaker();
            }

            SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorManager.unregisterListener(this);
            // Returns the screen flipper to its first child.
            if(screenFlipper.getDisplayedChild()==1) screenFlipper.setDisplayedChild(0);
            lastProximity = -1f;
            ListenerScheduler.removeListener(this);
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the ongoing call notification posted by showCallNotification. When settings
            // allow, a plain "Connected" one replaces it under the same id 11, opening
            // MainActivity with CLEAR_TOP.
            if(notificationManager!=null) notificationManager.cancel(11);
            if (settings.isShowNotification() && notificationManager!=null){
                CharSequence tickerText = AppConstants.getBrandName();
                Notification notification = new Notification(R.drawable.ic_launcher, tickerText, 0);
                CharSequence contentTitle = AppConstants.getBrandName();
                CharSequence contentText = "Connected";
                Intent notificationIntent = new Intent(getApplicationContext(),MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Uses request code 8 like showCallNotification, but targets MainActivity instead
                // of this screen.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 8, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
                notificationManager.notify(11, notification);
            }

            // Drops the singletons, adapter and views; any later use of these fields by this
            // instance finds null.
            callManager = null;
            settings = null;
            inForeground = false;
            bluetoothAdapter = null;
            callerNameView = null;
            callerNumberView = null;
            callDurationView = null;
            mirrorDurationView = null;
            dtmfInput = null;
            callerImageView = null;
            headsetButton = null;
            callThroughButton = null;
            speakerButton = null;
            holdButton = null;
            muteButton = null;
            keypadButton=null;
            endCallLayout = null;

        } catch(Throwable t) {
            // The error toast is shown only when debugLevel is 1; the trace is always printed.
            if (AppConstants.debugLevel==1){
                callManager.showToast(CallActivity.this, t.getClass().getSimpleName()+" :: "+t.getMessage());
            }
            t.printStackTrace();
        }
        // Runs whether or not the cleanup above threw.
        super.finish();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent){
        // Only an index other than -1 replaces the active one. setIntent is not called, so
        // getIntent still returns the original intent.
        int callIndexKey = intent.getIntExtra("CALL_INDEX_KEY",-1);
        if (callIndexKey!=-1) setActiveCallIndex(callIndexKey);
    }

    public void onClick(View v){
        // The button's tag holds its character; views without a tag are ignored.
        String dtmf = (String)v.getTag();
        if(dtmf!=null){
            int callStatus = AppState.getCallState();
            // Digits are accepted only for states 16 to 21 inclusive; for example, 21 passes but
            // 22 does not.
            boolean activeCondition = (callStatus>=16 && callStatus<22);
            try {
                // Only the first character is used; an empty tag throws here and ends in the catch
                // below.
                char digit = dtmf.charAt(0);
                if (activeCondition){
                    if ((digit>='0' && digit<='9')||(digit>='A' && digit<='D')||digit=='#'||digit=='*'){
                        // The digit is shown even when nothing can be sent because no index is set
                        // yet.
                        dtmfInput.append(dtmf);

                        int dtmfValue = -1;
                        // Codes: '0' to '9' give 0 to 9, '*' gives 10, '#' gives 11, and 'A' to
                        // 'D' give 12 to 15; for example, 'C' gives 'C' - 'A' + 12 = 14.
                        if (digit>='0' && digit<='9')dtmfValue = digit-'0';
                        else if (digit=='*') dtmfValue = 10;
                        else if (digit=='#') dtmfValue = 11;
                        else if (digit>='A' && digit<='D')dtmfValue = digit+12-'A';

                        // Sending waits until activeCallIndex has been set.
                        if(dtmfValue>=0 && activeCallIndex>=0){
                            AppState.sendDtmf(activeCallIndex, dtmfValue);
                        }
                    }
                }
            }catch(Throwable t){
                // Any failure while mapping or sending ends in this toast.
                callManager.showToast(CallActivity.this, "DTMF send failed");
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    /**
     * The first reading only sets the baseline. Later readings below it leave the screen as it is,
     * and readings at or above it return the flipper from child 1 to child 0. For example, with
     * baseline 5, a reading of 0 changes nothing and a reading of 5 shows child 0.
     */
    public void onSensorChanged(SensorEvent event) {
        if(lastProximity!=-1){
            if(event.values[0]<lastProximity){
                // Covering the sensor leaves the screen as it is
                if(screenFlipper.getDisplayedChild()==0){
                }
            }else if(screenFlipper.getDisplayedChild()==1){
                screenFlipper.setDisplayedChild(0);
            }
        }else lastProximity = event.values[0];

    }
    /**
     * Returns true without adding items, so the menu has no entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /* Access Android contacts and retrieve information */
    @TargetApi(14)
    private Bitmap loadContactPhoto(String cid) {
        // A null or non-numeric id makes parseLong throw, and the method returns null before any
        // query.
        long cidLong = 0;
        InputStream input = null;
        Bitmap photo=null;
        try{

            try{
                cidLong = Long.parseLong(cid);
            }
            catch (Throwable e){return photo;}

            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cidLong);
            // The final true requests the high-resolution photo when the contact has one.
            input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri,true);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
            }
        }
        catch (Throwable e) {
            // A photo that cannot be read is left out
        }
        finally	{
            try	{
                // The stream is closed in every case, and close errors are ignored.
                if (input != null) input.close();
            } catch (Throwable t) {}
        }

        return photo;
    }

    /**
     * Same steps as loadContactPhoto, but uses the two-argument stream call that has no
     * high-resolution option.
     */
    private Bitmap loadContactPhotoLegacy(String cid) {
        long cidLong = 0;
        InputStream input = null;
        Bitmap photo=null;
        try{

            try{
                cidLong = Long.parseLong(cid);
            }
            catch (Throwable e){return photo;}

            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cidLong);
            input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
            }
        }
        catch (Throwable e) {
            // A photo that cannot be read is left out
        }
        finally	{
            try	{
                if (input != null) input.close();
            } catch (Throwable t) {}
        }

        return photo;
    }


    private String[] lookupContact(String number)	{
        Cursor cursor = null;
        String cid=null;
        String cname=null;
        try	{
            // The number is URI-encoded and matched through the PhoneLookup filter URI; only the
            // first row is read.
            Uri data=Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = getContentResolver().query(data,new String[]{PhoneLookup.DISPLAY_NAME,PhoneLookup._ID }, null,null, null);

            // A null cursor makes this call throw, which reaches the outer catch and leaves both
            // values null.
            if(cursor.moveToFirst()){
                // Each column is read in its own try, so a failed name read still lets the id be
                // read.
                try	{
                    cname = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                catch(Throwable e){}
                try	{
                    cid = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                }
                catch(Throwable e){}
            }

        } catch (Throwable e) {
            // A failed lookup leaves name and id empty
        } finally {
            try	{
                if (cursor != null) cursor.close();
            } catch (Throwable t) {}
        }
        // Always a two-element array in the order name, id.
        return new String[] {cname,cid};

    }



    public final void setSignalLevel(int level){
        // Thresholds are 3, 7, 10 and 13: level 4 shows one bar, level 9 shows two, level 14 or
        // more shows all four, and level 3 or less shows none.
        signalBars[0].setVisibility((level>3)?View.VISIBLE:View.GONE);
        signalBars[1].setVisibility((level>7)?View.VISIBLE:View.GONE);
        signalBars[2].setVisibility((level>10)?View.VISIBLE:View.GONE);
        signalBars[3].setVisibility((level>13)?View.VISIBLE:View.GONE);
    }


    /**
     * Acts only when no other phone call is waiting and the status is 21 or 22, calling
     * holdOrEndCall on the active index. The hold button and onHeldCallEnded use it.
     */
    final void toggleHold(){
        // A waiting phone call only produces a toast, and no hold request is sent.
        if (callManager.isWaiting())
        {
            callManager.showToast(this, "Phone Call Ongoing...");
        }
        else if (callManager.getCallState()>15) {
            if ((callManager.getCallState()==21)
                    || (callManager.getCallState()==22)){
                // The speaker is turned off and its counter toggled before the hold request.
                if(callManager.getSpeakerState()==1){
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);
                    callManager.toggleSpeaker();
                }
                callManager.holdOrEndCall(activeCallIndex);
            }
        }
    }

    /* When a call is terminated */
    final void hangUp(){
        // A waiting phone call blocks hang-up with a toast; otherwise the call ends only when the
        // connection state is 13.
        if (callManager.isWaiting())
        {
            callManager.showToast(this, "Phone Call Ongoing...");
        }
        else if (callManager.getConnectionState()==13) {
            callDurationView.setText("Disconnecting");
            if((callManager.getSpeakerState())==1){
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                callManager.toggleSpeaker();
            }
            // The end, speaker, keypad, mute and hold controls are disabled so they cannot fire
            // again while the call is disconnecting.
            endCallLayout.setEnabled(false);
            speakerButton.setEnabled(false);
            keypadButton.setEnabled(false);
            muteButton.setEnabled(false);
            holdButton.setEnabled(false);

            // Passes AppState's display name, set in onCreate for outgoing calls, to
            // setPendingNumber before ending the call.
            callManager.setPendingNumber(callManager.getDisplayName());
            callManager.endCallById(activeCallIndex);
            // Recording the time lifts the Back-key block in onKeyDown and onKeyUp.
            callEndTime = System.currentTimeMillis();
        } else{
            callManager.getConnectionState();
        }
    }


    /**
     * Goes through toggleHold, so the waiting and state checks apply.
     */
    public final void holdForPhoneCall() {
        toggleHold();
    }

    public final void onHeldCallEnded() {
        // Calls toggleHold only when the call state is 22.
        if (callManager.getCallState()==22) toggleHold();
    }

    public final void onDisconnect() {
        // Goes through hangUp, so the waiting check and the connection state 13 rule apply.
        hangUp();
    }

    public final void showCallNotification(String title, String ticker, String msg){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            CharSequence tickerText = ticker;
            Notification notification = new Notification(R.drawable.ic_launcher, tickerText, 0);
            // Ongoing and no-clear flags keep the notification from being swiped away; finish
            // cancels id 11.
            notification.flags |= Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
            CharSequence contentTitle = title;
            CharSequence contentText = msg;
            Intent notificationIntent = new Intent(this, CallActivity.class);
            // Tapping the notification opens CallActivity; each call replaces the earlier
            // notification with the same id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 8, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
            nm.notify(11, notification);
        }
    }



    public final void setActiveCallIndex(int index){
        AppLog.log("CallActivity :: updateActiveCallIndex()");
        // Used by onNewIntent, and public so outside callers can redirect DTMF, hold and hang-up
        // to another index.
        activeCallIndex = index;
    }

    @Override
    public final void onDataRefresh(){
        // runOnUiThread lets callers on any thread trigger the redraw; the redraw itself lives in
        // CallUiUpdate.
        runOnUiThread(new CallUiUpdate(this));
    }


}
