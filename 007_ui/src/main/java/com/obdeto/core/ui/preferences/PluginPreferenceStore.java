package com.obdeto.core.ui.preferences;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;

/**
 * PluginPreferenceStore is an implementation of <code>IPreferenceStore</code>
 * backed by a plugin's preferences.
 */
public class PluginPreferenceStore implements IPersistentPreferenceStore {

	/**
	 * Source of all values; getPrefs() asks this plugin for its preferences on every call rather
	 * than keeping a reference.
	 */
	private Plugin plugin = null;
	/**
	 * The list of property change listeners.
	 */
	private ListenerList listeners = new ListenerList();
	/**
	 * True only while putValue runs, so the forwarding listener drops the change event that
	 * putValue's own write raises.
	 */
	private boolean silentRunning = false;

	/**
	 * Create a new instance of the receiver using the given plugin's preferences.
	 */
	public PluginPreferenceStore(Plugin plugin) {
		// The forwarding listener registered below is never removed. Any change to the plugin's
		// preferences, including ones made directly on them, is fired again to this store's
		// listeners.
		this.plugin = plugin;
		// Add a listener to the persistent store so 
		// we can process events and push them out 
		getPrefs().addPropertyChangeListener(new Preferences.IPropertyChangeListener() {
			public void propertyChange(Preferences.PropertyChangeEvent event) {
				if(!silentRunning) {
					// Events are re-fired with this store as the source, so listeners see an
					// IPreferenceStore event, not a Preferences one.
					firePropertyChangeEvent(event.getProperty(), event.getOldValue(), event.getNewValue());
				}
			}
		});
	}

	private Preferences getPrefs() {
		// Every accessor below goes through here.
		return plugin.getPluginPreferences();
	}

	/**
	 * Adds the given property change listener to this preference store.
	 * Has no effect if an identical listener is already registered.
	 *
	 * @param listener a property change listener
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}
	/**
	 * Removes the given property change listener from this preference store.
	 * Has no effect if an identical listener is not registered.
	 *
	 * @param listener a property change listener
	 */
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}
	/**
	 * Fires a property changed event to all registered listeners for a named property.
	 *
	 * @param name the name of the property that changed
	 * @param oldValue the old value object, or <code>null</code>
	 * @param newValue the new value, or <code>null</code>
	 */	
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		// Skips building an event when nobody listens.
		if (listeners.isEmpty())
			return;
		// Dispatch iterates this array, so listeners added or removed by a listener during
		// dispatch do not change the current round.
		Object[] list= listeners.getListeners();
		final PropertyChangeEvent event= new PropertyChangeEvent(this, name, oldValue, newValue);
		for (int i= 0; i < list.length; i++) {
			final IPropertyChangeListener listener= (IPropertyChangeListener)list[i];
			// Each listener runs in its own SafeRunnable, so an exception from one is reported and
			// the remaining listeners still receive the event.
			Platform.run(new SafeRunnable(JFaceResources.getString("PreferenceStore.changeError")) {
				public void run() {
					listener.propertyChange(event);
				}
			});
		}
	}

	/** 
	 * @see IPreferenceStore#contains
	 */
	public boolean contains(String name) {
		return getPrefs().contains(name);
	}
	/**
	 * @see IPreferenceStore#getBoolean(String)
	 */
	public boolean getBoolean(String name) {
		return getPrefs().getBoolean(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultBoolean(String)
	 */
	public boolean getDefaultBoolean(String name) {
		return getPrefs().getDefaultBoolean(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultDouble(String)
	 */
	public double getDefaultDouble(String name) {
		return getPrefs().getDefaultDouble(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultFloat(String)
	 */
	public float getDefaultFloat(String name) {
		return getPrefs().getDefaultFloat(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultInt(String)
	 */
	public int getDefaultInt(String name) {
		return getPrefs().getDefaultInt(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultLong(String)
	 */
	public long getDefaultLong(String name) {
		return getPrefs().getDefaultLong(name);
	}
	/**
	 * @see IPreferenceStore#getDefaultString(String)
	 */
	public String getDefaultString(String name) {
		return getPrefs().getDefaultString(name);
	}
	/**
	 * @see IPreferenceStore#getDouble(String)
	 */
	public double getDouble(String name) {
		return getPrefs().getDouble(name);
	}
	/**
	 * @see IPreferenceStore#getFloat(String)
	 */
	public float getFloat(String name) {
		return getPrefs().getFloat(name);
	}
	/**
	 * @see IPreferenceStore#getInt(String)
	 */
	public int getInt(String name) {
		return getPrefs().getInt(name);
	}
	/**
	 * @see IPreferenceStore#getLong(String)
	 */
	public long getLong(String name) {
		return getPrefs().getLong(name);
	}
	/**
	 * @see IPreferenceStore#getString(String)
	 */
	public String getString(String name) {
		return getPrefs().getString(name);
	}
	/**
	 * @see IPreferenceStore#isDefault(String)
	 */
	public boolean isDefault(String name) {
		return getPrefs().isDefault(name);
	}
	/**
	 * @see IPreferenceStore#needsSaving()
	 */
	public boolean needsSaving() {
		return getPrefs().needsSaving();
	}
	/**
	 * @see IPreferenceStore#putValue(String, String)
	 */
	public void putValue(String name, String value) {
		try {
			// putValue writes without notifying this store's listeners. The setValue overloads
			// below do notify them.
			silentRunning = true;
			getPrefs().setValue(name, value);
		} finally {
			// Reset in finally. If setValue threw and the flag stayed true, every later preference
			// change would go unreported.
			silentRunning= false;
		}
	}
	/**
	 * @see IPreferenceStore#setDefault(String, double)
	 */
	public void setDefault(String name, double value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setDefault(String, float)
	 */
	public void setDefault(String name, float value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setDefault(String, int)
	 */
	public void setDefault(String name, int value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setDefault(String, long)
	 */
	public void setDefault(String name, long value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setDefault(String, String)
	 */
	public void setDefault(String name, String value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setDefault(String, boolean)
	 */
	public void setDefault(String name, boolean value) {
		getPrefs().setDefault(name, value);
	}
	/**
	 * @see IPreferenceStore#setToDefault(String)
	 */
	public void setToDefault(String name) {
		getPrefs().setToDefault(name);
	}
	/**
	 * @see IPreferenceStore#setValue(String, double)
	 */
	public void setValue(String name, double value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPreferenceStore#setValue(String, float)
	 */
	public void setValue(String name, float value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPreferenceStore#setValue(String, int)
	 */
	public void setValue(String name, int value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPreferenceStore#setValue(String, long)
	 */
	public void setValue(String name, long value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPreferenceStore#setValue(String, String)
	 */
	public void setValue(String name, String value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPreferenceStore#setValue(String, boolean)
	 */
	public void setValue(String name, boolean value) {
		getPrefs().setValue(name, value);
	}
	/**
	 * @see IPersistentPreferenceStore#save()
	 */
	public void save() throws IOException {
		// Persists through the plugin; needsSaving() reads the same preferences this writes.
		plugin.savePluginPreferences();
	}
}
