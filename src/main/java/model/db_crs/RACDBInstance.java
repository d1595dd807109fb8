/*
 * One instance of a RAC database, tying its name to the host it runs on and a running flag.
 */
package model.db_crs;

import model.common.AbstractBaseTarget;
import model.common.Host;

public class RACDBInstance extends AbstractBaseTarget {
  /**
   * Compared by identity with a step's host in DBCommandUtils.getOracleSID.
   */
  private final Host host;
  private final String isRunning;

  /** isRunning is "yes", "no", or null when not known. */
  public RACDBInstance(String instanceName, Host host, String isRunning) {
    super(instanceName);
    this.host = host;
    this.isRunning = isRunning;
  }

  public String getInstanceName() {
    return getDisplayName();
  }

  public Host getHost() {
    return host;
  }

  public String getIsRunning() {
    return isRunning;
  }
}
