/*
 * Tests SqlPatchCommand through its builder against a graph rebuilt before each test: one home
 * linked to hosts h1 and h2, a clone of that home, and one patch under rac, all installed on the
 * OPlan singleton. Each test adds databases linked to the home, builds a SqlPatch action, runs
 * getExecutionSteps and compares the joined command lines. The cases cover which types the builder
 * takes, target selection by class and stripe, single-instance and RAC runs, RAC upgrade mode,
 * clone homes with remote databases, physical standby and a missing patch. tearDown clears the
 * upgrade property so it cannot leak into later tests.
 */
package oracle.oplan.db.cmdtranslator.commands;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.PDB;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.OPlanException;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.OPlanEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlPatchCommandTest {
  private ConfigGraph graph;
  private final Host h1 = new Host("h1");
  private final Host h2 = new Host("h2");
  /**
   * The id a:b turns into a_b in the upgrade-mode stat file names.
   */
  private final OracleHome home = new OracleHome("/oh", "a:b", "rac", null);

  @Before
  public void setUp() {
    // The singleton keeps its state across tests, so every setting is installed again here on a
    // fresh graph.
    graph = new ConfigGraph();
    OPlanEnv env = new OPlanEnv();
    env.getPatchesBag().addPatch("rac", new GenericPatch("1"));
    CRSMakeCloneHome clones = new CRSMakeCloneHome();
    // Registers /clone as the clone of home, which is used when actsOnClone is set.
    clones.addCloneHome(new OracleHome("/clone", "c", "rac", home));
    OPlan.getInstance().setOPlanEnv(env);
    OPlan.getInstance().setConfigGraph(graph);
    OPlan.getInstance().setMakeCloneHome(clones);
    // The edge to h1 is added first, so h1 is the first host in a context reached from the home.
    graph.addEdge(home, h1);
    graph.addEdge(home, h2);
  }

  @After
  public void tearDown() {
    // Upgrade mode comes from a system property, which would otherwise outlive the test.
    System.clearProperty("oplan.sqlpatch.upgrade");
  }

  private <T extends AbstractBaseTarget> T add(T db, String stripe) {
    graph.addTarget(db, stripe);
    // Links the database to the shared home so that the home and both hosts are reachable from it.
    graph.addEdge(db, home);
    return db;
  }

  /**
   * Builds an action with one command that carries the given parameters.
   */
  private static CommandAction action(String actsOn, String... params) {
    CommandAction action = new CommandAction();
    action.setType("SqlPatch");
    action.setActsOn(actsOn);
    Command command = new Command();
    command.getParameter().addAll(Arrays.asList(params));
    action.getCommand().add(command);
    return action;
  }

  /**
   * Passes a null strategy, as the example does.
   */
  private static List<ExecutionStep> run(CommandAction action) {
    return new SqlPatchCommand.Builder().getCommand(action, null).getExecutionSteps();
  }

  /**
   * Joins the lines, each ending in a newline, to match the expected strings.
   */
  private static String text(ExecutionStep step) {
    StringBuilder text = new StringBuilder();
    for (ExecutionStep.Command command : step.getCommand()) {
      text.append(command.getCommandLine()).append('\n');
    }
    return text.toString();
  }

  /**
   * h1 gets i1 and h2 gets i2; the two flags set whether each instance is marked running.
   */
  private RACDatabase rac(String version, String firstRunning, String secondRunning) {
    RACDatabase db = add(new RACDatabase("rac", version), null);
    db.getDbInstances().add(new RACDBInstance("i1", h1, firstRunning));
    db.getDbInstances().add(new RACDBInstance("i2", h2, secondRunning));
    return db;
  }

  @Test
  public void builderTakesTheFiveSqlPatchTypesOnly() {
    SqlPatchCommand.Builder builder = new SqlPatchCommand.Builder();
    for (CRSCommandActionType type : CRSCommandActionType.values()) {
      // Every enum value is accepted as the type.
      CommandAction action = action("SIDatabase");
      action.setType(type.toString());
      assertTrue(builder.getCommand(action, null) instanceof SqlPatchCommand);
    }
    CommandAction other = action("SIDatabase");
    other.setType("OPatchApply");
    // Other types give null.
    assertNull(builder.getCommand(other, null));
    ActionType plain = new ActionType();
    plain.setType("SqlPatch");
    // A plain ActionType that is not a CommandAction gives null even with a handled type.
    assertNull(builder.getCommand(plain, null));
  }

  @Test
  public void actsOnlyOnTheTargetsOfItsClassAndStripe() {
    add(new SIDatabase("a", "sa"), "one");
    add(new SIDatabase("b", "sb"), "two");
    add(new RACDatabase("r", "19"), "one");
    CommandAction action = action("SIDatabase");
    // With no stripe, both single-instance databases qualify from any stripe, but the RAC one does
    // not.
    assertEquals(2, run(action).size());
    // With stripe two set, only b qualifies.
    action.setStripe("two");
    List<ExecutionStep> steps = run(action);
    assertEquals(1, steps.size());
    assertTrue(text(steps.get(0)).contains("ORACLE_SID=sb "));
    try {
      // An unknown actsOn name fails the class lookup with an OPlanException.
      run(action("NoSuchTarget"));
      fail();
    } catch (OPlanException expected) {
    }
  }

  @Test
  public void singleInstanceDatabaseRunsDatapatchInItsHome() {
    add(new SIDatabase("db", "orcl"), null);
    List<ExecutionStep> steps = run(action("SIDatabase"));
    assertEquals(1, steps.size());
    // The step lands on h1, the first host reached from the database.
    assertSame(h1, steps.get(0).getHost());
    assertEquals("ORACLE_HOME=/oh ORACLE_SID=orcl /oh/OPatch/datapatch\n", text(steps.get(0)));
  }

  @Test
  public void racDatabaseRunsOnItsRunningInstance() {
    // Only i2 on h2 is running, so the step moves to h2 and uses i2's SID.
    RACDatabase db = rac("19", "no", "yes");
    ExecutionStep step = run(action("RACDatabase")).get(0);
    assertSame(h2, step.getHost());
    assertTrue(text(step).contains("ORACLE_SID=i2 "));

    // After i2 is removed, only i1 remains and it is marked not running, so planning fails with a
    // message naming h1.
    db.getDbInstances().remove(1);
    try {
      run(action("RACDatabase"));
      fail();
    } catch (OPlanException e) {
      assertEquals("There is no RAC DB Instance running on h1", e.getMessage());
    }

    // In OPATCH mode the stopped instance i1 is used anyway.
    OPlan.getInstance().getOPlanEnv().setExecutionMode(ExecutionMode.OPATCH);
    step = run(action("RACDatabase")).get(0);
    assertSame(h1, step.getHost());
    assertTrue(text(step).contains("ORACLE_SID=i1 "));
  }

  @Test
  public void racUpgradeModeTakesTheClusterDownAndBringsItBack() {
    // Turns on upgrade mode for this test; tearDown clears it.
    System.setProperty("oplan.sqlpatch.upgrade", "true");
    rac("19", "no", "yes").getPDB().add(new PDB("pdb"));
    // Shortens the log directory, the SQL file prefix and the repeated cd and ORACLE_HOME prefix
    // so the expected text stays readable.
    String all = text(run(action("RACDatabase")).get(0)).replace("/oh/cfgtoollogs/oplan/", "L/")
        .replace("L/dataPatchfileFor", "F").replace("cd /oh; ORACLE_HOME=/oh ", "");
    // Every sqlplus call runs on i2, the running instance.
    String sqlPlus = "ORACLE_SID=i2 ./bin/sqlplus / as sysdba @F";
    // Expected order: turn cluster mode off, stop the home on each host with a state file, start
    // in upgrade mode and open the PDBs for upgrade, run datapatch, turn cluster mode back on and
    // shut down, restart each host from its state file and remove that file, then reopen the PDBs.
    assertEquals("echo 'alter system set cluster_database=false scope=spfile;' > FSetClusterFalse.sql\n"
        + "echo 'quit' >> FSetClusterFalse.sql\n"
        + sqlPlus + "SetClusterFalse.sql\n"
        + "mkdir -p L/statfile/h1\n"
        + "./bin/srvctl stop home -o /oh -n h1 -f -stopoption TRANSACTIONAL -s L/statfile/h1/a_b_h1.stat\n"
        + "mkdir -p L/statfile/h2\n"
        + "./bin/srvctl stop home -o /oh -n h2 -f -stopoption TRANSACTIONAL -s L/statfile/h2/a_b_h2.stat\n"
        + "echo 'startup upgrade' > FStartupUpgrade.sql\n"
        + "echo 'alter pluggable database all open upgrade;' >> FStartupUpgrade.sql\n"
        + "echo 'quit' >> FStartupUpgrade.sql\n"
        + sqlPlus + "StartupUpgrade.sql\n"
        + "ORACLE_HOME=/oh ORACLE_SID=i2 /oh/OPatch/datapatch\n"
        + "echo 'alter system set cluster_database=true scope=spfile;' > FSetClusterTrue.sql\n"
        + "echo 'shutdown' >> FSetClusterTrue.sql\n"
        + "echo 'quit' >> FSetClusterTrue.sql\n"
        + sqlPlus + "SetClusterTrue.sql\n"
        + "mkdir -p L/statfile/h1\n"
        + "./bin/srvctl start home -o /oh -n h1 -s L/statfile/h1/a_b_h1.stat\n"
        + "rm -rf L/statfile/h1\n"
        + "mkdir -p L/statfile/h2\n"
        + "./bin/srvctl start home -o /oh -n h2 -s L/statfile/h2/a_b_h2.stat\n"
        + "rm -rf L/statfile/h2\n"
        + "echo 'alter pluggable database all open;' > FPluggableDb.sql\n"
        + "echo 'quit' >> FPluggableDb.sql\n"
        + sqlPlus + "PluggableDb.sql\n", all);

    // Rebuilds the graph so only the next database is present; the upgrade property stays set.
    setUp();
    // Version 11.2 switches the stop option flag from -stopoption to -t.
    rac("11.2", "yes", "no");
    assertTrue(text(run(action("RACDatabase")).get(0)).contains(" h1 -f -t TRANSACTIONAL -s "));
    setUp();
    // A null version drops the stop option entirely.
    rac(null, "yes", "no");
    assertTrue(text(run(action("RACDatabase")).get(0)).contains(" h1 -f -s "));
  }

  @Test
  public void cloneHomeRunsDatapatchAndLeavesRemoteDatabasesInPlace() {
    // A remote database and a local one, both linked to the shared home.
    add(new SIDatabase("remote", "r"), null).setRemote(true);
    add(new SIDatabase("local", "l"), null);
    CommandAction action = action("SIDatabase", "-OH");
    action.setActsOnClone(true);
    List<ExecutionStep> steps = run(action);
    // For the remote database, datapatch runs from /clone with no -oh argument, and its step's
    // copy of the action has actsOnClone cleared.
    assertEquals("ORACLE_HOME=/clone ORACLE_SID=r /clone/OPatch/datapatch\n", text(steps.get(0)));
    assertFalse(steps.get(0).getAutomationAction().isActsOnClone());
    // The local database turns the -OH parameter into -oh with the clone path.
    assertEquals("ORACLE_HOME=/clone ORACLE_SID=l /clone/OPatch/datapatch -oh /clone\n", text(steps.get(1)));
    // Clearing the flag on a step's copy leaves the caller's action untouched.
    assertTrue(action.isActsOnClone());

    action.setActsOnClone(false);
    // Without actsOnClone the local database runs from /oh, yet -oh still points at the clone.
    assertEquals("ORACLE_HOME=/oh ORACLE_SID=l /oh/OPatch/datapatch -oh /clone\n", text(run(action).get(1)));
  }

  @Test
  public void physicalStandbyRunsInTheHomeOfAFreshContext() {
    add(new SIDatabase("standby", "sb"), null).setDataGuardRole("PHYSICAL STANDBY");
    CommandAction action = action("SIDatabase");
    action.setActsOnClone(true);
    // Even with actsOnClone set, the standby runs from /oh, the home of a context rebuilt from the
    // graph.
    assertEquals("ORACLE_HOME=/oh ORACLE_SID=sb /oh/OPatch/datapatch\n", text(run(action).get(0)));
  }

  @Test
  public void noPatchUnderRacGivesNoStep() {
    add(new SIDatabase("db", "orcl"), null);
    // A fresh environment has no patch under rac, so no step is made even though a database
    // qualifies.
    OPlan.getInstance().setOPlanEnv(new OPlanEnv());
    assertTrue(run(action("SIDatabase")).isEmpty());
  }
}
