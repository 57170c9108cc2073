// Stand-in for the app-update library's Update: what the version file says about the newest version.
package org.lzh.framework.updatepluginlib.model;

public class Update {

    private long time;
    private String url;
    private int versionCode;
    private String versionName;
    private String content;
    // Two flags the app sets; this stand-in keeps them but acts on neither.
    private boolean flagA;
    private boolean flagB;

    /** json: the version file's text the update was read from. */
    public Update(String json) {
    }

    /** Time the update was read. */
    public void setUpdateTime(long time) {
        this.time = time;
    }

    /** Download address. */
    public void setUpdateUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** Text describing the update. */
    public void setUpdateContent(String content) {
        this.content = content;
    }

    public void b(boolean flag) {
        this.flagB = flag;
    }

    public void a(boolean flag) {
        this.flagA = flag;
    }

    /** The version code. */
    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return content;
    }
}
