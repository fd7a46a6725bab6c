/*
 * Shows a fixed panel screen: the activity inflates one layout when created and does nothing more.
 */
package com.ralrovio.driver.panels;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class PlainScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the window content, so this runs after framework setup.
		setContentView(R.layout.blm_com_ralrovio_driver_ziskrn13_activity_jeyhpc2);
		
	}
}
