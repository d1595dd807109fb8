/*
 * A host target whose host name is its display name.
 */
package model.common;

public class Host extends AbstractBaseTarget {
  public Host(String hostName) {
    super(hostName);
  }

  public String getHostName() {
    return getDisplayName();
  }
}
