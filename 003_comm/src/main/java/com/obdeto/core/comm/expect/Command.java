package com.obdeto.core.comm.expect;

/**
 * Command
 * A string to send together with the strings expected in reply
 * 
 */
public class Command {

  protected int timeOut;              // Time out value
  protected String send;              // Send data
  protected ExpectStrings expectStrings;   // Expect data

  /**
   * Leaves timeOut at 0 and send and expectStrings null until a subclass sets them.
   */
  protected Command() {
  }

  /**
   * Create a command
   * @param timeOut command time out
   * @param send string to send
   * @param expectStrings ExpectStrings to expect
   */
  public Command(int timeOut, String send, ExpectStrings expectStrings) {
    // Values are stored as given, with no range or null check.
    this.timeOut = timeOut;
    // A null send string is ignored by Expect.send.
    this.send = send;
    this.expectStrings = expectStrings;
  }

  /**
   * Get ExpectStrings
   * @return ExpectStrings
   */
  public ExpectStrings getExpectStrings() {
    return expectStrings;
  }

  /**
   * Get send string
   * @return send string
   */
  public String getSend() {
    return send;
  }

  /**
   * Get command time out
   * @return command time out
   */
  public int getTimeOut() {
    return timeOut;
  }

}
