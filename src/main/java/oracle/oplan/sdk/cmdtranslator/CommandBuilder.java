/*
 * Maps an action and a strategy to a Command, or to null when the action is not handled.
 */
package oracle.oplan.sdk.cmdtranslator;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

public interface CommandBuilder {
  Command getCommand(ActionType actionType, Strategy strategy);
}
