/*
 * One planned step: the action it came from, the host it runs on and the ordered command lines to
 * run there.
 */
package oracle.oplan.sdk.exec.api;

import java.util.ArrayList;
import java.util.List;

import model.common.Host;

import oracle.opatch.system.automation.jaxb.CommandAction;

public class ExecutionStep {
  /**
   * Each step gets its own copy of the action, so a flag changed on it stays with the step, as the
   * clone-home test checks.
   */
  private final CommandAction automationAction;
  private Host host;
  private final List<Command> commands = new ArrayList<Command>();

  public ExecutionStep(CommandAction automationAction) {
    this.automationAction = automationAction;
  }

  public CommandAction getAutomationAction() {
    return automationAction;
  }

  public Host getHost() {
    return host;
  }

  public void setHost(Host host) {
    this.host = host;
  }

  /**
   * Returns the field itself; builders append command lines to it in run order.
   */
  public List<Command> getCommand() {
    return commands;
  }

  public static class Command {
    private final String commandLine;

    public Command(String commandLine) {
      this.commandLine = commandLine;
    }

    public String getCommandLine() {
      return commandLine;
    }
  }
}
