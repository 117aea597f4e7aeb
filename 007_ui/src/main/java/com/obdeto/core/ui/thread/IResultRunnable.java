/*
 * Declares a value-returning callback that may throw checked exceptions, which
 * ThreadHelper.syncResult runs on the display thread.
 */
package com.obdeto.core.ui.thread;

public interface IResultRunnable
{
	Object run() throws Exception;
}
