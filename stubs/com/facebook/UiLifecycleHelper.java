// Stand-in for the Facebook SDK's UiLifecycleHelper (stubs/, see README): it keeps the share
// dialog's pending call and hands its result to the activity's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Session.StatusCallback _statusCallback;
	private FacebookDialog.PendingCall _pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		_statusCallback = callback;
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		_pendingCall = pendingCall;
	}

	/**
	 * Only the result of the tracked call is handled; any other request code is left alone.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (_pendingCall == null || requestCode != _pendingCall.getRequestCode()) return;
		FacebookDialog.PendingCall call = _pendingCall;
		_pendingCall = null;
		Bundle extras = data != null ? data.getExtras() : null;
		if (resultCode == Activity.RESULT_OK)
			callback.onComplete(call, extras);
		else
			callback.onError(call, new Exception("Share ended with result code " + resultCode), extras);
	}

	// No session is opened, so the lifecycle has nothing to do here.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
