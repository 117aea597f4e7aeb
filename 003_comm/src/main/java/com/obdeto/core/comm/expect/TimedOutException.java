package com.obdeto.core.comm.expect;

/**
 * TimedOutException
 * Used to track the timeout connections
 *
 */
public class TimedOutException extends Exception {

  /**
   * Default constructor
   */
  public TimedOutException() {
    // This default message is the one Expect throws when its timeout passes while strings are
    // still expected.
    super("Timed Out");
  }

  /**
   * Message constructor
   * @param message
   */
  public TimedOutException(String message) {
    super(message);
  }

  /**
   * Throwable constructor
   * @param cause
   */
  public TimedOutException(Throwable cause) {
    super(cause);
  }

  /**
   * Throwable and message constructor
   * @param message
   * @param cause
   */
  public TimedOutException(String message, Throwable cause) {
    super(message, cause);
  }

}
