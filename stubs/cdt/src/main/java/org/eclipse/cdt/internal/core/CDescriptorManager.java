/*
 * Stand-in for CDT's descriptor manager (an ICDescriptorManager). Plain: one CDescriptor per open
 * project, forgotten when the project is closed or deleted.
 */
package org.eclipse.cdt.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorManager;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CDescriptorManager implements ICDescriptorManager
{
    private final Map<IProject, CDescriptor> descriptors = new HashMap<IProject, CDescriptor>();

    public CDescriptorManager()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
            synchronized (descriptors)
            {
                descriptors.remove(event.getResource());
            }
        }, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
    }

    /**
     * The project's settings; null if it has none yet (no .cproject file) and create is false.
     */
    public CDescriptor getDescriptor(IProject project, boolean create) throws CoreException
    {
        synchronized (descriptors)
        {
            CDescriptor descriptor = descriptors.get(project);
            if (descriptor == null && (create || project.getFile(".cproject").exists()))
            {
                descriptor = new CDescriptor(project);
                descriptors.put(project, descriptor);
            }
            return descriptor;
        }
    }

    public void runDescriptorOperation(IProject project, ICDescriptorOperation op, IProgressMonitor monitor)
            throws CoreException
    {
        CDescriptor descriptor = getDescriptor(project, true);
        op.execute(descriptor, monitor);
        descriptor.save();
    }
}
