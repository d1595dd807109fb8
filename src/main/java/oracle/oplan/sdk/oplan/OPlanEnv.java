/*
 * Planner settings: the patches per target type and the execution mode, which stays STANDALONE
 * unless it is set.
 */
package oracle.oplan.sdk.oplan;

import oracle.oplan.sdk.ExecutionMode;

public class OPlanEnv {
  private final PatchesBag patchesBag = new PatchesBag();
  private ExecutionMode executionMode = ExecutionMode.STANDALONE;

  public PatchesBag getPatchesBag() {
    return patchesBag;
  }

  public ExecutionMode getExecutionMode() {
    return executionMode;
  }

  public void setExecutionMode(ExecutionMode executionMode) {
    // The tests show that OPATCH mode lets a RAC step use an instance that is not marked running.
    this.executionMode = executionMode;
  }
}
