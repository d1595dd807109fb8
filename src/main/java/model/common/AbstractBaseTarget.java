/*
 * Base of all model targets, holding one display name fixed at construction.
 */
package model.common;

public abstract class AbstractBaseTarget {
  private final String displayName;

  protected AbstractBaseTarget(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
