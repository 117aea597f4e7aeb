package com.obdeto.core.ui;

import org.eclipse.ui.IMemento;

/**
 * Interface implemented by those that wish to save information to Memento objects, or restore
 * themselves from these Mementos
 *
 */
public interface IMementoSerializable
{
    /**
     * Store information about this object to a Memento
     *
     * @param memento
     * @return Whether the data was saved successfully
     */
    boolean toMemento(IMemento memento);

    /**
     * Initialize this object given a memento
     *
     * @param memento
     * @return Whether the data was loaded successfully
     */
    boolean fromMemento(IMemento memento);
}
