/*
 * Shows the settings screen by loading title_layout and placing a new SettingsFragment into its
 * body1 container in one fragment transaction.
 */
package com.prinetix.ams.tvclient;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.prinetix.ams.tvclient.fragments.SettingsFragment;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_layout);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.body1, new SettingsFragment());
		fragmentTransaction.commit();

	}
}
