/*
 * Keeps the workspace's targets in one lazily created shared instance. On creation it reads every
 * child of the root of .targets.xml into a map sorted by target name. Callers read, add, rename
 * and delete targets in memory, and each change calls every registered PropertyChangeListener with
 * a null event. getNewTarget hands out a copy for editing, updateTarget puts the edited copy back,
 * and nothing reaches the disk until save writes the whole map out as pretty-printed XML.
 */
package com.obdeto.core.comm.targets;

import com.obdeto.core.comm.CommPlugin;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TargetsModel implements TargetConstants
{
    private static TargetsModel targetsModel;
    /**
     * Resolved once for the class by the static block and written into the DOCTYPE on every save.
     */
    private static final String DTD_LOCATION;
    /**
     * TreeMap with String keys, so target names come back in natural string order.
     */
    private SortedMap targetsMap;
    private File targetsFile;
    private Vector modelListenersVector = new Vector();
    
    static
    {
        String loc;
        try
        {
            URL url = CommPlugin.getDefault().getBundle()
                    .getEntry("/dtd/targets.dtd");
            // Turns the bundle entry URL into a local file URL; any exception here leaves the
            // location empty instead of failing class loading.
            loc = Platform.asLocalURL(url).toString();
        } catch (Exception e)
        {
            loc = "";
        }
        DTD_LOCATION = loc;
    }

    private TargetsModel()
    {
        init();
    }
    
    public static TargetsModel getModel()
    {
        if(targetsModel==null)
        {
            targetsModel = new TargetsModel();  
        }
        return targetsModel;
    }
    
    private void init()
    {
        try
        {
            targetsMap = new TreeMap();
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            targetsFile = new File(workspace.getRoot().getLocation().toString()
                                    +File.separator+TARGETS_FILE);
            
            // Non-validating, so the DTD is not checked while loading.
            SAXBuilder builder = new SAXBuilder(false);
            Document doc = builder.build(targetsFile);
            Element root = doc.getRootElement();
            // Every child of the root is read as a target, whatever its element name.
            List targetElements = root.getChildren();
            
            for (int i = 0; i < targetElements.size(); i++)
            {
                Target target = new Target((Element) targetElements.get(i));
                // If two elements share a name, the later one replaces the earlier one.
                targetsMap.put(target.getTargetName(),target);
            }
        }catch (JDOMException e)
        {
            CommPlugin.getDefault().log(e);
        }catch (FileNotFoundException e){
        }catch (Exception e)
        {
            CommPlugin.getDefault().log(e);
        }
        
    }
    
    public Collection getTargetNames()
    {
        // A live key view of the map, so it shows later adds and deletes.
        return targetsMap.keySet();
    }        
    
    public Collection getTargets()
    {
        return targetsMap.values();
    }
    
    private List getTargetElements()
    {
        List targetElements = new ArrayList();
        Iterator iter = getTargets().iterator();
        
        while(iter.hasNext())
        {
            Target target = (Target)iter.next();
            Element targetElement = target.getTargetElement();
            // A JDOM element can have only one parent, so it is detached from its old document
            // before the new root takes it in save.
            targetElement.detach();
            targetElements.add(targetElement);
        }
        
        return targetElements;
    }
    
    public Target getTarget(String targetName)
    {
    	return (Target) targetsMap.get(targetName);
    }
    
    public String addNewTarget()
    {
        String newTargetName = NEW_TARGET;
        int counter = 1;
        
        // Example: with New_Target and New_Target1 taken, the loop tries New_Target1 and then
        // New_Target2, which it returns.
        while(targetsMap.containsKey(newTargetName))
        {            
            newTargetName = NEW_TARGET + counter++;
        }
        Target newTarget = new Target(newTargetName);
        targetsMap.put(newTargetName,newTarget);
        
        notifyListeners();        
        return newTargetName;
    }
    
    public void deleteTarget(String name)
    {
        // The name must be an existing target; a target that reports itself in use is kept, and no
        // listener is told.
        if(!getTarget(name).isInUse())
        {
            targetsMap.remove(name);        
            notifyListeners();
        }
    }
    
    public Target getNewTarget(String name)
    {
        Target target = getTarget(name);
        // Returns null for an unknown name.
        if (target==null)
            return target;
        // The clone lets the returned target be edited without touching the stored one until
        // updateTarget.
        Element clone = (Element)target.getTargetElement().clone();
        return new Target(clone);
        
    }
    
    public void save()
    {
        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());
        
        FileWriter out=null;        
        try
        {
            // Opening the writer empties the file before the new document is built.
            out = new FileWriter(targetsFile);        
            Element rootElement = new Element(ROOT_ELEMENT);
            rootElement.setContent(getTargetElements());
            // The same resolved location serves as both the public and the system id.
            Document document = new Document(rootElement, new DocType(ROOT_ELEMENT,DTD_LOCATION, DTD_LOCATION));
            outputter.output(document,out);
        } catch (IOException e)
        {
            CommPlugin.getDefault().log(e);
        } finally
        {
            if (out!=null)
                try{
                // Errors while closing are ignored.
                out.close();}catch(Exception e){}
        }
    }

    public void updateTarget(Target oldTarget, Target newTarget)
    {
        // On a rename the old key is removed first, so the target is not listed under both names.
        if (!oldTarget.getTargetName().equals(newTarget.getTargetName()))
        {
            targetsMap.remove(oldTarget.getTargetName());
        }
        targetsMap.put(newTarget.getTargetName(),newTarget);
        notifyListeners();
    }

    public boolean isDuplicateTargetname(String name)
    {
        return getTargetNames().contains(name);
    }
    
    private void notifyListeners() 
    {
        for (int i = 0; i < modelListenersVector.size(); i++)
        {
            PropertyChangeListener listener = (PropertyChangeListener)modelListenersVector.get(i);
            if(listener!=null)
                listener.propertyChange(null);
        }
    }

    public void addModelListener(PropertyChangeListener listener)
    {
        modelListenersVector.add(listener);
    }

    public void removeModelListener(PropertyChangeListener listener)
    {
        modelListenersVector.remove(listener);
    }
}
