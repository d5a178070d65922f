/*
 * Runs a rematch prompt with a 10-second countdown. The constructor starts a worker thread (`run`)
 * that, every 250 ms, posts the current second and quarter to the UI thread through `handler` and
 * then advances the count. OK and Cancel call `rematchOk` and `rematchCancel` on the controller.
 * If the count reaches zero while the dialog is showing, the worker dismisses it and calls
 * `rematchCancel` itself. The dialog must be shown before the first 250 ms tick ends, or the
 * worker stops.
 */
package com.garbevan.ui.parts;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;

public class GarbevanRematchDialog extends Dialog implements Runnable{
	
	/**
	 * Whole seconds left, starting at 10; `mMSec` is the quarter-second index, 0 to 3. Only the
	 * worker thread writes either field.
	 */
	private int mSec;
	private int mMSec;
	private TextView countView;
	private ImageView secView;
	private ImageView msecView;
	private Handler handler;
	/**
	 * Holds the same object as `this`; the worker reads it to check `isShowing()`.
	 */
	private Dialog self;
	
    public GarbevanRematchDialog(Context context) {
        super(context, R.style.Theme_GarbevanAlertDialog);
        
        setContentView(R.layout.pn_alert03);
        
        setTitle("Rematch!");
        
        mSec = 10;
        mMSec = 0;
        
        countView = (TextView)findViewById(R.id.TextView02);
        secView = (ImageView)findViewById(R.id.ImageView01);
        msecView = (ImageView)findViewById(R.id.ImageView02);
        
        // OK
        final Button okBtn = (Button)findViewById(R.id.PositiveButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GarbevanController controller = GarbevanController.getInstance();
				controller.rematchOk();	
			}
		});
        
        // Cancel
        final Button cancelBtn = (Button)findViewById(R.id.NegativeButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GarbevanController controller = GarbevanController.getInstance();
				controller.rematchCancel();
			}
		});
        
        // A `Handler` built with no looper argument binds to the constructing thread's looper, so
        // construction must happen on a looper thread such as the UI thread, where the posted
        // updates then run.
        handler = new Handler();
        Thread thread = new Thread(this);
        thread.start();
  
        self = this;
    }
    
    /**
     * The outer circle and count text follow sec; the inner circle follows msec. A sec
     * outside 1 to 10 leaves s at 0.
     */
    private void updateState(int sec, int msec){
    	
	    	int s=0,m=0;
	    	countView.setText(String.valueOf(sec));
	   	 	// Each `msec` value from 0 to 3 picks one inner-circle image; any other value leaves
	   	 	// `m` at 0.
	   	 	switch(msec){
	  		case 0:	
	  			m = R.drawable.pn_timer_inner_circle1;
	  			break;
	  		case 1:
	  			m = R.drawable.pn_timer_inner_circle2;
	  			break;
	  		case 2: 
	  			m = R.drawable.pn_timer_inner_circle3;
	  			break;
	  		case 3:
	  			m = R.drawable.pn_timer_inner_circle4;
	  			break;	
	  	}
	  	 	 
	  	switch(sec){
	  		case 1:
	  			s = R.drawable.pn_timer_outer_circle1;
	  			break;
	  		case 2:
	  			s = R.drawable.pn_timer_outer_circle2;
	  			break;
	  		case 3: 
	  			s = R.drawable.pn_timer_outer_circle3;
	  			break;
	  		case 4: 
	  			s = R.drawable.pn_timer_outer_circle4;
	  			break;
	  		case 5:
	  			s = R.drawable.pn_timer_outer_circle5;
	  			break;
	  		case 6:
	  			s = R.drawable.pn_timer_outer_circle6;
	  			break;
	  		case 7: 
	  			s = R.drawable.pn_timer_outer_circle7;
	  			break;
	  		case 8: 
	  			s = R.drawable.pn_timer_outer_circle8;
	  			break;
	  		case 9:
	  			s = R.drawable.pn_timer_outer_circle9;
	  			break;
	  		case 10: 
	  			s = R.drawable.pn_timer_outer_circle10;
	  			break;
	  	}
	  	
	  	// A resource id of 0 left by an unmatched case clears the image.
	  	secView.setImageResource(s);
	  	msecView.setImageResource(m);
    }  
    
	@Override
	public void run() {
	while(true){
		// Copying the fields into finals lets the posted update show this tick's values even after
		// the worker changes them.
		final int sec = mSec;
		final int msec = mMSec;
		handler.post(new Runnable(){
			@Override
			public void run() {
				updateState(sec,msec);	
			}
		});
		
		try {
			// An interrupt is only printed and the loop goes on, so interrupting the thread does
			// not stop the countdown.
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		/*
		 * Timer processing
		 */
		mMSec++;
		if( mMSec > 3){
			mMSec = 0;
			mSec--;
		}
		
		// The check comes after the advance. If the dialog was closed or never shown, the worker
		// returns without calling `rematchCancel`.
		if( !self.isShowing() )
			return;

		// On timeout, `dismiss` and `rematchCancel` run on the worker thread, not on the UI
		// thread.
		if(mSec <= 0){
			
			// Close the dialog
			dismiss();
        	
			// Rematch Cancel
			GarbevanController controller = GarbevanController.getInstance();
			controller.rematchCancel();
			break;
		}
	}
	}
	
	public Button getOkButton() {
    	return (Button)findViewById(R.id.PositiveButton);
    }

    public Button getCancelButton() {
    	return (Button)findViewById(R.id.NegativeButton);
    } 
	
}
