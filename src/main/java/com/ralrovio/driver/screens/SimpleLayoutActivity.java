/*
 * Displays a static screen entirely defined by one layout resource, with no logic beyond setting
 * it.
 */
package com.ralrovio.driver.screens;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class SimpleLayoutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_wsumby24_activity_notvfc2);
		
	}
}
