/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

import fb.datatype.ANY;

/** A function block instance. Generated types override the accessors for their events and variables. */
public abstract class FBInstance {
  private String name = "";

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public EventServer eiNamed(String name) { return null; }

  public EventOutput eoNamed(String name) { return null; }

  public ANY ivNamed(String name) { return null; }

  public ANY ovNamed(String name) { return null; }

  /** Makes the named input variable share the given variable. */
  public void connectIV(String ivName, ANY newIV) throws FBRManagementException {
    throw FBRManagementException.INVALID_OBJECT;
  }

  /** Makes the named output variable the given one; only blocks of no fixed output type accept it. */
  public void connectOV(String ovName, ANY newOV) throws FBRManagementException {
    throw FBRManagementException.INVALID_OBJECT;
  }

  /** Handles an event arriving at one of the event inputs. */
  public void serviceEvent(EventServer e) { }

  public void initialize() { }

  public void start() { }

  public void stop() { }

  public void kill() { }

  public void reset() { }
}
