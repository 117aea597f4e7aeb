package com.obdeto.core.sdk.ui;

import com.obdeto.core.ui.combo.AComboHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * common functionality for SDK combo widgets.
 * This class assumes it will create the combo itself by invoking its superclass's constructor.
 *
 */
public abstract class ASdkComboHelper extends AComboHelper {

	/** version attribute constant */
	public static final String VERSION_ATTR = "release";
	/** build attribute constant */
	public static final String BUILD_ATTR = "build";
	
	/**
	 * Struct for indicating naming strategy.
	 */
	private static class NameStrategy {
		public boolean useVersions = false;
		public boolean useBuilds = false;
		public boolean useIndexes = false;
		
		public List objects = new LinkedList();
	}

	public ASdkComboHelper(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Extract the name from the given object.
	 * @param obj the object for which to extract a name
	 * @return the name, should not be null
	 */
	protected abstract String getName(Object obj);
	
	/**
	 * Extract the version from the given object.
	 * @param obj the object for which to extract a version
	 * @return the version, should not be null
	 */
	protected abstract String getVersion(Object obj);

	/**
	 * Extract the build number from the given object.
	 * @param obj the object for which to extract a build number
	 * @return the build number, should not be null
	 */
	protected abstract String getBuild(Object obj);
	
	/**
	 * Items are appended; nothing already in the combo is removed here.
	 */
	protected void internalAddItems(Collection objects) {
		Map strategyMap = buildNameStrategy(objects);
		fillCombo(strategyMap);
	}
	
	/**
	 * Set the combo display to match with given object.
	 * @param o The object to display.
	 */
	protected void internalSetSelection(Object o) {
		if (o == null) {
			combo.setText("");
		} else {
			String newText = internalGetLabel(o);
			if (newText != null) {
				combo.select(combo.indexOf(newText));
				combo.setSelection(new Point(0,0));
			}
		}
	}
	
	/**
	 * Convert an object to the string displayed in the combo for that object.
	 * @param o The object to convert.
	 * @return The combo label for the given object, or null if no match is found
	 */
	protected String internalGetLabel(Object o) {
		String comboStrs[] = combo.getItems();
		for (int i = 0; i < comboStrs.length; i++) {
			Object data = combo.getData(comboStrs[i]);
			// o must not be null. Missing entries have no data and never match.
			if (data != null && o.equals(data)) {
				return comboStrs[i];
			}
		}
		return null;
	}
	
	protected void internalAddMissing(String missingName) {
		// No data is attached, which is how a missing entry is told apart from a real one.
		combo.add(missingName);
	}
	
	protected void internalSelectMissing(String missingName) {
		combo.select(combo.indexOf(missingName));
		combo.setSelection(new Point(0,0));
	}
	
	/**
	 * Check the widget to determine if the user has selected a missing item from the list
	 * @return <tt>true</tt>if the combo is currently showing a missing item
	 */
	protected boolean internalIsMissingSelected() {
		String comboStr = combo.getText();
		if (comboStr == null || comboStr.equals("")) {
			return false;
		}
		if (combo.getData(comboStr) == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Convert <tt>null</tt> to an empty string. If string is not null, it is returned as is.
	 * 
	 * @param in
	 *            The string to convert.
	 * @return The input string if not <tt>null</tt>, or an empty string for
	 *         <tt>null</tt> values.
	 */
	protected static String fixNull(String in) {
		if (in == null) {
			return "";
		}
		return in;
	}
	
	/**
	 * Groups objects by name in a TreeMap, so names are listed in sorted order while objects
	 * sharing a name keep their collection order. getName must not return null, because a
	 * naturally ordered TreeMap rejects null keys.
	 */
	private Map buildNameStrategy(Collection objects) {
		Map strategyMap = new TreeMap();
		Iterator objIter = objects.iterator();
		while (objIter.hasNext()) {
			Object obj = objIter.next();
			String name = getName(obj);
			NameStrategy strat = (NameStrategy) strategyMap.get(name);
			if (strat == null) {
				strat = new NameStrategy();
				strat.objects.add(obj);
				strategyMap.put(name, strat);
			} else {
				// A second object with this name means versions are shown. Builds are added only
				// when two objects share a version, and indexes only when they also share a build.
				strat.useVersions = true;
				
				// Indexes imply builds, so once indexes are set no further comparison can change
				// the strategy.
				if (!strat.useBuilds || !strat.useIndexes) {
					String myVersion = getVersion(obj);
					String myBuild = getBuild(obj);
					Iterator otherIter = strat.objects.iterator();
					while (otherIter.hasNext()) {
						Object other = otherIter.next();
						String otherVersion = getVersion(other);
						if (otherVersion.equals(myVersion)) {
							strat.useBuilds = true;
							String otherBuild = getBuild(other);
							if (otherBuild.equals(myBuild)) {
								strat.useIndexes = true;
								break;
							}
						}
					}
				}
				strat.objects.add(obj);
			}
		}
				
		return strategyMap;
	}
	
	private void fillCombo(Map strategyMap) {
		Iterator iter = strategyMap.values().iterator();
		while (iter.hasNext()) {
			NameStrategy strat = (NameStrategy) iter.next();
			Iterator listIter = strat.objects.iterator();
			// Indexes restart at 1 for each name group.
			int counter = 0;
			while (listIter.hasNext()) {
				counter++;
				Object obj = listIter.next();
				String comboStr = buildComboString(obj, strat, counter);
				combo.add(comboStr);
				// Data is keyed by label, so labels must differ. The index suffix separates
				// objects whose name, version and build are all equal.
				combo.setData(comboStr, obj);
			}
		}
	}
	
	/**
	 * Example: name gcc, version 4.1, build 12 gives "gcc (4.1b12)". With an empty version it
	 * gives "gcc (b12)", and with indexes the first object of the group gets " [1]".
	 */
	private String buildComboString(Object obj, NameStrategy strat, int counter) {
		String name = getName(obj);
		StringBuffer comboBuf = new StringBuffer();
		comboBuf.append(name);
		if (strat.useVersions) {
			String version = getVersion(obj);
			if (!version.equals("")) {
				comboBuf.append(" (").append(version);
			}
		}
		if (strat.useBuilds) {
			String build = getBuild(obj);
			if (!build.equals("")) {
				// A length equal to the name means no version was appended, so the build opens its
				// own parenthesis.
				if (comboBuf.length() == name.length()) {
					comboBuf.append(" (b").append(build);
				} else {
					comboBuf.append("b").append(build);
				}
			}
		}
		if (comboBuf.length() != name.length()) {
			comboBuf.append(")");
		}
		if (strat.useIndexes) {
			comboBuf.append(" [").append(counter).append("]");
		}
		return comboBuf.toString();
	}
}
