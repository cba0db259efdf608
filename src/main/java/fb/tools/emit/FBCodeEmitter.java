/*
 * Generates one complete output document from a library element. emit(LibraryElement) stores the
 * spec, then calls a fixed sequence of hooks that subclasses implement, and each hook appends text
 * to the shared line writer p. Which hooks run depends on the spec: data types skip the accessors
 * and lifecycle methods, FB types add their ECC, and service events and services are written only
 * when the spec's diagram is empty. The static helpers reuse one shared emitter per output kind.
 * They reset its writer and hold a lock for the whole emit-and-read, so concurrent callers do not
 * interleave output.
 */
package fb.tools.emit;

import fb.tools.Algorithm;
import fb.tools.DataType;
import fb.tools.ECC;
import fb.tools.Event;
import fb.tools.FBLineWriter;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.NamedList;
import fb.tools.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The abstract base class for classes that emit complete function block
 * implementation code, given an XML specification of an IEC 61499 function block 
 * or device.
 */
public abstract class FBCodeEmitter {
  public LibraryElement spec;
  /**
   * Accumulates all emitted text. emit itself never clears it, so a caller that reuses an emitter
   * resets it first, as the static toString helper does.
   */
  public FBLineWriter p = new FBLineWriter();
  private static final JUnitTestEmitter JUNIT_EMITTER = new JUnitTestEmitter();
  private static final JavaClassEmitter JAVA_EMITTER = new JavaClassEmitter();
  
  protected FBCodeEmitter() { }
  
  protected abstract void emit(Algorithm a);
  
  protected abstract void emit(ECC ecc);
  
  /**
   * The order of the hook calls is the order of sections in the output, so reordering them changes
   * the generated text. spec is assigned before any hook runs so the hooks can read it.
   */
  public void emit(LibraryElement fbOrDeviceSpec) {
    spec = fbOrDeviceSpec;
    emitCopyright();
    emitHeader();
    emitClassdef();
    emitEvents();
    emitVarsAndFBs();
    emitConstructor();
    if (!(spec instanceof DataType)) {
      emitAccessors();
      emitStart();
      emitStop();
      emitKill();
      emitReset();
    }
    if (spec instanceof FBType) {
      emit(((FBType)spec).ecc);
    }
    emitInitialize(); 
    if (spec.getFBD().isEmpty()) {
      emitServiceEvent();
      emitServices();
    }
    emitAlgorithms();
    emitTrailer();
  }
  
  protected void emitVarsAndFBs() {
    emitVars();
    emitFBs();
  }
  
  protected abstract void emitFBs();
  
  protected abstract void emitEvents();
  
  protected abstract void emitAccessors();
  
  /**
   * Only FB types carry algorithms; for any other spec nothing is written here.
   */
  protected void emitAlgorithms() {
    if (spec instanceof FBType) {
      for (Algorithm a : ((FBType)spec).algorithms) {
        emit(a);
      }
    }
  }

  protected abstract void emitClassdef();
  protected abstract void emitConstructor();
  
  protected void emitCopyright() {
    p.print("Copyright (c)");
    p.print(new SimpleDateFormat("yyyy ").format(new Date()));
    try {
      // A spec with no version entries makes get(0) throw, and then no organization text is
      // written.
      p.print(spec.versions.get(0).getAttribute("Organization")
          + ". All rights reserved.");
    } catch (IndexOutOfBoundsException caught) {
      p.print("");
    }
  }

  protected abstract void emitDefaultServiceEvent();
  protected abstract void emitHeader();
  protected abstract void emitInitialize();
  protected abstract void emitResources(NamedList<Resource> resources);
  protected abstract void emitService(Event evt);
  
  protected void emitServiceEvent() {
    if (spec.isAdapterType() || !spec.getEventInputs().isEmpty()) {
      emitDefaultServiceEvent();
    }
  }
  
  protected void emitServices() {
    if (spec.isBasicFB()) {
      return;
    }
    // Adapters get a service for every event output as well as every event input; basic FBs return
    // above with no services.
    for (Event e : spec.getEventInputs()) {
      emitService(e);
    }
    if (spec.isAdapterType()) {
      for (Event e : spec.getEventOutputs()) {
        emitService(e);
      }
    }
  }
  protected abstract void emitStart();
  protected abstract void emitStop();
  protected abstract void emitKill();
  protected abstract void emitReset();
  
  protected abstract void emitTrailer();
  protected abstract void emitVars();
  
  public void setSpec(LibraryElement theSpec) {
    spec = theSpec;
  }
  
  public String toString() {
    return p.toString();
  }
  
  public static FBCodeEmitter getDefaultEmitter() {
    return null;
  }
   
  private static final String toString(FBCodeEmitter emitter, 
                                       LibraryElement spec) {
    String s;
    synchronized (emitter) {
      emitter.p.reset();
      emitter.emit(spec);
      s = emitter.toString();
    }
    return s;
  }
  
  public static final String toJavaString(LibraryElement spec) {
    return toString(JAVA_EMITTER, spec);
  }
  
  public static final String toJUnitString(LibraryElement spec) {
    return toString(JUNIT_EMITTER, spec);
  }

}
