/*
 * A labelled action run by InteractionRegistry; toString embeds the label, which then shows up in
 * the registry's failure logs.
 */
package interaction;

public abstract class Interaction {

  private String label;

  protected Interaction(String label) {
    this.label = label;
  }

  public abstract void handle(InteractionContext ctx);

  @Override
  public String toString() {
    return "Interaction:" + label;
  }
}
