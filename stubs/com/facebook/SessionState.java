// Stand-in for the Facebook SDK's SessionState (stubs/, see README): only named in a callback's
// signature, so it holds no states.
package com.facebook;

public enum SessionState {
}
