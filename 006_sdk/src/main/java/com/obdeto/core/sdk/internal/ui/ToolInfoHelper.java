/*
 * Backs the tool table in the toolchain wizard and preference UI. It holds a fixed list of
 * fourteen tool rows (type, display label, path, name, required flag), sorted by label. The rows
 * are shown in a two-column viewer in which only the path column can be edited. populateData loads
 * the rows from a toolchain, and cell edits are split into path and name and reported to the
 * modify listener. updateToolchain writes non-empty rows back, and validateTools warns about
 * missing required tools, missing files and an old debugger. createContents must run before
 * populateData, and setModifyListener before any edit, since both rely on those fields.
 */
package com.obdeto.core.sdk.internal.ui;

import com.obdeto.core.OSInfo;
import com.obdeto.core.data.VersionInfo;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.ui.SdkUIPlugin;
import com.obdeto.core.ui.table.ColumnDataCellModifier;
import com.obdeto.core.ui.table.ColumnDataLabelProvider;
import com.obdeto.core.ui.table.ColumnDataSorter;
import com.obdeto.core.ui.table.IColumnDataProvider;
import com.obdeto.core.ui.table.ModifyWhileEditingListener;
import com.obdeto.core.ui.table.RatioColumnResizeListener;
import com.obdeto.core.ui.validation.IValidationState;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ToolInfoHelper {
	
	/**
	 * One table row. toolPath and toolName are kept apart, using '/' as the separator, and start
	 * empty.
	 */
	private static class ToolData {
		public String labelStr;
		public String displayName;
		public String toolType;
		public String toolPath;
		public String toolName;
		public boolean required;
		
		public ToolData(String displayNameKey, String toolType, boolean required) {
			displayName = SdkUIPlugin.getDefault().getMessage(displayNameKey);
			labelStr = displayName;
			if (required) {
				// Required rows show REQUIRED_CHAR after their name; only CC and LD are created as
				// required.
				labelStr += REQUIRED_CHAR;
			}
			this.toolType = toolType;
			toolPath = "";
			toolName = "";
			this.required = required;
		}
	}
	
	private class ToolDataProvider implements IColumnDataProvider {
		
		public Object getData(Object element, int columnIndex) {
			ToolData data = (ToolData)element;
			switch (columnIndex) {
			case 0: return data.labelStr;
			// The second column joins path and name into one native path, so "bin" and "gcc"
			// display as "bin/gcc" with the platform separator.
			case 1: return makeFullPath(data.toolPath, data.toolName);
			}
			return null;
		}
		
		public boolean canModify(Object tableElement, int index) {
			// Only the path column is editable, and only while setEditable has not turned editing
			// off.
			if (isEditable && index == 1) {
				return true;
			}
			return false;
		}
		
		/**
		 * Splits the edited text at its last slash after turning backslashes into '/'. For
		 * example, "C:\tc\bin\gcc" gives path "C:/tc/bin" and name "gcc", "/gcc" gives path "/"
		 * and name "gcc", and "gcc" gives an empty path.
		 */
		public void setData(Object element, int index, Object newVal) {
			if (index != 1) {
				return;
			}
			ToolData data = (ToolData)element;
			String toolStr = (String)newVal;
			toolStr = toolStr.replace('\\', '/');
			int slIndex = toolStr.lastIndexOf('/');
			String path, name;
			if (slIndex == 0) {
				path = "/";
				name = toolStr.substring(1);
			} else if (slIndex < 0) {
				path = "";
				name = toolStr;
			} else {
				path = toolStr.substring(0, slIndex);
				name = toolStr.substring(slIndex + 1);
			}
			data.toolPath = path;
			data.toolName = name;
			// Passes a null event; the listener must already be set or this throws.
			listener.modifyText(null);			
		}
	}
	
	/**
	 * Resolved when the class loads, before any ToolData is built, since ToolData appends it to
	 * its label.
	 */
	private static final String REQUIRED_CHAR = SdkUIPlugin.getDefault().getMessage("ToolInfoHelper_RequiredChar");
	
	private TableViewer toolTable;
	private List toolData;
	private boolean isEditable;
	private ModifyListener listener;
	
	public ToolInfoHelper() {
		toolData = new ArrayList(14);
		isEditable = true;
		addData("ToolInfoHelper_ADDR2LINE", "ADDR2LINE", false);
		addData("ToolInfoHelper_AR", "AR", false);
		addData("ToolInfoHelper_AS", "AS", false);
		addData("ToolInfoHelper_CC", "CC", true);
		addData("ToolInfoHelper_CPP", "CPP", false);
		addData("ToolInfoHelper_CXX", "CXX", false);
		addData("ToolInfoHelper_CXXFILT", "CXXFILT", false);
		addData("ToolInfoHelper_DEBUGGER", "DEBUGGER", false);
		addData("ToolInfoHelper_LD", "LD", true);
		addData("ToolInfoHelper_NM", "NM", false);
		addData("ToolInfoHelper_OBJCOPY", "OBJCOPY", false);
		addData("ToolInfoHelper_OBJDUMP", "OBJDUMP", false);
		addData("ToolInfoHelper_RANLIB", "RANLIB", false);
		addData("ToolInfoHelper_STRIP", "STRIP", false);	
		
		// Sort by displayed labels
		Collections.sort(toolData, new Comparator() {
			public Collator collator = Collator.getInstance();
			public int compare(Object obj1, Object obj2) {
				String str1 = ((ToolData)obj1).labelStr;
				String str2 = ((ToolData)obj2).labelStr;
				return collator.compare(str1, str2);
			}
		});
	}
	
	private void addData(String displayNameKey, String toolType, boolean required) {
		toolData.add(new ToolData(displayNameKey, toolType, required));
	}
		
	public void createContents(Composite parent) {
		Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(SdkUIPlugin.getDefault().getMessage("ToolInfoHelper_ToolName"));
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(SdkUIPlugin.getDefault().getMessage("ToolInfoHelper_ToolPath"));
		
		// Passes the weights 3 and 10 for the name and path columns.
		table.addControlListener(new RatioColumnResizeListener(
				new int[] { 3, 10 }));
		
		toolTable = new TableViewer(table);
		ToolDataProvider dataProvider = new ToolDataProvider();
		
		(new ColumnDataSorter(dataProvider)).addSortToViewer(toolTable);
		(new ColumnDataLabelProvider(dataProvider)).addProviderToViewer(toolTable);
		(new ColumnDataCellModifier(dataProvider)).addModifierToViewer(toolTable);
		
		CellEditor cellEditors[] = new CellEditor[2];
		// Index 0 is left null, so the name column has no editor, matching canModify.
		cellEditors[1] = new TextCellEditor(table, SWT.NONE);
		toolTable.setCellEditors(cellEditors);
		
		(new ModifyWhileEditingListener()).addListenerToViewer(toolTable);
		
		toolTable.setContentProvider(new ArrayContentProvider());
		// The viewer shows the same ToolData objects, so field changes become visible after
		// refresh.
		toolTable.setInput(toolData);		
	}
	
	public void setModifyListener(ModifyListener listener) {
		this.listener = listener;
	}
	
	public void setEditable(boolean editable) {
		isEditable = editable;
	}
	
	/**
	 * A null toolchain, or a tool type the toolchain lacks, clears that row. Every row is
	 * overwritten, so nothing stale remains.
	 */
	public void populateData(IToolchain tc) {
		Iterator it = toolData.iterator();
		while (it.hasNext()) {
			ToolData data = (ToolData)it.next();
			if (tc == null) {
				data.toolPath  ="";
				data.toolName = "";
			} else {
				ITool tool = tc.getTool(data.toolType);
				if (tool == null) {
					data.toolPath = "";
					data.toolName = "";
				} else {
					data.toolPath = tool.getPath();
					data.toolName = tool.getName();
				}
			}
		}
		toolTable.refresh();
	}
	
	/**
	 * Clearing first means a row emptied in the table removes that tool, and rows with both fields
	 * empty are skipped.
	 */
	public void updateToolchain(IMutableToolchain tc) {		
		tc.removeAllTools();
		Iterator it = toolData.iterator();
		while (it.hasNext()) {
			ToolData data = (ToolData)it.next();
			if (!data.toolPath.equals("") || !data.toolName.equals("")) {
				tc.newTool(data.toolType, data.toolName, data.toolPath);
			}
		}		
	}
	
	/**
	 * Reports problems only as warnings and always returns true, so tool issues never block the
	 * page. Tool paths are resolved relative to the toolchain location, converted to native
	 * separators.
	 */
	public boolean validateTools(IValidationState state, String tcLoc) {
		File tcLocFile = new File(tcLoc.replace('/', File.separatorChar));
		Iterator it = toolData.iterator();
		while (it.hasNext()) {
			ToolData data = (ToolData)it.next();
			if (data.required && data.toolName.equals("") && data.toolPath.equals("")) {
				state.validateWarning(SdkUIPlugin.getDefault().getFormattedMessage("ToolInfoHelper_UnsetTool", data.displayName));
			}
		}
		
		ToolData gdbData = null;
		it = toolData.iterator();
		while (it.hasNext()) {
			ToolData data = (ToolData)it.next();
			String fullPath = makeFullPath(data.toolPath, data.toolName);
			if (!fullPath.equals("")) {				
				if (checkExists(tcLocFile, fullPath)) {
					if (data.toolType == "DEBUGGER") {
						// The debugger is remembered only when its file was found, so the version
						// check runs only against an existing file.
						gdbData = data;
					}
				} else {
					state.validateWarning(SdkUIPlugin.getDefault().getFormattedMessage("ToolInfoHelper_ToolNotExists", data.displayName));
				}
			}
		}
		
		if (gdbData != null) {
			try {
				File gdbFile = new File(tcLocFile, makeFullPath(gdbData.toolPath, gdbData.toolName));
				// The version is built from the debugger file's absolute path and compared with
				// 5.2.1. Any exception is logged and turned into a warning that the debugger could
				// not be checked.
				VersionInfo dbgVer = new VersionInfo(gdbFile.getAbsolutePath());
				VersionInfo minVersion = new VersionInfo(5, 2, 1);
				if (dbgVer.compareTo(minVersion) < 0) {
					state.validateWarning(SdkUIPlugin.getDefault().getMessage("ToolInfoHelper_OldGdbVersion"));
				}
			} catch (Exception ex) {
				SdkPlugin.getDefault().log(ex);
				state.validateWarning(SdkUIPlugin.getDefault().getMessage("ToolInfoHelper_NoDebuggerValidation"));
			}
		}
		return true;
	}
	
	/**
	 * On Windows the plain name and the ".exe", ".lnk" and ".exe.lnk" suffixes are tried, so
	 * "bin\gcc" matches "bin\gcc.exe". A match must be a file, not a directory.
	 */
	private static boolean checkExists(File tcLocFile, String fullPath) {
		String extensions[];
		if (OSInfo.isWindows()) {
			extensions = new String[] { "", ".exe", ".lnk", ".exe.lnk" };
		} else {
			extensions = new String[] { "" };
		}
		
		for (String e : extensions) {
			File checkFile = new File(tcLocFile, fullPath + e);
			if (checkFile.exists() && !checkFile.isDirectory()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null parts count as empty, and a '/' is added only between a non-empty path and the name. A
	 * path of "/" and name "gcc" give "/gcc", and two empty parts give "", which validateTools
	 * skips.
	 */
	private static String makeFullPath(String path, String name) {
		if (path == null) {
			path = "";
		}
		if (!path.equals("") && !path.endsWith("/")) {
			path += '/';
		}
		if (name == null) {
			name = "";
		}

		String fullPath = path + name;
		// Convert to native file separators
		fullPath = fullPath.replace('/', File.separatorChar);
		return fullPath;
	}
}
