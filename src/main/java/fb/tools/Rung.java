package fb.tools;

/** A rung of a ladder diagram: a boolean output set from a boolean expression of contacts. */
public class Rung extends Declaration {

  public Rung() {
    declare("Output", "Expression", "Comment");
  }

  public String getOutput() {
    return getAttribute("Output");
  }

  public void setOutput(String output) {
    setAttribute("Output", output);
  }

  public String getExpression() {
    return getAttribute("Expression");
  }

  public void setExpression(String expression) {
    setAttribute("Expression", expression);
  }

  @Override
  public String toString() {
    return getOutput() + " := " + getExpression();
  }
}
