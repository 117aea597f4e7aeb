/*
 * Stand-in for CDT's org.eclipse.cdt.debug.mi.core.cdi.SharedLibraryManager. Plain: the shared
 * library search paths are gdb's solib-search-path.
 */
package org.eclipse.cdt.debug.mi.core.cdi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;

public class SharedLibraryManager
{
    private final Session session;

    SharedLibraryManager(Session session)
    {
        this.session = session;
    }

    /**
     * Ignores target and queries this session's gdb, unlike CDT, which uses the target's session.
     */
    public String[] getSharedLibraryPaths(Target target) throws CDIException
    {
        Matcher value = Pattern.compile("value=\"(.*)\"").matcher(session.command("-gdb-show solib-search-path"));
        return !value.find() || value.group(1).isEmpty() ? new String[0] : value.group(1).split(":");
    }

    public void setSharedLibraryPaths(Target target, String[] paths) throws CDIException
    {
        session.command("-gdb-set solib-search-path " + String.join(":", paths));
    }
}
