package com.calratec;

import android.app.Activity;
import android.os.Bundle;

/**
 * This activity is opened when the user taps the daily login notification.
 */

public class NotificationReceiverActivity extends Activity {

	/**
	 * Only calls the superclass, so no content view is set and the window stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
