/*
 * Static helpers for building SQL patch steps: whether to run, Data Guard and remote checks,
 * upgrade mode from a system property, the RAC version behind a home, and the SID for a step's
 * host. Several of them read the OPlan singleton's config graph, so the graph must be set first.
 */
package oracle.oplan.db.cmdtranslator;

import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.AbstractDatabase;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.db.engine.CRSContextPopulator;
import oracle.oplan.sdk.OPlanException;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;

public class DBCommandUtils {
  public static boolean shouldExecuteSqlCommand(AbstractBaseTarget db, List<GenericPatch> patches,
      CommandAction action) {
    // True whenever the patch list has at least one entry.
    return !patches.isEmpty();
  }

  public static boolean isPhysicalStandbyDatabase(AbstractBaseTarget db) {
    // Compares against the exact string "PHYSICAL STANDBY"; any other role, or a target that is
    // not an AbstractDatabase, gives false.
    return db instanceof AbstractDatabase
        && "PHYSICAL STANDBY".equals(((AbstractDatabase) db).getDataGuardRole());
  }

  public static CommandContext resetContextForStandbyDB(AbstractBaseTarget db) {
    // Builds a new context from the current config graph, so a clone substitution made on an
    // earlier context is not carried over.
    return new CRSContextPopulator().populateContext(OPlan.getInstance().getConfigGraph(), db);
  }

  public static boolean isRemoteDB(AbstractBaseTarget db) {
    return db instanceof AbstractDatabase && ((AbstractDatabase) db).isRemote();
  }

  public static boolean isSQLPatchUpgradeMode() {
    // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
    // property gives false.
    return Boolean.getBoolean("oplan.sqlpatch.upgrade");
  }

  /** The version of the RAC database that runs from oh, or from its original when oh is a clone. */
  public static String getRACDBVersionForCurrentHome(OracleHome oh) {
    // Matching is done against the original home, so a clone and its original give the same
    // version.
    OracleHome home = oh.getOriginalOracleHome() != null ? oh.getOriginalOracleHome() : oh;
    ConfigGraph graph = OPlan.getInstance().getConfigGraph();
    // Scans RAC databases in every stripe in the order they were added and takes the first whose
    // direct edges include the home; paths through other targets do not count.
    for (RACDatabase db : graph.getTargets(RACDatabase.class, null)) {
      if (graph.getRelatedTargets(db).contains(home)) {
        return db.getVersion();
      }
    }
    // Null when no RAC database links to the home directly.
    return null;
  }

  /** The instance of db on the step's host. */
  public static String getOracleSID(ExecutionStep step, AbstractBaseTarget db) {
    if (db instanceof SIDatabase) {
      return ((SIDatabase) db).getInstanceName();
    }
    if (db instanceof RACDatabase) {
      for (RACDBInstance instance : ((RACDatabase) db).getDbInstances()) {
        // Hosts are compared by identity, so a distinct Host object with the same name does not
        // match.
        if (instance.getHost() == step.getHost()) {
          return instance.getInstanceName();
        }
      }
    }
    // Reached for a RAC database with no instance on the step's host, and for any other target
    // type.
    throw new OPlanException("No instance of " + db.getDisplayName() + " on "
        + step.getHost().getHostName());
  }
}
