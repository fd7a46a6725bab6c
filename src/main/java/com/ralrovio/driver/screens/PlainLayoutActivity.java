/*
 * Shows one fixed screen: on creation it inflates a layout resource and adds no behaviour or
 * state.
 */
package com.ralrovio.driver.screens;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class PlainLayoutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are inflated here, after the superclass has finished its setup.
		setContentView(R.layout.blm_com_ralrovio_driver_wsumby24_activity_hxuqjb1);
		
	}
}
