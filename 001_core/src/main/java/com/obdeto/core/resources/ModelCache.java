package com.obdeto.core.resources;

import com.obdeto.core.CorePlugin;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Model Cache stores a second persistent representation of selected
 * IResources.
 * <p>
 * In order to ensure that access to the resources is kept consistent,
 * the cache can monitor the resource and update itself in certain
 * cases.  This allows your code to only have to be concerned with
 * the model itself and not be aware of the cache.
 * <p>
 * An IModelBuilder must be passed to the ModelCache constructor.  This
 * will be used to build or update model objects as required.
 * <p>
 * NOTE: When using strong references, this will act as a memory leak to the model
 * unless it is set with model caching that periodically clears itself.
 */
public class ModelCache {
    
    // A cache entry that knows the resource path, its modification
    // stamp and the model built from it
    private interface IModelReference {
        /**
         * Gets the path of the resource this model represents.
         */
        public IPath getPath();
        
        /**
         * Stamp of the resource when the model was built or last confirmed current. getFromCache
         * compares it with the resource's stamp to decide whether updateModel must run.
         */
        public long getModificationStamp();
        
        // Updates the modification stamp, ensuring
        // that it represents the same resource
        public void updateModificationStamp(IResource res);
        
        public Object getModelObject();
    }
    
    /**
     * Holds the model directly, so the entry stays until it is removed or the cache is disposed.
     */
    private static class StrongModelReference implements IModelReference {
        private IPath path;
        private long modificationStamp;
        private Object modelObject;
        
        public StrongModelReference(IResource resource, Object modelObj) {
            this.path = resource.getFullPath();
            this.modificationStamp = resource.getModificationStamp();
            this.modelObject = modelObj;
        }
        
        public IPath getPath() { return path; }
        
        public long getModificationStamp() { return modificationStamp; }
        
        public void updateModificationStamp(IResource res) {
            modificationStamp = res.getModificationStamp();
        }
        
        public Object getModelObject() { return modelObject; }
    }
    
    /**
     * Holds the model softly and registers with the cache's queue, so the collector may drop the
     * model under memory pressure. cleanupReferences later polls the cleared reference and removes
     * its map entry.
     */
    private static class SoftModelReference extends SoftReference implements IModelReference {
        private IPath path;
        private long modificationStamp;
        
        public SoftModelReference(IResource resource, Object modelObj, ReferenceQueue q) {
            super(modelObj, q);
            this.path = resource.getFullPath();
            this.modificationStamp = resource.getModificationStamp();
        }

        public IPath getPath() { return path; }
        public long getModificationStamp() { return modificationStamp; }
        public void updateModificationStamp(IResource res) {
            modificationStamp = res.getModificationStamp();
        }
        /**
         * Returns null once the model has been collected; callers treat that as a missing entry.
         */
        public Object getModelObject() { return get(); }
    }
    
    private class CacheResourceListener implements IResourceChangeListener {
        public void resourceChanged(IResourceChangeEvent event) {
            assert(!disposed);
            assert(event.getType() == IResourceChangeEvent.POST_CHANGE);
            
            if(event.getType() == IResourceChangeEvent.POST_CHANGE) {
                IResourceDelta root = event.getDelta();
                
                synchronized(ModelCache.this) {
                    // An event that was on its way when the cache was disposed finds no map.
                    if(disposed) {
                        return;
                    }
                    // Copy the values so that the map can be
                    // modified while iterating over them.
                    IModelReference[] values;                
                    // The snapshot, taken under the monitor, lets removals and re-puts inside the
                    // loop change the map without disturbing the iteration.
                    values = (IModelReference[])cacheMap.values().toArray(
                            new IModelReference[cacheMap.size()]);
                    
                    for(int i = 0; i < values.length; i++) {
                        IModelReference ref = values[i];
                        Object oldModel = ref.getModelObject();
                        if(oldModel == null) {
                            // The reference was garbage collected,
                            // remove from map
                            removeFromCache(ref);
                        }
                        else {
                            // Entries are keyed by full workspace path, so the delta is searched
                            // from the workspace root.
                            IResourceDelta current = root.findMember(ref.getPath());
                            if(current != null) {
                                switch(current.getKind()) {
                                case IResourceDelta.CHANGED:
                                    try {
                                        IResource resource = current.getResource();
                                        // A changed resource is updated here, at event time,
                                        // rather than at the next stamp check in getFromCache.
                                        updateCache(resource, ref, oldModel);
                                    } catch(CoreException ex) {
                                        CorePlugin.getDefault().log(ex);
                                        // This entry has error, as it may not have been
                                        // updated, remove it.  Keep iterating over others.
                                        removeFromCache(ref);
                                    }
                                    break;
                                case IResourceDelta.REMOVED:
                                    // The resource was removed from the
                                    // workspace, no longer part of our model
                                    removeFromCache(ref);
                                    break;
                                // Unexpected for a cached path; the entry is dropped so the next
                                // getModel rebuilds it.
                                default:
                                    assert(false);
                                    removeFromCache(ref);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Keys are the string form of the resource's full path; values are IModelReference.
     */
    private Map cacheMap = new TreeMap();
    private IModelBuilder modelBuilder;
    /**
     * Non-null only when soft references are used; putInCache and checkModel assert this pairing.
     */
    private ReferenceQueue queue;
    private boolean usingResourceListener;
    private boolean usingSoftReferences;
    private CacheResourceListener resourceListener;
    private boolean disposed = false;
    
    /**
     * Constructs a new ModelCache.
     * 
     * @param builder The modelBuilder that will build the models.
     */
    public ModelCache(IModelBuilder builder, boolean useSoftReferences, boolean useResourceListener) {        
        this.modelBuilder = builder;
        this.usingSoftReferences = useSoftReferences;
        this.usingResourceListener = useResourceListener;
        if(usingSoftReferences) {
            queue = new ReferenceQueue();
        }
        if(usingResourceListener) {
            resourceListener = new CacheResourceListener();
            // Only POST_CHANGE events are requested, matching the assertion in
            // CacheResourceListener. The listener stays registered until dispose.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener,
                    IResourceChangeEvent.POST_CHANGE);
        }
    }
    
 
    /**
     * A helper function that removes all garbage collected references 
     * (and thus their models) from the cacheMap.
     */
    private void cleanupReferences() {
        assert(Thread.holdsLock(this));
        SoftModelReference current;
        // Drains references the collector has cleared, so the map does not keep keys whose models
        // are gone.
        while((current = (SoftModelReference)queue.poll()) != null) {
            removeFromCache(current);
        }
    }

    /**
     * Helper method that updates a cache, given a reference.
     * 
     * @param resource the resource that the reference points to
     * @param ref The reference in the cache that needs to be updated.
     * @param oldModel The old model object.
     * @return The new model, or null if the model is simply removed
     * from the cache.
     */
    private Object updateCache(IResource resource, IModelReference ref, Object oldModel) 
        throws CoreException {
        assert(Thread.holdsLock(this));
        Object newModel = modelBuilder.updateModel(resource, ref.getModelObject());
        // Identity comparison: getting back the same object means the model is current, so only
        // the stamp is refreshed and the entry is kept.
        if(newModel == oldModel) {
            ref.updateModificationStamp(resource);
        }
        else if(newModel == null) {
            // Model was set to null, so remove from cache
            removeFromCache(ref);
        }
        else {
            // We do not know if this a different
            // model or not, remove and re-put to ensure
            // the resource is properly associated with model
            removeFromCache(ref);
            // Removal must come first because putInCache asserts the path is absent. The new
            // reference records the resource's current stamp.
            this.putInCache(resource, newModel);
        }
        return newModel;
    }
    
    /**
     * Removes the given IModelReference from cacheMap.
     * 
     * @param ref The ModelReference to be removed.
     */
    private void removeFromCache(IModelReference ref) {
        assert(Thread.holdsLock(this));
        // Removal is by path string, the same key putInCache uses.
        cacheMap.remove(ref.getPath().toString());
    }
    
    /**
     * Gets the model object from the cache with the given
     * resource.  If the resource has been modified since the
     * model was cached, the model is updated.
     *  
     * @param resource The resource to get the cached object from.
     * 
     * @return The current model associated with this resource, 
     * if it's in the cache.  If it's not present, this call will
     * return null.
     * @throws CoreException 
     */
    private Object getFromCache(IResource resource) throws CoreException {
        assert(Thread.holdsLock(this));
        String path = resource.getFullPath().toString();
        IModelReference ref = (IModelReference)cacheMap.get(path);
        if(ref == null) {
            // There was no model stored in cache
            return null;
        }
        
        Object model = ref.getModelObject();
        if(model == null) {
            // Remove the reference from the map
            // so we don't keep building up keys
            // that point to nothing (especially
            // with soft references)
            cacheMap.remove(path);
                        
            // There was no model associated with 
            // the key
            return null;
        }
        else {
            // Any stamp difference triggers updateModel, not only a newer stamp.
            if(ref.getModificationStamp() !=
                resource.getModificationStamp()) {
                // Resource has been modified.
                // Update model object
                model = updateCache(resource, ref, model);
            }
            return model;
        }
    }
    
    /**
     * Puts the given object and resource in the model cache.
     * This does not refresh the cache.  A new
     * reference will be created.
     * 
     * @param resource
     *            The resource that the model has been built from.
     * @param model
     *            The model built from the resource.
     */
    private void putInCache(IResource resource, Object model) {
        // Callers must hold the monitor and must remove any existing entry for the path first.
        assert(Thread.holdsLock(this));
        assert(!cacheMap.containsKey(resource.getFullPath().toString()));
        
        IModelReference ref;
        if (usingSoftReferences) {
            assert (queue != null);
            ref = new SoftModelReference(resource, model, queue);
        }
        else {
            assert (queue == null);
            ref = new StrongModelReference(resource, model);
        }
        cacheMap.put(ref.getPath().toString(), ref);
    }

    /**
     * Checks the model to see if it exists in the cache.
     * This does not do any syncronization with the workspace;
     * cached models are only checked against the modification stamp.
     * 
     * @param resource  The IResource the model was built from.
     * 
     * @return The model, if it exists in the cache,
     * or null otherwise.
     * 
     * @throws CoreException
     */
    public synchronized Object checkModel(IResource resource) 
        throws CoreException {
        // Remove entries whose models have been garbage collected
        if(usingSoftReferences) {
            // Cleared references are drained before the lookup so a collected model is reported as
            // absent.
            this.cleanupReferences();
        }
        else {
            assert(queue == null);
        }
        return getFromCache(resource);
    }

    /**
     * Gets the model from the cache using the resource, building
     * it if it is not cached.
     * This does not do any syncronization with the workspace;
     * cached models are only checked against the modification stamp.
     * 
     * @param resource
     *            The IResource the model was built from.
     * 
     * @return The model, or null if no model could be
     *         built.
     * 
     * @throws CoreException
     */
    public synchronized Object getModel(IResource resource) 
        throws CoreException{
        // checkModel takes the same monitor again, so check, build and put happen as one step for
        // this cache. Other callers wait while the model is built.
        Object model = checkModel(resource);
        if(model == null) {
            model = modelBuilder.buildModel(resource);
            putInCache(resource, model);
        }
        return model;
    }
    

    /**
     * Disposes the model cache and anything it uses. This should
     * be called after you are done using the model cache,
     * such as in the case of project closing.
     */
    public synchronized void dispose() {
        // Unregisters the listener so the workspace stops delivering events to this cache.
        if(resourceListener != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(
                    resourceListener);
            resourceListener = null;
        }
        if(cacheMap != null) {
            cacheMap.clear();
            // After dispose, cacheMap and modelBuilder are null, so no other method may be called.
            cacheMap = null;
        }
        queue = null;
        modelBuilder = null;
        disposed = true;
    }
    
    /**
     * Disposes on finalization; a second dispose is tolerated because each step checks for null
     * first.
     */
    protected void finalize() {
        dispose();
    }

}
