/*
 * Patches grouped by target type name, such as rac.
 */
package oracle.oplan.sdk.oplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.patchmodel.GenericPatch;

public class PatchesBag {
  private final Map<String, List<GenericPatch>> patches = new HashMap<String, List<GenericPatch>>();

  public void addPatch(String targetType, GenericPatch patch) {
    // Creates the list when the first patch of a type arrives; duplicate patches are kept.
    if (!patches.containsKey(targetType)) {
      patches.put(targetType, new ArrayList<GenericPatch>());
    }
    patches.get(targetType).add(patch);
  }

  public List<GenericPatch> getPatchesForTargetType(String targetType) {
    List<GenericPatch> found = patches.get(targetType);
    // An unknown type gives a fresh empty list, so adding to that list stores nothing in the bag.
    return found == null ? new ArrayList<GenericPatch>() : found;
  }
}
