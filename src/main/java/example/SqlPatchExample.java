/*
 * Builds a small model, one RAC database with two instances on two hosts running from one home
 * that has a registered clone, and installs it on the OPlan singleton along with one patch under
 * rac. It then asks the SqlPatch builder to turn a SqlPatch action on RACDatabase into execution
 * steps and prints each step's host and command lines. The singleton must be filled before
 * getExecutionSteps, which reads the graph from it.
 */
package example;

import model.common.Host;
import model.common.OracleHome;
import model.db_crs.PDB;
import model.db_crs.RACDBInstance;
import model.db_crs.RACDatabase;
import model.patchmodel.GenericPatch;

import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.db.cmdtranslator.commands.SqlPatchCommand;
import oracle.oplan.db.cookies.CRSMakeCloneHome;
import oracle.oplan.sdk.exec.api.ExecutionStep;
import oracle.oplan.sdk.graphlib.ConfigGraph;
import oracle.oplan.sdk.oplan.OPlan;
import oracle.oplan.sdk.oplan.OPlanEnv;

/** Does the plan engine's part for a two-host RAC database and prints the SqlPatch steps. */
public class SqlPatchExample {
  public static void main(String[] args) {
    Host host1 = new Host("node1");
    Host host2 = new Host("node2");
    OracleHome home = new OracleHome("/u01/app/db_home", "db:home:1", "rac", null);
    RACDatabase db = new RACDatabase("orcl", "19.0.0.0");
    db.getDbInstances().add(new RACDBInstance("orcl1", host1, "no"));
    // Only orcl2 is marked running; the tests show a RAC step going to the running instance's
    // host.
    db.getDbInstances().add(new RACDBInstance("orcl2", host2, "yes"));
    db.getPDB().add(new PDB("pdb1"));

    ConfigGraph graph = new ConfigGraph();
    graph.addTarget(db, null);
    // The database links to the home and the home links to both hosts, so both hosts are reachable
    // from the database.
    graph.addEdge(db, home);
    graph.addEdge(home, host1);
    graph.addEdge(home, host2);

    CRSMakeCloneHome cloneHomes = new CRSMakeCloneHome();
    // The clone names home as its original, which is the key CRSMakeCloneHome stores it under.
    cloneHomes.addCloneHome(new OracleHome("/u01/app/db_home_clone", "db:home:2", "rac", home));

    OPlanEnv env = new OPlanEnv();
    env.getPatchesBag().addPatch("rac", new GenericPatch("36582781"));
    OPlan.getInstance().setOPlanEnv(env);
    OPlan.getInstance().setConfigGraph(graph);
    OPlan.getInstance().setMakeCloneHome(cloneHomes);

    CommandAction action = new CommandAction();
    action.setType("SqlPatch");
    action.setActsOn("RACDatabase");
    Command command = new Command();
    command.getParameter().add("-oh");
    action.getCommand().add(command);

    for (ExecutionStep step : new SqlPatchCommand.Builder().getCommand(action, null)
        .getExecutionSteps()) {
      System.out.println("on " + step.getHost().getHostName() + ":");
      for (ExecutionStep.Command line : step.getCommand()) {
        System.out.println("  " + line.getCommandLine());
      }
    }
  }
}
