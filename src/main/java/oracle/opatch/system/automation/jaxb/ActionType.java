/*
 * An automation action with a type, the target class it acts on and an optional stripe; the tests
 * show that a set stripe limits the targets to that stripe.
 */
package oracle.opatch.system.automation.jaxb;

public class ActionType {
  protected String type;
  protected String actsOn;
  protected String stripe;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getActsOn() {
    return actsOn;
  }

  public void setActsOn(String actsOn) {
    this.actsOn = actsOn;
  }

  public String getStripe() {
    return stripe;
  }

  public void setStripe(String stripe) {
    this.stripe = stripe;
  }
}
