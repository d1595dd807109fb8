/*
 * A patch known only by its id, kept in a PatchesBag.
 */
package model.patchmodel;

public class GenericPatch {
  private final String patchId;

  public GenericPatch(String patchId) {
    this.patchId = patchId;
  }
}
