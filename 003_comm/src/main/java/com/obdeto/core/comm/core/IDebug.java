/*
 * Declares no methods or constants, so implementing it adds no obligations.
 */
package com.obdeto.core.comm.core;

public interface IDebug {
}
