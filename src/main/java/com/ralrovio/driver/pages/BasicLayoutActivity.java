/*
 * Shows one fixed screen: on creation the activity inflates a single layout resource and adds no
 * behaviour of its own.
 */
package com.ralrovio.driver.pages;

import android.app.Activity;
import android.os.Bundle;

import com.ralrovio.driver.R;

public class BasicLayoutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_ralrovio_driver_wvgxrab26_activity_cpjjjb1);
		
	}
}
