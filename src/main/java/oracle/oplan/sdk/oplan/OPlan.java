/*
 * A process-wide singleton holding the planner environment, the config graph and the clone-home
 * record, which commands read during planning.
 */
package oracle.oplan.sdk.oplan;

import oracle.oplan.sdk.graphlib.ConfigGraph;

public class OPlan {
  private static final OPlan instance = new OPlan();
  private OPlanEnv oPlanEnv;
  private ConfigGraph configGraph;
  /**
   * Typed as Object, so readers cast it; CRSContextPopulator casts it to CRSMakeCloneHome.
   */
  private Object makeCloneHome;

  public static OPlan getInstance() {
    return instance;
  }

  public OPlanEnv getOPlanEnv() {
    return oPlanEnv;
  }

  public void setOPlanEnv(OPlanEnv oPlanEnv) {
    this.oPlanEnv = oPlanEnv;
  }

  public ConfigGraph getConfigGraph() {
    return configGraph;
  }

  public void setConfigGraph(ConfigGraph configGraph) {
    this.configGraph = configGraph;
  }

  public Object getMakeCloneHome() {
    return makeCloneHome;
  }

  public void setMakeCloneHome(Object makeCloneHome) {
    this.makeCloneHome = makeCloneHome;
  }
}
