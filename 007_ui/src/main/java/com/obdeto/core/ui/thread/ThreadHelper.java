package com.obdeto.core.ui.thread;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.widgets.Display;

public class ThreadHelper
{
	/**
	 * Lets the anonymous Runnable hand back a result or an exception, since the locals it captures
	 * must be final.
	 */
	private static class ResultHolder
	{
		public Object result;
		public Exception ex = null;
	}
		
	
	/**
	 * This is a wonderful method to make a safe sync exec (Where this gets run
	 * on the code in this runnable runs in the UI thread) I say this is
	 * wonderful because if jface needs this, they should do it anyway.
	 * 
	 * @param display Display
	 * @param runnable final IResultRunnable 
	 * @return Object or throws any exception the runnable throws
	 * @throws InvocationTargetException
	 */
	public static Object syncResult(Display display, final IResultRunnable runnable) throws InvocationTargetException
	{
		// Instead of defining a holder class
		// we could have just made an array of objects :-)
		// for some reason that seems wrong to me.
		final ResultHolder holder = new ResultHolder();

		// syncExec blocks until the runnable has finished on the display thread, so holder is
		// filled before the check below.
		display.syncExec(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					holder.result = runnable.run();
				}
				catch (Exception ex)
				{
					// Only Exception is caught here; an Error thrown by the runnable is not stored
					// or wrapped.
					holder.ex = ex;
				}
			}
	    });
		// A null result with no exception is returned as null.
		if( holder.ex != null )
		{
			throw new InvocationTargetException(holder.ex);
		}
		return holder.result;
	}

	
	/**
	 * This is a wonderful method to make a safe sync exec (Where this gets run
	 * on the code in this runnable runs in the default display thread) I say this is
	 * wonderful because if jface needs this, they should do it anyway.
	 * 
	 * @param runnable IResultRunnable
	 * @return Object or throws any exception the runnable throws
	 * @throws InvocationTargetException
	 */
	public static Object syncResult(final IResultRunnable runnable) throws InvocationTargetException
	{
		return syncResult( Display.getDefault(), runnable );
	}

	
	/**
	 * This helper function simply changes an exception into an RTE so you can avoid
	 * having to declare you throw something.
	 * 
	 * @param t We convert all Throwable's to RTE's and then throw them.
	 * @return only for compiling would it be nice.
	 * @throws RuntimeException, Error
	 */
	public static RuntimeException throwRuntime(Throwable t) throws RuntimeException, Error
	{
		// Never returns normally; the return type lets callers write "throw throwRuntime(t)" so
		// the compiler sees the path end.
		if( t instanceof RuntimeException )
		{
			throw (RuntimeException)t;
		}
		else if (t instanceof Error )
		{
			throw (Error)t;
		}
		else
		{
			throw new RuntimeException(t);
		}
	}
}
