package oracle.oplan.sdk.cmdtranslator;

import model.common.Host;

import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.oplan.sdk.exec.api.ExecutionStep;

public class CommandUtils {
  public static String getApplicabilityTargetType(String name) {
    return name.toLowerCase();
  }

  /**
   * A step with no command lines, on host, or on the context's first host when host is null. The
   * step holds its own copy of the action.
   */
  public static ExecutionStep getBasicExecutionStep(CommandAction action, CommandContext context,
      Host host) {
    ExecutionStep step = new ExecutionStep(action.copy());
    step.setHost(host != null ? host : (Host) context.getFirstTarget(Host.class));
    return step;
  }
}
