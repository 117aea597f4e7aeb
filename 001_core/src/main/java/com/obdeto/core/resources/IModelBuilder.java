package com.obdeto.core.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Builds and refreshes the models that ModelCache stores. ModelCache calls both methods while
 * holding its own monitor, but other caches may call the same builder at once. Null from either
 * method means no model exists for the resource.
 */
public interface IModelBuilder {
    /**
     * Builds a model object from the given resource. Returns null if
     * no model could be built. This does not refresh the specified resource.
     * 
     * This may be called simultaneously by multiple threads.
     * 
     * @param resource  The resource that the model should be built for.
     * 
     * @return The model. null only if no model could be built from the resource.
     * 
     * @throws CoreException
     */
    public Object buildModel(IResource resource) throws CoreException;
    
    /**
     * Updates a model object from the given resource and oldModel.
     * If no model could be built, null is returned.  If the model exists but
     * needs to be updated, it can update the model and return it.
     * 
     * If the oldModel is unchanged and also valid for the resource (returning it
     * means that it has already been updated), oldModel can be returned.
     * It should return null if no valid model exists. 
     * 
     * This may be called simultaneously by different threads.
     * 
     * @param resource The resource which the old model was created for.
     * @param oldModel The old model (can be null if model is currently non-existent)
     * @return The updated model, the oldModel if no update is needed and null
     * if no model can be built.
     * 
     * @throws CoreException
     */
    public Object updateModel(IResource resource, Object oldModel) throws CoreException;
}
