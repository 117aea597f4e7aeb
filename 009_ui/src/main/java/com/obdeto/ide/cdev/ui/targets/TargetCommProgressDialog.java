package com.obdeto.ide.cdev.ui.targets;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.targets.TargetsModel;
import com.obdeto.core.comm.ui.ProgressMonitorWithLog;

import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This Progress dialog is called from various actions done in 
 * TargetsView. It takes a targetName as a parameter, get the 
 * Tartget from TartgetsModel and do the test, download, etc...
 * All the action results are displayed in the dialog's progress 
 * text window. 
 */
public class TargetCommProgressDialog extends Dialog
{
    private Text progressLogText;
    private ProgressThread progressThread;
    private ProgressLog progressLog;
    private String targetName;
    private boolean isClosing = false;
    private Map<String,String> downloadFilesMap;
    
    /**
     * Monitor that wraps a NullProgressMonitor and collects target progress. rawLog exposes setLog
     * publicly.
     */
    private class ProgressLog extends ProgressMonitorWithLog
    {
        public ProgressLog()
        {
            super(new NullProgressMonitor());
        }

        public void rawLog(String log)
        {
            setLog(log);   
        }
    }
    
    private class ProgressThread extends Thread
    {
        private Target target;

        public void run()
        {
            try
            {
                // Cancel is enabled only while an operation runs. The finally block disables it
                // again even when the operation throws.
                enableCancelButton(true);   
                // A null file map means the dialog was built with the two-argument constructor and
                // only checks the target.
                if(downloadFilesMap == null)
                {
                    test();
                }
                else
                {
                    download();
                }
            }
            finally
            {
                enableCancelButton(false);
            }
        }
        
        private void download()
        {
            try
            {
                target = TargetsModel.getModel().getTarget(targetName);
                if(target == null)
                {
                    setLog("Target does not exist");
                }
                else
                {
                    progressLog = new ProgressLog();
                    target.addProgressMonitor(progressLog);
                    target.initDownload();
                    target.download(downloadFilesMap);
                    if(isClosing)
                        return;
                    if(progressLog.isCanceled())
                        setLog("\n\nDownload Files - Canceled");
                    else
                        setLog("\n\nDownload Files - Completed");
                }
            }
            catch(Exception e)
            {
                if(isClosing)
                    return;
                // A cancel or interrupt may surface as an exception, so it is reported as Canceled
                // rather than as a failure.
                if(progressLog.isCanceled())
                    setLog("\n\nDownload Files - Canceled");
                else
                {
                    // Some exceptions carry no message, so toString() is logged instead to give at
                    // least the exception type.
                    setLog(e.getMessage() == null ? e.toString() : e.getMessage());
                    setLog("\n\nDownload Files - Failed");
                }
            }
            finally
            {
                // the target is let go also when the dialog is closing
                // Disconnect errors are swallowed so they never replace the result already logged.
                try
                {
                    target.disConnect();
                }
                catch (Exception e1)
                {
                    //do nothing
                }   
            }
        }
        
        private void test()
        {
            try
            {
                target = TargetsModel.getModel().getTarget(targetName);
                if(target == null)
                {
                    setLog("Target does not exist");
                }
                else
                {
                    progressLog = new ProgressLog();
                    target.addProgressMonitor(progressLog);
                    target.test();
                    if(isClosing)
                        return;
                    if(progressLog.isCanceled())
                        setLog("\n\nTarget Check - Canceled");
                    else
                        setLog("\n\nTarget Check - Passed");
                }
            }
            catch(Exception e)
            {
                if(isClosing)
                    return;
                if(progressLog.isCanceled())
                    setLog("\n\nTarget Check - Canceled");
                else
                {
                    setLog(e.getMessage() == null ? e.toString() : e.getMessage());
                    setLog("\n\nTarget Check - Failed");
                }
            }
            finally
            {
                // the target is let go also when the dialog is closing
                try
                {
                    target.disConnect();
                }
                catch (Exception e1)
                {
                    //do nothing
                }   
            }
        }
    }
    
    public TargetCommProgressDialog(Shell parentShell, String targetName)
    {
        super(parentShell);
        this.targetName = targetName;
    }

    public TargetCommProgressDialog(Shell parentShell, String targetName, Map<String,String> downloadFilesMap)
    {
        super(parentShell);
        this.targetName = targetName;
        this.downloadFilesMap = downloadFilesMap;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // The base contents are created first so that the dialog area and the Cancel button exist
        // before they are used below.
        super.createContents(parent);
        getShell().setText("Target Communication");
        Composite dialogArea = (Composite)getDialogArea();
        
        Composite composite = new Composite(dialogArea, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout();
        composite.setLayout(gridLayout);
        
       
        progressLogText = new Text(composite,SWT.BORDER | SWT.READ_ONLY | 
                SWT.V_SCROLL | SWT.H_SCROLL);
        gridData = new GridData(GridData.FILL_BOTH);
        progressLogText.setLayoutData(gridData);
        
        //setting the size and position of the dialg window
        getShell().setBounds(200,200,450,300);
        
        //disabling the cancel button
        enableCancelButton(false);
        
        return composite;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#open()
     */
    @Override
    public int open()
    {
        // The worker starts before the dialog is built. Its log and button updates go through
        // syncExec, so each waits until the UI thread dispatches it.
        progressThread = new ProgressThread();
        progressThread.start();
        return super.open();
    }
    
    private void setLog(final String log)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
               progressLogText.append(log);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed()
    {
        // Cancel does not close the dialog here. It only asks the running operation to stop, and
        // the dialog stays open to show the outcome.
        stop();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    public void okPressed()
    {
        // OK is ignored while the worker is alive, so the dialog cannot be dismissed with OK in
        // the middle of a test or download.
        if((progressThread != null) && (progressThread.isAlive()))
            return;
        super.okPressed();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close()
    {
        // The flag is set before stop() and super.close() so that the worker, once its target call
        // returns or throws, writes nothing to the log and leaves the buttons alone after the
        // widgets are gone.
        isClosing = true;
        stop();
        return super.close();
    }
    
    private void stop()
    {
        if((progressThread == null) || (!progressThread.isAlive()))
            return;
        // Both the cancel flag on the monitor and a thread interrupt are used, so the target can
        // notice the request either way.
        // Before the worker has made its log there is nothing to cancel but the thread
        if(progressLog != null)
            progressLog.setCanceled(true);
        progressThread.interrupt();
    }
    
    private void enableCancelButton(final boolean isEnabled)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                // After close the button is gone
                if(isClosing)
                    return;
                TargetCommProgressDialog.this.getButton(IDialogConstants.CANCEL_ID).setEnabled(isEnabled);
            }
        });
    }
}
