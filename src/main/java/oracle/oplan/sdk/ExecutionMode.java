/*
 * How the planner runs: standalone by default, or under OPatch.
 */
package oracle.oplan.sdk;

public enum ExecutionMode {
  STANDALONE, OPATCH
}
