/*
 * Stand-in for CDT's org.eclipse.cdt.launch.ui.CDebuggerTab (the Debugger tab of C/C++ launches).
 * Plain: the debugger chosen from the org.eclipse.cdt.debug.core.CDebugger registrations, stop at
 * main, and the gdbserver debugger's fields (gdb command, TCP or serial line, host, port, device and
 * speed) on one page; it starts the debugger in "run" mode.
 */
package org.eclipse.cdt.launch.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CDebuggerTab extends CLaunchConfigurationTab implements IGDBServerMILaunchConfigurationConstants
{
    private static final String TCP = "TCP";
    private static final String GDB = "gdb";
    private static final String HOST = "localhost";
    private static final String PORT = "10002";
    private static final String DEVICE = "/dev/ttyS1";
    private static final String SPEED = "115200";

    /**
     * Every registered debugger is offered here, whereas CDT's tab leaves out debuggers that do
     * not support the tab's launch mode.
     */
    private final IConfigurationElement[] registered = Platform.getExtensionRegistry().getConfigurationElementsFor(
            "org.eclipse.cdt.debug.core.CDebugger");
    private final List<String> debuggerIds = new ArrayList<String>();
    private Combo debuggers;
    private Button stopInMain;
    private Text gdb;
    private Combo connection;
    private Text host;
    private Text port;
    private Text device;
    private Text speed;

    /**
     * attachMode is ignored in this stub, whereas CDT's tab, when it is true, lists only debuggers
     * that can attach and stores the attach start mode instead of run.
     */
    public CDebuggerTab(boolean attachMode)
    {
        for (IConfigurationElement element : registered)
            debuggerIds.add(element.getAttribute("id"));
    }

    public void createControl(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        setControl(comp);
        comp.setLayout(new GridLayout(2, false));
        debuggers = new Combo(field(comp, "Debugger:"), SWT.READ_ONLY);
        for (IConfigurationElement element : registered)
            debuggers.add(element.getAttribute("name"));
        stopInMain = new Button(comp, SWT.CHECK);
        stopInMain.setText("Stop on startup at main");
        new Label(comp, SWT.NONE);
        gdb = new Text(field(comp, "GDB debugger:"), SWT.SINGLE | SWT.BORDER);
        connection = new Combo(field(comp, "Connection:"), SWT.READ_ONLY);
        connection.setItems(new String[] { TCP, "Serial" });
        host = new Text(field(comp, "Host name or IP address:"), SWT.SINGLE | SWT.BORDER);
        port = new Text(field(comp, "Port number:"), SWT.SINGLE | SWT.BORDER);
        device = new Text(field(comp, "Serial device:"), SWT.SINGLE | SWT.BORDER);
        speed = new Text(field(comp, "Speed:"), SWT.SINGLE | SWT.BORDER);
        for (Control control : comp.getChildren())
        {
            control.setLayoutData(new GridData(control instanceof Label ? SWT.BEGINNING : SWT.FILL, SWT.CENTER,
                    !(control instanceof Label), false));
            control.addListener(control instanceof Button ? SWT.Selection : SWT.Modify,
                    event -> updateLaunchConfigurationDialog());
        }
    }

    /** Adds the label; the field that follows is made on the same parent */
    private static Composite field(Composite parent, String label)
    {
        new Label(parent, SWT.NONE).setText(label);
        return parent;
    }

    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID,
                debuggerIds.isEmpty() ? "" : debuggerIds.get(0));
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, "run");
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false);
        configuration.setAttribute(ATTR_DEBUG_NAME, GDB);
        configuration.setAttribute(ATTR_REMOTE_TCP, true);
        configuration.setAttribute(ATTR_HOST, HOST);
        configuration.setAttribute(ATTR_PORT, PORT);
        configuration.setAttribute(ATTR_DEV, DEVICE);
        configuration.setAttribute(ATTR_DEV_SPEED, SPEED);
    }

    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            debuggers.select(debuggerIds.indexOf(configuration.getAttribute(
                    ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "")));
            stopInMain.setSelection(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false));
            gdb.setText(configuration.getAttribute(ATTR_DEBUG_NAME, GDB));
            connection.select(configuration.getAttribute(ATTR_REMOTE_TCP, true) ? 0 : 1);
            host.setText(configuration.getAttribute(ATTR_HOST, HOST));
            port.setText(configuration.getAttribute(ATTR_PORT, PORT));
            device.setText(configuration.getAttribute(ATTR_DEV, DEVICE));
            speed.setText(configuration.getAttribute(ATTR_DEV_SPEED, SPEED));
        }
        catch (CoreException e)
        {
            setErrorMessage(e.getStatus().getMessage());
        }
    }

    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        int chosen = debuggers.getSelectionIndex();
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID,
                chosen < 0 ? "" : debuggerIds.get(chosen));
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, "run");
        configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, stopInMain.getSelection());
        configuration.setAttribute(ATTR_DEBUG_NAME, gdb.getText().trim());
        configuration.setAttribute(ATTR_REMOTE_TCP, TCP.equals(connection.getText()));
        configuration.setAttribute(ATTR_HOST, host.getText().trim());
        configuration.setAttribute(ATTR_PORT, port.getText().trim());
        configuration.setAttribute(ATTR_DEV, device.getText().trim());
        configuration.setAttribute(ATTR_DEV_SPEED, speed.getText().trim());
    }

    public String getName()
    {
        return "Debugger";
    }
}
