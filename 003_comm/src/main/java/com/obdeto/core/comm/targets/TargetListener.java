package com.obdeto.core.comm.targets;

/**
 * Listeners needing to be aware of the various targets connecting, 
 * and disconnecting
 * 
 */
public interface TargetListener
{
    
    /**
     * Called when a target connects; disconnected is its counterpart.
     */
    public void connected();
    
    public void disconnected();

}
