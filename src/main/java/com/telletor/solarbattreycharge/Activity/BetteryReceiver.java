/*
 * Builds the battery broadcast receiver that the charging screen registers. Each broadcast writes
 * the level into the given text view and classifies daylight from the hour passed in at creation.
 * The result is stored as "lightstatus", and whether the level is 100 as "BatteryFull", in the
 * default shared preferences, where the charging screen's timer reads them. At a night hour a
 * toast is shown, and at 100% a one-button dialog opens.
 */
package com.telletor.solarbattreycharge.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class BetteryReceiver {

    	/**
    	 * Static, so they are shared by every receiver this factory creates; they are reassigned
    	 * from the broadcast's context on each delivery.
    	 */
    	static SharedPreferences prefs;
        static SharedPreferences.Editor prefsEditor;
        private static int level;
        /**
         * Holds the same value just written to "lightstatus" and is overwritten on each broadcast.
         */
        public static boolean lightStatus;
    	/**
    	 * timeHour and timeAmPm stay fixed for the life of the returned receiver, so the day or
    	 * night result never changes while it is registered.
    	 */
    	public static BroadcastReceiver BatteryStatus(final TextView statusView, final int timeHour, final int timeAmPm) {
    		
    		return new BroadcastReceiver() {
				// Belongs to this receiver instance and remembers the last dialog, so a showing
				// dialog is not opened twice.
				AlertDialog alert;

				@Override
				public void onReceive(Context context, Intent intent) {
					
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
			     	prefsEditor = prefs.edit();
			     	
					 // A broadcast without a "level" extra yields -1, shown as "-1%" and treated
					 // as not full.
					 level = intent.getIntExtra("level", -1);
					 statusView.setText("BATTERY : "+level+"%");
					 
					
				
		      // The hour is on the 12-hour clock with AM_PM 0 for morning. Daylight is 8-11 AM or
		      // 1-5 PM; hour 0 with AM_PM 1 is noon. Everything else counts as night.
		      if ((timeHour >= 8 && timeHour <= 11 && timeAmPm == Calendar.AM) ||(timeHour >= 1 && timeHour <= 5 && timeAmPm == Calendar.PM) ||(timeHour==0 && timeAmPm ==Calendar.PM)) {
						 // Example: at 3 PM, HOUR is 3 and AM_PM is PM, so the second test passes
						 // and daylight is stored.
						 lightStatus = true;
						 prefsEditor.putBoolean("lightstatus", true);
				         // commit writes at once, so the charging screen's next tick already sees
				         // the new value.
				         prefsEditor.commit();
				      
					}	else {
						
						 lightStatus = false;
						 prefsEditor.putBoolean("lightstatus", false);
				         prefsEditor.commit();
				         // Shown on each broadcast that arrives while the snapshot hour counts as
				         // night.
				         Toast.makeText(context, "This is darkness. Charging cant be start now", Toast.LENGTH_LONG).show();
				      
					}
				      
				     // A broadcast at 100% opens the dialog unless it is still showing, so dialogs don't stack.
				     if(level == 100){
				    	 
				    	 prefsEditor.putBoolean("BatteryFull", true);
				         prefsEditor.commit();
				         if (alert == null || !alert.isShowing()) {
				         AlertDialog.Builder builder = new AlertDialog.Builder(context);
                		 builder.setTitle("Charging Status");
	                     builder.setMessage("Fully Charged")
	                       .setCancelable(false)
	                       .setPositiveButton("Ok",new DialogCancelListener());
	                alert = builder.create();
	                alert.show();
				         }
				     }else{
				    	 // Any level below 100 clears the flag, so the charging screen goes back
				    	 // to cycling frames.
				    	 prefsEditor.putBoolean("BatteryFull", false);
				         prefsEditor.commit();
				     }
                	 
                	 
				}
				
				// Only closes the dialog; cancelling it lets the next 100% broadcast open a new
				// one.
				class DialogCancelListener implements
                DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
                	
			};
    		
			
    	
    	
    }

}
