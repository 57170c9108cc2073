// Stand-in for the sign-in service's stored user data of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private final Platform platform;

    PlatformDb(Platform platform) {
        this.platform = platform;
    }

    /** The account's user name, or null without an account. */
    public String getUserName() {
        return platform.accountUserName();
    }

    /** The account's user id, or null without an account. */
    public String getUserId() {
        return platform.accountUserId();
    }
}
