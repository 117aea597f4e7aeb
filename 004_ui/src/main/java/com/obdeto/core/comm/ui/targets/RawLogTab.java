/*
 * Read-only log tab for the target editor. A Text widget fills the tab, showLog appends raw output
 * to it, and clearLog or showTarget empties it, so output builds up only until another target is
 * shown. The other TargetTab hooks do nothing here.
 */
package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.comm.targets.Target;
import com.obdeto.core.comm.ui.CommUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class RawLogTab extends TargetTab {
	
	private Text text;
	
	/**
	 * Constructor
	 * @param tabFolder
	 * @param targetsEditView
	 */
	public RawLogTab(TabFolder tabFolder, TargetsEditView targetsEditView) {
		super(tabFolder, targetsEditView);
		// Runs after the base constructor has created tabItem, so createUI can label it and
		// install a new composite as its control.
		createUI(tabFolder);
	}
	
	/**
	 * Create the user interface
	 * @param tabFolder
	 */
	private void createUI(TabFolder tabFolder) {
		tabItem.setText("Raw Log");
		tabItem.setImage(CommUIPlugin.getDefault().getImage("icons/log.gif"));

		composite = new Composite(tabItem.getParent(), SWT.NONE);
		tabItem.setControl(composite);

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		
		text = new Text(composite, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		text.setLayoutData(gridData);
		
	}
	
	/**
	 * Clear the log
	 */
	public void clearLog() {
		text.setText("");
	}
	
	/* (non-Javadoc)
	 * @see com.obdeto.core.comm.ui.targets.TargetTab#dispose()
	 */
	public void dispose() {
	}
	/* (non-Javadoc)
	 * @see com.obdeto.core.comm.ui.targets.TargetTab#showTarget(com.obdeto.core.comm.targets.Target)
	 */
	public void showTarget(Target target) {
		// Showing any target, even the same one again, wipes the earlier log.
		clearLog();
	}
	
	/* (non-Javadoc)
	 * @see com.obdeto.core.comm.ui.targets.TargetTab#updateElement()
	 */
	public void updateElement() {
		
	}

	/* (non-Javadoc)
	 * @see com.obdeto.core.comm.ui.targets.TargetTab#validate()
	 */
	public void validate() throws Exception {

	}
	
	/**
	 * Show the raw log
	 * @param log
	 */
	public void showLog(String log) {
		// Appends as given, with no separator added, so callers supply their own line breaks.
		text.append(log);
	}
	
}
