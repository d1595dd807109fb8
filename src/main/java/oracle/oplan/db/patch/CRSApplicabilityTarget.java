/*
 * Holds the applicability target names the planner recognises, here only rac.
 */
package oracle.oplan.db.patch;

public class CRSApplicabilityTarget {
  public enum OPlanRecognizedCRSApplicabilityTarget {
    rac
  }
}
