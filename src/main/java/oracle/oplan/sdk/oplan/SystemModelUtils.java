package oracle.oplan.sdk.oplan;

import model.common.AbstractBaseTarget;

import oracle.oplan.sdk.OPlanException;

public class SystemModelUtils {
  private static final String[] modelPackages = {"model.common.", "model.db_crs."};

  /** The model class of that simple name, looked up in model.common then model.db_crs. */
  public static Class<? extends AbstractBaseTarget> getClassForType(String type) {
    for (String modelPackage : modelPackages) {
      try {
        return Class.forName(modelPackage + type).asSubclass(AbstractBaseTarget.class);
      } catch (ClassNotFoundException e) {
        // not in this package; try the next
      }
    }
    throw new OPlanException("Unknown target type " + type);
  }
}
