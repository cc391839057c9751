package com.ralbetor.rdchat.util;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

/**
 * Retry policy for volley's http request that waits between retries
 */
public class SomeRetryPolicy extends DefaultRetryPolicy {

	/** The default socket timeout in milliseconds */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;

	/** The default number of retries */
	private static final int CONNECTION_RETRY_COUNT = 0;
	
	// 기본 3초
	protected long mInterval = 3000L;

	/**
	 * 10 s timeout, no retries and backoff multiplier 1.0, with the 3 s wait between attempts.
	 */
	public SomeRetryPolicy() {
        super(CONNECTION_TIMEOUT, CONNECTION_RETRY_COUNT, 1.0f);
	}

	/**
	 * Constructs a new retry policy.
	 * 
	 * @param initialTimeoutMs
	 *            The initial timeout for the policy.
	 * @param maxNumRetries
	 *            The maximum number of retries.
	 * @param backoffMultiplier
	 *            Backoff multiplier for the policy.
	 */
	public SomeRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super ( initialTimeoutMs, maxNumRetries, backoffMultiplier );
	}

	/**
	 * 
	 * @param interval
	 *            ms
	 */
	public SomeRetryPolicy(long interval) {
        this(CONNECTION_TIMEOUT, CONNECTION_RETRY_COUNT, 1.0f);
		mInterval = interval;
	}

	/**
	 * Fails at once on server errors (5xx), otherwise waits the interval
	 * before the next retry.
	 * 
	 * @param error
	 *            The error of the last attempt.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		// A 5xx response is rethrown before any wait or retry count, so the request fails at once.
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			int statusCode = networkResponse.statusCode;
			if (statusCode >= 500 && statusCode < 600) {
				throw error;
			}
		}
		if (mInterval > 0) {
			try {
				// This blocks the calling Volley network thread for the whole interval. An
				// interrupt cuts the wait short and is ignored. An interval of zero or less skips
				// the wait.
				Thread.sleep(mInterval);
			} catch (InterruptedException e1) {
			}
		}
		VolleyLog.d("Network Retry count : %d", getCurrentRetryCount());
		Log.d("SOME_LOG", "SomeRetryPolicy/"+"\"Network Retry count : "+ getCurrentRetryCount());
		// The parent counts the attempt and throws once the retry limit is passed. With zero
		// retries, this happens after the wait.
		super.retry(error);
	}
}
