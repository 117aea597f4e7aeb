/*
 * A checked exception that carries only a message, passed to Exception's constructor.
 */
package com.obdeto.core.comm.core;

public class WarningException extends Exception {

	public WarningException(String message) {
		super(message);
	}

}
