/*
 * Shows the starting intent's "message" extra in TextView02 under an "Information" title.
 */
package com.garbevan.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.garbevan.R;

/**
*
* Information display activity
*
* @hide
*/
public class InformationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGarbevanContent(R.layout.pn_information);
		setGarbevanTitle("Information");
		String text = getIntent().getStringExtra("message");
		TextView textView = (TextView) findViewById(R.id.TextView02);
		textView.setText(text);
	}
}
