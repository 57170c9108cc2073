// Stand-in for the sign-in service's Facebook platform: only its name.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
