// Stand-in for the app-update library's checker interface: decides whether an update is offered.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateChecker {
    /** True when the user should be offered this update. */
    boolean check(Update update);
}
