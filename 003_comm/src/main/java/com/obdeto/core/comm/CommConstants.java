/*
 * Default timeouts in milliseconds, two minutes for downloads and thirty seconds for execution,
 * each paired with the preference key that can override it.
 */
package com.obdeto.core.comm;

public interface CommConstants {
    public final static int DEFAULT_DOWNLOAD_TIMEOUT =          2*60*1000; 
    public final static String PREFERENCE_DOWNLOAD_TIMEOUT =    "com.obdeto.core.comm.DownloadTimeout";
    public final static int DEFAULT_EXECUTION_TIMEOUT =         30*1000; 
    public final static String PREFERENCE_EXECUTION_TIMEOUT =   "com.obdeto.core.comm.ExecutionTimeout";
}
