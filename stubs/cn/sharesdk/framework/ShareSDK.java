// Stand-in for the sign-in service's entry point: hands out one Platform per name for the process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new ConcurrentHashMap<>();

    public ShareSDK() {
    }

    /** Nothing to set up in this stand-in. */
    public void initSDK(Context context) {
    }

    /** The platform with this name, the same object on every call. */
    public static Platform getPlatform(String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }
}
