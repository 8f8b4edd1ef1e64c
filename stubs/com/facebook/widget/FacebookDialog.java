// Stand-in for the Facebook SDK's FacebookDialog (stubs/, see README): the share goes to the
// Facebook app as an ACTION_SEND intent that carries the builder's five values.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String EXTRA_LINK = "link", EXTRA_NAME = "name", EXTRA_DESCRIPTION = "description",
			EXTRA_CAPTION = "caption", EXTRA_PICTURE = "picture";
	static final int REQUEST_CODE = 0xFACE;

	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int _requestCode;

		PendingCall(int requestCode) {
			_requestCode = requestCode;
		}

		public int getRequestCode() {
			return _requestCode;
		}
	}

	private final Activity _activity;
	private final Intent _intent;

	private FacebookDialog(Activity activity, Intent intent) {
		_activity = activity;
		_intent = intent;
	}

	private static Intent shareIntent() {
		return new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType("text/plain");
	}

	/**
	 * True only when an app on the device takes the share intent.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature feature) {
		// In this stub the feature argument is ignored, and the check only looks for an activity
		// in the Facebook app's package that takes ACTION_SEND text/plain. The SDK checks whether
		// the installed app supports the dialog feature.
		return context.getPackageManager().resolveActivity(shareIntent(), 0) != null;
	}

	public PendingCall present() {
		_activity.startActivityForResult(_intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class ShareDialogBuilder {
		private final Activity _activity;
		private final Intent _intent = shareIntent();

		public ShareDialogBuilder(Activity activity) {
			_activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			_intent.putExtra(EXTRA_LINK, link).putExtra(Intent.EXTRA_TEXT, link);
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			_intent.putExtra(EXTRA_NAME, name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			_intent.putExtra(EXTRA_DESCRIPTION, description);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			_intent.putExtra(EXTRA_CAPTION, caption);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			_intent.putExtra(EXTRA_PICTURE, picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(_activity, _intent);
		}
	}
}
