package oracle.oplan.sdk.graphlib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.common.AbstractBaseTarget;

/**
 * The system's targets, each in a stripe, and the edges from a target to what it runs from or on
 * (a database to its home, a home to each host).
 */
public class ConfigGraph {
  private final Map<AbstractBaseTarget, String> stripes = new LinkedHashMap<AbstractBaseTarget, String>();
  private final Map<AbstractBaseTarget, List<AbstractBaseTarget>> edges =
      new LinkedHashMap<AbstractBaseTarget, List<AbstractBaseTarget>>();

  public void addTarget(AbstractBaseTarget target, String stripe) {
    stripes.put(target, stripe);
  }

  /** Both ends join the graph, in no stripe, unless they are in it already. */
  public void addEdge(AbstractBaseTarget from, AbstractBaseTarget to) {
    stripes.putIfAbsent(from, null);
    stripes.putIfAbsent(to, null);
    edges.putIfAbsent(from, new ArrayList<AbstractBaseTarget>());
    edges.get(from).add(to);
  }

  public List<AbstractBaseTarget> getRelatedTargets(AbstractBaseTarget target) {
    List<AbstractBaseTarget> related = edges.get(target);
    return related == null ? new ArrayList<AbstractBaseTarget>() : related;
  }

  /** The targets of that class in that stripe, in order added; a null stripe means every stripe. */
  public <T> List<T> getTargets(Class<T> type, String stripe) {
    List<T> found = new ArrayList<T>();
    for (Map.Entry<AbstractBaseTarget, String> entry : stripes.entrySet()) {
      if (type.isInstance(entry.getKey()) && (stripe == null || stripe.equals(entry.getValue()))) {
        found.add(type.cast(entry.getKey()));
      }
    }
    return found;
  }
}
