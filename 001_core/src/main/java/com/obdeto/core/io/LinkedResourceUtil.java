package com.obdeto.core.io;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * The path variable manager is fetched when the class loads, so the workspace must be available
 * before first use.
 */
public class LinkedResourceUtil {

   private LinkedResourceUtil() {
   }

   // the workspace's path variable manager
   private static IPathVariableManager varManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
   
   /**
    * Convenience function to make it easy so we don't have to use
    * Eclipse.Path
    */
   public static boolean createLink(IResource linkResource, 
     String targetName, 
     String pathVarBaseName, 
     String pathVarValue) {
     
     return LinkedResourceUtil.createSymLink(linkResource, 
       targetName,
       pathVarBaseName, 
       new Path(pathVarValue));
   }
    
	
   /**
    * Returns true only when the workspace accepts the link location. An invalid variable name or
    * value, an ERROR or CANCEL severity, or a CoreException gives false.
    */
   public static boolean createSymLink(IResource linkResource, 
     String targetName, 
     String pathVarBaseName, 
     IPath pathVarValue) {
			
     boolean created = false;

     // Get new variable name and value
     String pathVarName = LinkedResourceUtil.getNewPathVarName(pathVarValue, pathVarBaseName);

     // The variable is defined before the link location is checked, and it stays defined even when
     // no link is created. The first segment of the location is that variable's name.
     try {
       // Make sure variable is valid
       if( varManager.validateName(pathVarName).isOK() && 
         varManager.validateValue(pathVarValue).isOK() ) 
       {
         // Define a new path variable
         varManager.setValue(pathVarName, pathVarValue);

         // Now make sure that the requested link mapping is still valid 
         IPath location = new Path(pathVarName + "/" + targetName);

         // Verify that we're allowed to do what we're about
         // to do and that it makes sense
         IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(linkResource, location);
         // INFO and WARNING still create the link. ERROR and CANCEL fall through with created left
         // false.
         switch (status.getSeverity())
         {
           case IStatus.OK:
           case IStatus.INFO:
           case IStatus.WARNING:
           {
             IFolder folder;
             IFile file;

             // Determine if this resource is a file or a folder
             if (linkResource instanceof IFile)
             {
               file = (IFile)linkResource;
               file.createLink(location, IResource.NONE, null);
             }
             if (linkResource instanceof IFolder)
             {
               folder = (IFolder)linkResource;
               folder.createLink(location, IResource.NONE, null);
             }

             created = true;
             break;
           }
         }
       }
     } catch (CoreException e) {
       e.printStackTrace();
     }
     return created;
   }
	
   /**
    * Given a new Path and a baseName for a variable search current path
    * variables for a match. If a variable exists for this then return
    * variable name. If the variable doesn't exist but the base variable
    * does then append an incrementing number to it until a free name is found
    * If base variable doesn't exist then return it
    * 
    * @param newPath New path we want to get a variable name for
    * @param baseName Default variable name if we can't use
    * @return Name that can be added to workspace and maps to newPath
    */
   private static String getNewPathVarName( IPath newPath, 
     String baseName)
   {
     // Example: base "my-sdk 2" becomes "my_sdk_2", and "2lib" becomes "_2lib". An empty base
     // fails at charAt(0) with StringIndexOutOfBoundsException.
     final String separator = "_";
     int num = 0;
     String currName;

     // Make sure we have a valid name
     baseName = baseName.replaceAll("\\W", separator);		
		
     // Make sure it doesn't start with number
     char firstChar = baseName.charAt(0);
     if (! Character.isLetter(firstChar) && firstChar != '_')
     {
       baseName = separator + baseName;
     }
		
     // Go through all existing vars until we find one that
     // is invalid or matches the path we want to add
     currName = baseName;
     // Stops at the first name that is undefined or already bound to newPath, so an existing
     // mapping is reused. Example: if "SDK" points elsewhere and "SDK_1" is free, "SDK_1" is
     // returned.
     while (varManager.isDefined(currName))
     {
       // Or get the path and compare
       IPath currPath = varManager.getValue(currName);
       if (currPath.equals(newPath))
       {
         // we have the same path already defined
         break;
       }
       // try the next incremented basename
       ++num;
       currName = baseName + separator + String.valueOf(num);
     }

     return currName;
   }
	

}
