/*
 * Turns a SQL patch automation action into execution steps that run datapatch against database
 * targets. For each applicable target, CRSContextPopulator builds a context, which is adjusted for
 * clones when the action acts on a clone. getExecutionStep then decides whether SQL must run and
 * builds an ordered list of shell command lines. For a RAC database in SQL patch upgrade mode,
 * datapatch is wrapped by sqlplus scripts and srvctl calls that turn cluster mode off and stop the
 * home on every host, then start in upgrade mode, and afterwards restore cluster mode and restart.
 * The static OPLAN_LOG field carries the script directory from the steps before datapatch to the
 * steps after it.
 */
package oracle.oplan.db.cmdtranslator.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.PDB;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;
import oracle.oplan.db.cmdtranslator.DBCommandUtils;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.db.engine.CRSContextPopulator;
import oracle.oplan.db.patch.CRSApplicabilityTarget;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanException;
import oracle.oplan.sdk.cmdtranslator.Command;
import oracle.oplan.sdk.cmdtranslator.CommandBuilder;
import oracle.oplan.sdk.cmdtranslator.CommandContext;
import oracle.oplan.sdk.cmdtranslator.CommandUtils;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.SystemModelUtils;

public class SqlPatchCommand extends Command {
  /**
   * Matched case-insensitively against every parameter of the action's commands to decide whether
   * a clone home path is appended to datapatch.
   */
  private static final String ohOption = "-oh";
  /**
   * Static, so it is shared by all instances. It is written only in the RAC upgrade-mode branch
   * and read only under that same condition after datapatch.
   */
  private static String OPLAN_LOG = null;
  CommandAction automationAction;
  Logger logger = Logger.getLogger(SqlPatchCommand.class.getName());

  public SqlPatchCommand(CommandAction automationAction) {
    super(automationAction);
    this.automationAction = automationAction;
  }

  @Override
  protected List<ExecutionStep> generateExecutionSteps(ConfigGraph configGraph,
      List<? extends AbstractBaseTarget> actsOnlyOnTargets) {
    List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
    CRSContextPopulator contextPopulator = new CRSContextPopulator();
    for (AbstractBaseTarget target : actsOnlyOnTargets) {
      // One context per target. Targets for which getExecutionStep returns null produce no step.
      CommandContext context = contextPopulator.populateContext(configGraph, target);
      if (automationAction.isActsOnClone()) {
        contextPopulator.fixCloneContext(context);
      }
      ExecutionStep executionStep = getExecutionStep(context);

      if (executionStep != null) {
        steps.add(executionStep);
      }
    }
    return steps;
  }

  /**
   * Returns null when DBCommandUtils.shouldExecuteSqlCommand rejects the database. Otherwise it
   * returns a basic step with one command per generated shell line, in order.
   */
  private ExecutionStep getExecutionStep(CommandContext context) {
    OracleHome oh = (OracleHome) context.getFirstTarget(OracleHome.class);
    AbstractBaseTarget db = context.getPrimaryTarget();
    // Patches are always looked up for the rac applicability target type, whether the database is
    // RAC or single instance.
    List<GenericPatch> patches =
        OPlan.getInstance()
            .getOPlanEnv()
            .getPatchesBag()
            .getPatchesForTargetType(
                CommandUtils
                    .getApplicabilityTargetType(CRSApplicabilityTarget.OPlanRecognizedCRSApplicabilityTarget.rac
                        .toString()));

    if (DBCommandUtils.shouldExecuteSqlCommand(db, patches, automationAction)) {
      if (DBCommandUtils.isPhysicalStandbyDatabase(db)) {
        // For a physical standby the context is rebuilt, and the home and database are re-read
        // from it, so every later command targets the rebuilt context.
        context = DBCommandUtils.resetContextForStandbyDB(db);
        oh = (OracleHome) context.getFirstTarget(OracleHome.class);
        db = context.getPrimaryTarget();
      }

      ExecutionStep executionStep = CommandUtils.getBasicExecutionStep(automationAction, context, null);

      if (automationAction.isActsOnClone() && DBCommandUtils.isRemoteDB(db)) {
        logger.info("Current step is running on remote db " + db.getDisplayName()
            + ". Set acts_on_clone property to null");
        executionStep.getAutomationAction().setActsOnClone(null);
      }

      List<String> cmds = new ArrayList<String>();
      StringBuilder cmd = new StringBuilder();

      // Resolved before any command is built. This can throw OPlanException, and for a RAC
      // database it can also change the step's host.
      String oracleSid = getOracleSIDForActiveInstance(executionStep, db);

      boolean isSQLPatchUpgradeMode = false;
      boolean isPDB = false;
      // Only single-instance and RAC databases get a datapatch line. For other primary targets,
      // cmd stays empty unless the -oh option is appended below.
      if (db instanceof SIDatabase || db instanceof RACDatabase) {
        if (db instanceof RACDatabase) {

          List<PDB> pdbs = ((RACDatabase) db).getPDB();

          // isPDB becomes true when the RAC database lists at least one PDB. It then controls the
          // extra PDB open statements.
          if (pdbs != null && pdbs.size() != 0) {
            isPDB = true;
          }

          isSQLPatchUpgradeMode = DBCommandUtils.isSQLPatchUpgradeMode();

          if (isSQLPatchUpgradeMode) {

            // For example, a home at /u01/db gives /u01/db/cfgtoollogs/oplan as the folder for the
            // generated sqlplus scripts.
            OPLAN_LOG =
                oh.getPath() + File.separator + "cfgtoollogs" + File.separator + "oplan";

            String dataPatchfileForSetClusterFalse =
                OPLAN_LOG + File.separator + "dataPatchfileForSetClusterFalse.sql";

            // The first echo uses > and truncates the script file, while later ones append with
            // >>. Each script therefore holds only this run's statements.
            cmds.add("echo 'alter system set cluster_database=false scope=spfile;' > "
                + dataPatchfileForSetClusterFalse);
            cmds.add("echo 'quit' >> " + dataPatchfileForSetClusterFalse);

            // The string ends with @, so appending a script path gives, e.g., "cd /u01/db;
            // ORACLE_HOME=/u01/db ORACLE_SID=orcl1 ./bin/sqlplus / as sysdba
            // @/u01/db/cfgtoollogs/oplan/x.sql".
            String sqlPlusCmd =
                new StringBuilder().append("cd ").append(oh.getPath()).append("; ")
                    .append("ORACLE_HOME=").append(oh.getPath()).append(" ")
                    .append("ORACLE_SID=").append(oracleSid).append(" ")
                    .append("./bin/sqlplus / as sysdba @").toString();

            cmds.add(sqlPlusCmd + dataPatchfileForSetClusterFalse);

            // The home is stopped on every host in the context after the spfile change, so the
            // database comes back up under cluster_database=false.
            List<Host> hosts = context.getTargets(Host.class);
            for (Host host : hosts) {
              getStopStartHomeCommand(oh, "stop", cmds, host.getHostName());
            }

            String dataPatchfileForStartupUpgrade =
                OPLAN_LOG + File.separator + "dataPatchfileForStartupUpgrade.sql";

            // After the stop, the database is started in upgrade mode, and any PDBs are opened in
            // upgrade mode too, before datapatch runs.
            cmds.add("echo 'startup upgrade' > " + dataPatchfileForStartupUpgrade);
            if (isPDB) {
              cmds.add("echo 'alter pluggable database all open upgrade;' >> "
                  + dataPatchfileForStartupUpgrade);
            }
            cmds.add("echo 'quit' >> " + dataPatchfileForStartupUpgrade);

            cmds.add(sqlPlusCmd + dataPatchfileForStartupUpgrade);
          }
        }

        // For example: "ORACLE_HOME=/u01/db ORACLE_SID=orcl1 /u01/db/OPatch/datapatch".
        cmd.append("ORACLE_HOME=" + oh.getPath() + " ORACLE_SID=" + oracleSid + " "
            + oh.getPath() + "/OPatch/datapatch");
      }

      List<oracle.opatch.system.automation.jaxb.Command> automationCommands = automationAction.getCommand();
      // Each -oh parameter found in any command of the action appends " -oh <clone path>" once,
      // unless the primary target is remote. Two matching parameters would append it twice.
      for (oracle.opatch.system.automation.jaxb.Command applyCmd : automationCommands) {
        for (String param : applyCmd.getParameter()) {
          if (ohOption.equalsIgnoreCase(param)) {
            // replace the Oracle Home
            if (!DBCommandUtils.isRemoteDB(context.getPrimaryTarget())) {
              cmd.append(" ").append(ohOption).append(" ").append(getCloneHome(context));
            }
          }
        }
      }

      // Added after the upgrade-mode setup lines and before the restore lines. This order is what
      // makes the stop, upgrade, datapatch, restart sequence work.
      cmds.add(cmd.toString());

      // Mirrors the setup: cluster_database=true plus shutdown, then a home start on every host
      // using the state files written at stop, then the PDBs are opened normally.
      if (db instanceof RACDatabase && isSQLPatchUpgradeMode) {

        String sqlPlusCmd =
            new StringBuilder().append("cd ").append(oh.getPath()).append("; ")
                .append("ORACLE_HOME=").append(oh.getPath()).append(" ")
                .append("ORACLE_SID=").append(oracleSid).append(" ")
                .append("./bin/sqlplus / as sysdba @").toString();

        String dataPatchfileForSetClusterTrue =
            OPLAN_LOG + File.separator + "dataPatchfileForSetClusterTrue.sql";

        cmds.add("echo 'alter system set cluster_database=true scope=spfile;' > "
            + dataPatchfileForSetClusterTrue);
        cmds.add("echo 'shutdown' >> " + dataPatchfileForSetClusterTrue);
        cmds.add("echo 'quit' >> " + dataPatchfileForSetClusterTrue);
        cmds.add(sqlPlusCmd + dataPatchfileForSetClusterTrue);

        List<Host> hosts = context.getTargets(Host.class);
        for (Host host : hosts) {
          getStopStartHomeCommand(oh, "start", cmds, host.getHostName());
        }

        if (isPDB) {
          String dataPatchfileForPluggableDb =
              OPLAN_LOG + File.separator + "dataPatchfileForPluggableDb.sql";
          cmds.add("echo 'alter pluggable database all open;' > "
              + dataPatchfileForPluggableDb);
          cmds.add("echo 'quit' >> " + dataPatchfileForPluggableDb);

          cmds.add(sqlPlusCmd + dataPatchfileForPluggableDb);
        }

      }

      // Each line becomes its own ExecutionStep.Command, in list order.
      for (String cmdLine : cmds) {
        executionStep.getCommand().add(new ExecutionStep.Command(cmdLine));
      }
      return executionStep;
    } else {
      return null;
    }
  }

  /**
   * Builds a file-name-friendly id. A clone uses its original home's id with colons replaced and
   * "_clone" appended, e.g. "abc:12" gives "abc_12_clone", while a non-clone gives "abc_12".
   */
  private static String getUUID(OracleHome oh) {
    boolean clone = false;
    if (oh.getOriginalOracleHome() != null) {
      oh = oh.getOriginalOracleHome();
      clone = true;
    }

    String uniqueId = oh.getUniqueId().replace(':', '_');
    if (clone) {
      uniqueId = uniqueId + "_clone";
    }
    return uniqueId;
  }

  /**
   * Appends a mkdir of the host's state-file folder and an srvctl start or stop of the home on
   * that host. For a given home and host, stop and start both pass the same state file path.
   */
  private void getStopStartHomeCommand(OracleHome oh, String type, List<String> cmds,
      String hostName) {
    String uuid = getUUID(oh);
    String staFileLoc =
        oh.getPath() + File.separator + "cfgtoollogs" + File.separator + "oplan"
            + File.separator + "statfile" + File.separator + hostName;
    cmds.add("mkdir -p " + staFileLoc);
    File statefile = new File(staFileLoc, uuid + "_" + hostName + ".stat");

    String cmd =
        "cd " + oh.getPath() + "; ORACLE_HOME=" + oh.getPath() + " ./bin/srvctl " + type
            + " home -o " + oh.getPath() + " -n " + hostName;

    // Stop is forced with -f. For a rac home whose DB version is known, it also stops
    // transactionally, using -t for versions starting with "11" and -stopoption otherwise.
    if (type.equalsIgnoreCase("stop")) {
      cmd = cmd + " -f";
      if (oh.getHomeType().equals("rac")) {
        String version = DBCommandUtils.getRACDBVersionForCurrentHome(oh);
        if (version != null) {
          if (version.startsWith("11")) {
            cmd = cmd + " -t TRANSACTIONAL";
          } else {
            cmd = cmd + " -stopoption TRANSACTIONAL";
          }
        } else {
          logger.info(
              "Unable to get the DB version, so not performing stop DB home in transactional mode");
        }
      }
    }
    // For example: /u01/db/cfgtoollogs/oplan/statfile/node1/abc_12_node1.stat.
    cmd = cmd + " -s " + statefile.getAbsolutePath();
    cmds.add(cmd);

    // After a start, the host's state-file folder is deleted, so the next stop starts from an
    // empty folder.
    if (type.equalsIgnoreCase("start")) {
      cmds.add("rm -rf " + staFileLoc);
    }
  }

  /**
   * Instance names come directly from RAC instances and single-instance databases. A RAC database
   * depends on the execution mode, and any other target type throws OPlanException.
   */
  private String getOracleSIDForActiveInstance(ExecutionStep executionStep,
      AbstractBaseTarget primaryTarget) {
    if (primaryTarget instanceof RACDBInstance) {
      return ((RACDBInstance) primaryTarget).getInstanceName();
    }

    else if (primaryTarget instanceof RACDatabase) {
      RACDatabase racDB = (RACDatabase) primaryTarget;

      ExecutionMode exeMode =
          OPlan.getInstance().getOPlanEnv().getExecutionMode();

      if (ExecutionMode.OPATCH.toString().equalsIgnoreCase(exeMode.toString())) {
        return DBCommandUtils.getOracleSID(executionStep, primaryTarget);
      }

      else {
        // The first instance marked "yes" wins and moves the step to its host. An instance with no
        // running status ends the search with DBCommandUtils.getOracleSID, even if a later
        // instance is running.
        for (RACDBInstance rdbi : racDB.getDbInstances()) {
          if (rdbi.getIsRunning() != null) {
            if ("yes".equals(rdbi.getIsRunning())) {
              executionStep.setHost(rdbi.getHost());
              return rdbi.getInstanceName();
            }
          } else {
            return DBCommandUtils.getOracleSID(executionStep, primaryTarget);
          }
        }
        // Reached when every instance reports a running status and none is "yes".
        throw new OPlanException("There is no RAC DB Instance running on "
            + executionStep.getHost().getHostName());
      }
    }

    else if (primaryTarget instanceof SIDatabase) {
      return ((SIDatabase) primaryTarget).getInstanceName();
    }

    throw new OPlanException("Can not get OracleSID from "
        + primaryTarget.getClass().getName());
  }

  /**
   * Maps the action's acts-on type name to a target class and returns the graph's targets of that
   * class for the action's stripe.
   */
  @Override
  protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph configGraph) {

    Class<? extends AbstractBaseTarget> type =
        SystemModelUtils.getClassForType(automationAction.getActsOn());
    return configGraph.getTargets(type, automationAction.getStripe());
  }

  /**
   * Asks the clone-home cookie for the RAC or single-instance clone path. Any other primary target
   * yields null.
   */
  private String getCloneHome(CommandContext context) {
    OracleHome oh = (OracleHome) context.getFirstTarget(OracleHome.class);
    AbstractBaseTarget db = context.getPrimaryTarget();
    String clonePath = null;
    if (db instanceof RACDatabase) {
      clonePath =
          ((CRSMakeCloneHome) OPlan
              .getInstance().getMakeCloneHome()).getClonePathforRAC((RACDatabase) db, oh);
    } else if (db instanceof SIDatabase) {
      clonePath =
          ((CRSMakeCloneHome) OPlan
              .getInstance().getMakeCloneHome()).getClonePathforSIDB((SIDatabase) db, oh);
    }

    return clonePath;
  }

  public static class Builder implements CommandBuilder {

    @Override
    public Command getCommand(ActionType actionType, Strategy strategy) {
      // A command is built only for CommandAction instances whose type is one of the five SqlPatch
      // variants. Every other action type gets null.
      if (actionType instanceof CommandAction
          && (actionType.getType().equals(CRSCommandActionType.SqlPatch.toString())
              || actionType.getType().equals(
                  CRSCommandActionType.SqlPatchApply.toString())
              || actionType.getType().equals(
                  CRSCommandActionType.SqlPatchRollback.toString())
              || actionType.getType().equals(
                  CRSCommandActionType.SqlPatchSwitchback.toString()) || actionType
              .getType().equals(CRSCommandActionType.SqlPatchRestore.toString())))
      {
        return new SqlPatchCommand((CommandAction) actionType);
      }
      return null;
    }
  }

}
