/*
 * Shows a screen built only from a layout resource, with no code-driven views, state or input
 * handling.
 */
package com.ralrovio.driver.pages;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class LayoutOnlyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_wvgxrab26_activity_fnejgc2);
		
	}
}
