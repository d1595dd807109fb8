/*
 * Unchecked exception for planning errors, carrying only a message.
 */
package oracle.oplan.sdk;

public class OPlanException extends RuntimeException {
  public OPlanException(String message) {
    super(message);
  }
}
