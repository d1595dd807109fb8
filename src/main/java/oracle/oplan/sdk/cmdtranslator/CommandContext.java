/*
 * A primary target plus the targets related to it, queried by class and edited in place when a
 * clone home replaces the original.
 */
package oracle.oplan.sdk.cmdtranslator;

import java.util.ArrayList;
import java.util.List;

import model.common.AbstractBaseTarget;

public class CommandContext {
  private final AbstractBaseTarget primaryTarget;
  private final List<AbstractBaseTarget> targets;

  public CommandContext(AbstractBaseTarget primaryTarget, List<AbstractBaseTarget> targets) {
    this.primaryTarget = primaryTarget;
    this.targets = targets;
  }

  public AbstractBaseTarget getPrimaryTarget() {
    return primaryTarget;
  }

  public AbstractBaseTarget getFirstTarget(Class<?> type) {
    List<?> found = getTargets(type);
    // Null when no target of the class is present; otherwise the earliest one in list order.
    return found.isEmpty() ? null : (AbstractBaseTarget) found.get(0);
  }

  public <T> List<T> getTargets(Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (AbstractBaseTarget target : targets) {
      if (type.isInstance(target)) {
        found.add(type.cast(target));
      }
    }
    return found;
  }

  public void replaceTarget(AbstractBaseTarget old, AbstractBaseTarget replacement) {
    // Writes into the list passed to the constructor, so the caller's list changes too; old must
    // be present, since indexOf gives -1 otherwise and set then throws.
    targets.set(targets.indexOf(old), replacement);
  }
}
