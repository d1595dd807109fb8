/*
 * A single-instance database whose instance name getOracleSID returns as its SID.
 */
package model.db_crs;

public class SIDatabase extends AbstractDatabase {
  private final String instanceName;

  public SIDatabase(String name, String instanceName) {
    super(name);
    this.instanceName = instanceName;
  }

  public String getInstanceName() {
    return instanceName;
  }
}
