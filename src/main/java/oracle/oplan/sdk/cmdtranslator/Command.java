/*
 * A template for action translators: getExecutionSteps takes the graph from the OPlan singleton,
 * asks the subclass which targets apply, and hands those targets back to the subclass to make the
 * steps.
 */
package oracle.oplan.sdk.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

/** Turns one automation action into the execution steps for the targets it acts on. */
public abstract class Command {
  /**
   * The action type is not stored here; subclasses keep what they need.
   */
  protected Command(ActionType actionType) {
  }

  protected abstract List<ExecutionStep> generateExecutionSteps(ConfigGraph configGraph,
      List<? extends AbstractBaseTarget> actsOnlyOnTargets);

  protected abstract List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph configGraph);

  /**
   * The graph must be set on OPlan before this call, and getApplicableTargets runs before
   * generateExecutionSteps.
   */
  public List<ExecutionStep> getExecutionSteps() {
    ConfigGraph graph = OPlan.getInstance().getConfigGraph();
    return generateExecutionSteps(graph, getApplicableTargets(graph));
  }
}
