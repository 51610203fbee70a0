package com.pelrerix.aps;

import android.app.IntentService;
import android.content.Intent;

/**
 * Worker service whose handler is empty. Each intent it receives is handled with no work, after
 * which the service stops.
 */
public class BackgroundService extends IntentService {
	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public BackgroundService() {
		super("BG_SERVICE_ITAP");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	}



}
