/*
 * Presents one fixed screen by inflating a single layout resource when the activity is created.
 */
package com.ralrovio.driver.screens;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class StaticLayoutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_wsumby24_activity_galkba0);
		
	}
}
