// Stand-in for a sign-in service platform. There is no service: only setAccount (for tests, unused
// by the app) gives a platform an account. authorize() with an account authorizes and reports
// onComplete (ACTION_AUTHORIZING, no user data), without one it reports onError; showUser reports
// onComplete (ACTION_USER_INFO) when authorized and nothing otherwise. Listener calls are
// synchronous on the caller's thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    /** Action code reported for authorize(). */
    public static final int ACTION_AUTHORIZING = 1;
    /** Action code reported for showUser(). */
    public static final int ACTION_USER_INFO = 2;

    private final String name;
    private final PlatformDb db = new PlatformDb(this);
    private volatile PlatformActionListener listener;
    private volatile String userName;
    private volatile String userId;
    private volatile boolean authorized;

    Platform(String name) {
        this.name = name;
    }

    /** For tests: gives this platform an account (null userId removes it and any authorization). */
    public synchronized void setAccount(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
        if (userId == null) {
            authorized = false;
        }
    }

    public boolean isAuthValid() {
        return authorized;
    }

    /** Drops the authorization; the account stays, so a new login authorizes again. */
    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Without effect here. */
    public void SSOSetting(boolean disabled) {
    }

    public void authorize() {
        PlatformActionListener l = listener;
        if (userId != null) {
            authorized = true;
            if (l != null) {
                l.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
            }
        } else {
            reportError(ACTION_AUTHORIZING, "no account on " + name);
        }
    }

    /** Reports the user's data (onComplete) when authorized; unauthorized, nothing (authorize reported it). */
    public void showUser(String account) {
        PlatformActionListener l = listener;
        if (authorized && l != null) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("id", userId);
            result.put("name", userName);
            l.onComplete(this, ACTION_USER_INFO, result);
        }
    }

    public PlatformDb getDb() {
        return db;
    }

    String accountUserName() {
        return userName;
    }

    String accountUserId() {
        return userId;
    }

    private void reportError(int action, String message) {
        PlatformActionListener l = listener;
        if (l != null) {
            l.onError(this, action, new IllegalStateException(message));
        }
    }
}
