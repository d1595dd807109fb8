package oracle.oplan.db.engine;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

public class CRSContextPopulator {
  /** A context for target holding every target reachable from it along the edges, nearest first. */
  public CommandContext populateContext(ConfigGraph graph, AbstractBaseTarget target) {
    List<AbstractBaseTarget> reached = new ArrayList<AbstractBaseTarget>();
    reached.add(target);
    for (int i = 0; i < reached.size(); i++) {
      for (AbstractBaseTarget related : graph.getRelatedTargets(reached.get(i))) {
        if (!reached.contains(related)) {
          reached.add(related);
        }
      }
    }
    reached.remove(0);
    return new CommandContext(target, reached);
  }

  /** Puts the clone of the context's home in the home's place; no change when there is none. */
  public void fixCloneContext(CommandContext context) {
    OracleHome oh = (OracleHome) context.getFirstTarget(OracleHome.class);
    OracleHome clone = ((CRSMakeCloneHome) OPlan.getInstance().getMakeCloneHome()).getCloneHome(oh);
    if (clone != null) {
      context.replaceTarget(oh, clone);
    }
  }
}
