package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class CommandAction extends ActionType {
  protected List<Command> command;
  protected Boolean actsOnClone;

  public List<Command> getCommand() {
    if (command == null) {
      command = new ArrayList<Command>();
    }
    return command;
  }

  public boolean isActsOnClone() {
    return actsOnClone != null && actsOnClone;
  }

  public void setActsOnClone(Boolean actsOnClone) {
    this.actsOnClone = actsOnClone;
  }

  /** A copy for one execution step, so that changing the step's action leaves this one as it is. */
  public CommandAction copy() {
    CommandAction copy = new CommandAction();
    copy.setType(type);
    copy.setActsOn(actsOn);
    copy.setStripe(stripe);
    copy.getCommand().addAll(getCommand());
    copy.setActsOnClone(actsOnClone);
    return copy;
  }
}
