/*
 * Holds the data of one call: label, type, number, note, timing values and status. The
 * constructors replace the field initializer defaults (-1 and null) with zeros and empty strings.
 * setStatus writes a status text into the shared AppState and records the code in state.
 */
package com.pelreria.core4voip.activity;

/**
 * Record about a call.
 */
public final class CallRecord {

    /* Initiate the default attributes */
    public CallRecord() {

        this.label = "";
        this.callType = 0;

        this.phoneNumber = "";
        this.note = "";

        this.reason = "";
        this.ended = false;

        // Field initializers run before the constructor body, so these zeros replace the -1
        // defaults declared below.
        this.disconnectTime = 0;
        this.connectedTime = 0;
        this.ringingTime = 0;
        this.setupTime = 0;
        this.updatedAt = 0;
        this.startedAt = 0;
        this.lastSeenTime = 0;
        this.lastPingTime = 0;

        // state starts at 2 while statusCode stays -1; setStatus later overwrites state but never
        // statusCode.
        this.statusCode = -1;
        this.state = 2;
    }



    /* Initiate the default attributes with call type 1 */
    public CallRecord(byte rc) {
        // Runs the no-argument constructor first so every field gets its default before callType
        // is set.
        this();
        this.callType = 1;
    }



    public String label = null;

    public int callType = -1;

    public String phoneNumber = null;

    public String note = null;

    private String reason = null;

    public long setupTime = -1;
    public long ringingTime = -1;
    public long connectedTime = -1;
    public long disconnectTime = -1;
    public int statusCode = -1;

    private int state = -1;

    private boolean ended = false;
    private long lastPingTime = -1;
    private long lastSeenTime = -1;
    private long startedAt = -1;
    private long updatedAt = -1;


    /**
     * A null number is stored as an empty string, so this setter never stores null.
     */
    public final void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        this.phoneNumber = phoneNumber;
    }

    public final void setStatus(int status) {
        // Needs a current AppState; codes 3 to 11 have their own text and every other code
        // gets the generic one.
        AppState controlSession = AppState.getInstance();
        switch(status) {
            case 3:
                controlSession.setStatusText("Call Dropped");
                break;
            case 4:
                controlSession.setStatusText("Call Ended");
                break;
            case 5:
                controlSession.setStatusText("Bad Network");
                break;
            case 6:
            	controlSession.setStatusText("One Sided Call");
            	break;
            case 7:
                controlSession.setStatusText("No Route Found");
                break;
            case 8:
                controlSession.setStatusText("No Answer");
                break;
            case 9:
                controlSession.setStatusText("User Busy");
                break;
            case 10:
                controlSession.setStatusText("Forbidden");
                break;
            case 11:
                controlSession.setStatusText("Service Unavailable");
                break;
            default:
                controlSession.setStatusText("Call Disconnected");
                break;
        }
        // Only code 4 marks the call ended; any other code, including 3, clears the flag.
        this.ended = status == 4;
        // state takes the raw code, e.g. setStatus(9) stores 9 and shows "User Busy".
        this.state = status;
    }
}
