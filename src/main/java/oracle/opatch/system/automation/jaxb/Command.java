/*
 * Holds one command's parameters in a list that is created on first access.
 */
package oracle.opatch.system.automation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Command {
  protected List<String> parameter;

  public List<String> getParameter() {
    if (parameter == null) {
      parameter = new ArrayList<String>();
    }
    return parameter;
  }
}
