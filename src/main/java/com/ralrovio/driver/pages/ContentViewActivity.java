/*
 * Displays a static screen whose whole content comes from one layout resource.
 */
package com.ralrovio.driver.pages;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class ContentViewActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires this superclass call; omitting it makes startup fail.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_wvgxrab26_activity_tqxmla0);
		
	}
}
