package com.obdeto.core.comm.ui.targets;

import com.obdeto.core.ui.combo.AComboHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A combo widget that allows selection of common serial port baud rates.
 */
public class BaudRateCombo extends AComboHelper {
	
	/**
	 * Order matters: setSelectedItem looks up an index in this list and expects it to match the
	 * combo item at the same position.
	 */
	private static final String[] BAUD_RATES = {"110", "300", "1200", "2400", "4800", "9600", 
		"19200", "38400", "57600", "115200", "230400", "460800", "921600"};

	private List baudList = Arrays.asList(BAUD_RATES);

	/**
	 * Creates a read-only baud rate combo box control.
	 * @param parent the parent composite
	 * @param style the style of widget to construct
	 */
	public BaudRateCombo(Composite parent, int style) {
		// READ_ONLY is always added, so the user can pick only one of the listed rates and cannot
		// type a free value.
		super(parent, style | SWT.READ_ONLY);
		super.getCombo().setItems(BAUD_RATES);
		super.getCombo().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		super.getCombo().setLayoutData(gridData);
	}
	
	/**
	 * An unknown or null rate gives index -1, and SWT ignores an out-of-range index passed to
	 * select.
	 */
	public void setSelectedItem(String item) {
		int index = baudList.indexOf(item);
		super.getCombo().select(index);
	}

}
