// Stand-in for the app-update library's Update: what the version file says about the newest version.
package org.lzh.framework.updatepluginlib.d;

public class d {

    private long time;
    private String url;
    private int versionCode;
    private String versionName;
    private String content;
    // Two flags the app sets; this stand-in keeps them but acts on neither.
    private boolean flagA;
    private boolean flagB;

    /** json: the version file's text the update was read from. */
    public d(String json) {
    }

    /** Time the update was read. */
    public void a(long time) {
        this.time = time;
    }

    /** Download address. */
    public void b(String url) {
        this.url = url;
    }

    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    public void c(String versionName) {
        this.versionName = versionName;
    }

    /** Text describing the update. */
    public void a(String content) {
        this.content = content;
    }

    public void b(boolean flag) {
        this.flagB = flag;
    }

    public void a(boolean flag) {
        this.flagA = flag;
    }

    /** The version code. */
    public int e() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }
}
