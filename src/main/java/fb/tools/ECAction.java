package fb.tools;

/** An action of an ECC state: an algorithm to run and an event output to fire, either may be empty. */
public class ECAction extends Declaration {

  public ECAction() {
    declare("Algorithm", "Output");
  }

  public String getAlgorithm() {
    return getAttribute("Algorithm");
  }

  public String getOutput() {
    return getAttribute("Output");
  }

  @Override
  public String toString() {
    return getAlgorithm() + (getOutput().isEmpty() ? "" : " -> " + getOutput());
  }
}
