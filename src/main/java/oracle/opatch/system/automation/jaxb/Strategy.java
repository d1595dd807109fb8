/*
 * An empty strategy type; the example and the tests pass null for it.
 */
package oracle.opatch.system.automation.jaxb;

public class Strategy {
}
