/*
 * A RAC database with a version, its instances and its pluggable databases.
 */
package model.db_crs;

import java.util.ArrayList;
import java.util.List;

public class RACDatabase extends AbstractDatabase {
  private final String version;
  private final List<RACDBInstance> dbInstances = new ArrayList<RACDBInstance>();
  private final List<PDB> pdbs = new ArrayList<PDB>();

  public RACDatabase(String name, String version) {
    super(name);
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Returns the field itself, so callers add instances to it directly.
   */
  public List<RACDBInstance> getDbInstances() {
    return dbInstances;
  }

  public List<PDB> getPDB() {
    return pdbs;
  }
}
