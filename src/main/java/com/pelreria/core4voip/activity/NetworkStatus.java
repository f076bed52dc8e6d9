/*
 * Reports the device's active network as a short English sentence. The active network is mapped to
 * the WIFI, MOBILE or NONE code, and that code picks the text.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active network connection
 */
public final class NetworkStatus
{
	public static int WIFI, MOBILE, NONE;
		
	static {
		WIFI = 1;
		MOBILE = 2;
		NONE = 0;
	}// static	
	
public static String getNetworkStatus( Context context )
{
     ConnectivityManager connectivity = (ConnectivityManager)
     context.getSystemService(Context.CONNECTIVITY_SERVICE);
     // With no active network this is null, and the result stays NONE.
     NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
     
     int result = NONE;
     
     if (activeNetwork != null)
     {   	 
         if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
         {        	 
             result = WIFI;
         } // if
         else
        	 if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
        	 {
                 // Active networks of any other type also stay NONE and read as not connected.
                 result = MOBILE;
        	 } // if     
     } // if
 
     // Return the result
     String text = null;
     if (result == WIFI)
    	 text = "Wifi enabled";
     else
    	 if (result == MOBILE)
    		 text = "Mobile data enabled";
    	 else
    		 if (result == NONE)
    			 text = "Not connected to Internet";    	 
     
     return text;
 
  }//getNetworkStatus 

}// NetworkStatus
