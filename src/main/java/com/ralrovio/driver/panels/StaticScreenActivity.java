/*
 * Presents a static screen whose views all come from one layout resource set at creation.
 */
package com.ralrovio.driver.panels;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class StaticScreenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_ziskrn13_activity_gmfkja0);
		
	}
}
