package model.db_crs;

import model.common.AbstractBaseTarget;

/** What a single-instance and a RAC database share: their Data Guard role and whether they are remote. */
public abstract class AbstractDatabase extends AbstractBaseTarget {
  private String dataGuardRole = "PRIMARY";
  private boolean remote;

  protected AbstractDatabase(String name) {
    super(name);
  }

  public String getDataGuardRole() {
    return dataGuardRole;
  }

  public void setDataGuardRole(String dataGuardRole) {
    this.dataGuardRole = dataGuardRole;
  }

  public boolean isRemote() {
    return remote;
  }

  public void setRemote(boolean remote) {
    this.remote = remote;
  }
}
