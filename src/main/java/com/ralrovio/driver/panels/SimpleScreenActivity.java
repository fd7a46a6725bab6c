/*
 * Displays one static screen by inflating a single layout resource, with no state, input handling
 * or navigation logic.
 */
package com.ralrovio.driver.panels;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class SimpleScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_ziskrn13_activity_qxpneb1);
		
	}
}
