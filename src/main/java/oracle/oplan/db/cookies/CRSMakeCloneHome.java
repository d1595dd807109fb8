package oracle.oplan.db.cookies;

import java.util.HashMap;
import java.util.Map;

import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.db_crs.SIDatabase;

/** The clone homes that the clone-home step made, each by the home it was cloned from. */
public class CRSMakeCloneHome {
  private final Map<OracleHome, OracleHome> clones = new HashMap<OracleHome, OracleHome>();

  public void addCloneHome(OracleHome clone) {
    clones.put(clone.getOriginalOracleHome(), clone);
  }

  /** The clone of oh, or of the home oh itself was cloned from; null when there is none. */
  public OracleHome getCloneHome(OracleHome oh) {
    return clones.get(oh.getOriginalOracleHome() != null ? oh.getOriginalOracleHome() : oh);
  }

  public String getClonePathforRAC(RACDatabase db, OracleHome oh) {
    return getClonePath(oh);
  }

  public String getClonePathforSIDB(SIDatabase db, OracleHome oh) {
    return getClonePath(oh);
  }

  private String getClonePath(OracleHome oh) {
    OracleHome clone = getCloneHome(oh);
    return clone == null ? null : clone.getPath();
  }
}
