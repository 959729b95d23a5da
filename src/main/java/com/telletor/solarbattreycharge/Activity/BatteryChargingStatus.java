package com.telletor.solarbattreycharge.Activity;

import android.os.CountDownTimer;
import android.widget.ImageView;

/**
 * Loops battery images in an ImageView, starting from a frame picked by the charge level.
 */
public class BatteryChargingStatus {
	
	CountDownTimer timer=null;
	public int counter=0;
	public int start=0;
	
	public  void BatteryChargingUpdate(final ImageView imageView,final int [] bateryImgId,final int level){
		
		  // A second call replaces the running timer instead of adding one.
		  if(timer!=null){
			  timer.cancel();
		  }
		  timer = new CountDownTimer(10000, 500)
		  {

		        @Override
		        public void onTick(long millisUntilFinished)
		        {
		        	
		        	if(start==0){
		        		start=1;
		        		// level/12 turns 0-100 into a start frame from 0 to 8. A level of 100
		        		// gives 8, so frame 8 then shows on every tick.
		        		counter=level/12;
		        	}
		        	imageView.setImageResource(bateryImgId[counter]);
		        	counter++;
		        	// The array needs at least 9 images, indexes 0 to 8.
		        	if(counter==9){
		        		counter=level/12;
		        	}
		        }

		        @Override
		        public void onFinish()
		        {
		           timer.start();
		                
		        }
		    }.start();
		
		}

}
