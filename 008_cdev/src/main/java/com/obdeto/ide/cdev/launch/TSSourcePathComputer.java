/*
 * Builds the source lookup containers for a remote C launch. The common CDT containers come first,
 * then the configuration's project, then absolute paths, then each project required by the
 * configuration's best resource. Containers are searched in this order.
 */
package com.obdeto.ide.cdev.launch;

import com.obdeto.ide.cdev.CDevPlugin;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.sourcelookup.AbsolutePathSourceContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

public class TSSourcePathComputer implements ISourcePathComputerDelegate {

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
	    ISourceContainer[] common = CDebugCorePlugin.getDefault().getCommonSourceLookupDirector().getSourceContainers();
		// The extra 10 only sizes the list for the containers added below.
		ArrayList<ISourceContainer> containers = new ArrayList<ISourceContainer>( common.length + 10 );
		containers.addAll( Arrays.asList( common ) );
		
        IProject configProject = CDevPlugin.getWorkspace().getRoot().getProject(
                CRemoteLaunchConfigDelegate.getProjectName(configuration) );
		
		// true makes the container also search projects this one references.
		containers.add( new ProjectSourceContainer( configProject, true ) );
		containers.add( new AbsolutePathSourceContainer() );
		
        // Projects required by the configuration's best resource are added last, each also
        // including its referenced projects.
        IResource target = CLaunchUtil.getBestResource(configuration);
		for( IProject project : CDevPlugin.getRequiredProjects( target ) ) {
		    containers.add( new ProjectSourceContainer( project, true ) );
		}
		
		return containers.toArray(new ISourceContainer[containers.size()]);
	}

}
