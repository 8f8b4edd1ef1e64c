// Stand-in for the Facebook SDK's Session (stubs/, see README): the app never opens a session,
// it only hands a StatusCallback to UiLifecycleHelper.
package com.facebook;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
