// Stand-in for the sign-in service's SinaWeibo platform: only its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
