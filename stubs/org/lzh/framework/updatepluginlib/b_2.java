// Stand-in for the app-update library's shared configuration (where to check, how to parse the answer).
package org.lzh.framework.updatepluginlib;

public class b_2 {

    private static final b_2 SHARED = new b_2();

    private volatile String url;
    private volatile org.lzh.framework.updatepluginlib.d.f parser;

    /** The one configuration shared by every check. */
    public static b_2 a() {
        return SHARED;
    }

    /** Sets the address of the version file. */
    public b_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Sets the parser that turns the version file into an update. */
    public b_2 a(org.lzh.framework.updatepluginlib.d.f parser) {
        this.parser = parser;
        return this;
    }

    String getUrl() {
        return url;
    }

    org.lzh.framework.updatepluginlib.d.f getParser() {
        return parser;
    }
}
