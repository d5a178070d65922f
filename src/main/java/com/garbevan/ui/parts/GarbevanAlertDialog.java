/*
 * Shows a modal alert with a title, a message and either one or two buttons, selected by the alert
 * type. OK dismisses the dialog and Cancel, when the layout has one, cancels it. The back key is
 * kept from closing the dialog. `show` catches a window-token failure instead of letting it
 * propagate.
 */
package com.garbevan.ui.parts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garbevan.R;

public class GarbevanAlertDialog extends Dialog {

	private Activity window;
	
	public static final int ALERT_TYPE_OK = 0;
	public static final int ALERT_TYPE_OK_AND_CANCEL = 1;
	
    public GarbevanAlertDialog(Context context, String title, String messageStr, int alertType) {
        super(context, R.style.Theme_GarbevanAlertDialog);
        
        // The cast means the context must be an `Activity`; any other context throws
        // `ClassCastException` here.
        window = (Activity)context;
        
        // Any value other than `ALERT_TYPE_OK`, including `ALERT_TYPE_OK_AND_CANCEL`, selects
        // `pn_alert02`.
        int layoutType = alertType == ALERT_TYPE_OK ? R.layout.pn_alert01 : R.layout.pn_alert02;
        setContentView(layoutType);
        
        setTitle(title);
        TextView message = (TextView)findViewById(R.id.TextView01);
        message.setText(messageStr);
        
        getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GarbevanAlertDialog.this.dismiss();
			}
		});
        
        // `findViewById` returns null when the inflated layout has no `NegativeButton`, and then
        // no cancel listener is attached.
        Button cancelButton = getCancelButton();
        if (cancelButton != null) {
        	cancelButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Unlike `dismiss()`, `cancel()` also fires any registered `OnCancelListener`
    				// before the dialog closes.
    				GarbevanAlertDialog.this.cancel();
    			}
    		});
        }
    }
    
    public Button getOkButton() {
    	return (Button)findViewById(R.id.PositiveButton);
    }

    public Button getCancelButton() {
    	return (Button)findViewById(R.id.NegativeButton);
    } 
     
    @Override
    public void show() {
    	// `BadTokenException` is thrown when the window token is no longer valid, for example for
    	// a finishing activity. Here it is only printed, and the dialog does not appear.
    	try
    	{
    		super.show();
    	}
    	catch(WindowManager.BadTokenException e)
    	{
    		e.printStackTrace();
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back is kept from `Dialog`'s default handling, so pressing it does not close the dialog
		// and only the buttons do.
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
