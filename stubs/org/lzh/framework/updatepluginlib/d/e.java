// Stand-in for the app-update library's checker interface: decides whether an update is offered.
package org.lzh.framework.updatepluginlib.d;

public interface e {
    /** True when the user should be offered this update. */
    boolean a(d update);
}
