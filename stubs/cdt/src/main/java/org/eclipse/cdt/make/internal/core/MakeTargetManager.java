/*
 * Stand-in for CDT's make target manager (an IMakeTargetManager). Plain: the targets live in
 * memory, per container.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

/**
 * Keeps each container's targets in a list, made on first lookup; createTarget ignores the project
 * and builder id, which CDT's make targets keep, and build attributes are stored but never read
 * back.
 */
public class MakeTargetManager implements IMakeTargetManager
{
    /** A make target: its name and build attributes */
    private static class MakeTarget implements IMakeTarget
    {
        private final String name;
        private final Map<String, String> attributes = new HashMap<String, String>();
        private IContainer container;

        MakeTarget(String name)
        {
            this.name = name;
        }

        public void setBuildAttribute(String attribute, String value)
        {
            attributes.put(attribute, value);
        }
    }

    private final Map<IContainer, List<MakeTarget>> targets = new HashMap<IContainer, List<MakeTarget>>();

    public synchronized IMakeTarget findTarget(IContainer container, String name)
    {
        for (MakeTarget target : getTargets(container))
            if (target.name.equals(name))
                return target;
        return null;
    }

    public synchronized void removeTarget(IMakeTarget target)
    {
        MakeTarget makeTarget = (MakeTarget) target;
        getTargets(makeTarget.container).remove(makeTarget);
    }

    public IMakeTarget createTarget(IProject project, String name, String targetBuilderID)
    {
        return new MakeTarget(name);
    }

    public synchronized void addTarget(IContainer container, IMakeTarget target)
    {
        ((MakeTarget) target).container = container;
        getTargets(container).add((MakeTarget) target);
    }

    private List<MakeTarget> getTargets(IContainer container)
    {
        List<MakeTarget> list = targets.get(container);
        if (list == null)
            targets.put(container, list = new ArrayList<MakeTarget>());
        return list;
    }
}
