package fb.tools.emit;

import fb.tools.AdapterType;
import fb.tools.DataType;
import fb.tools.DeviceType;
import fb.tools.ECC;
import fb.tools.Event;
import fb.tools.FBType;
import fb.tools.Instantiation;
import fb.tools.NamedList;
import fb.tools.ResourceType;
import fb.tools.VarDeclaration;

import java.util.Enumeration;
import java.util.List;

/** Produces a JUnit test class from a Device, Resource, Function Block, Adapter or Data Type specification.
 */
public class JUnitTestEmitter extends JavaClassEmitter {
	/** Emits the testConnectOVNoException() method for the output variables.
	 */
	private void emitTestConnectOVNoException(){
		// The method name starts with "testConnectOV", so emitTestConnect uses the InvalidOp
		// variant of the call for every output that is not ANY.
		emitTestConnect("testConnectOVNoException", spec.getVarOutputs());
	}
	
	/**
	 * Writes testEvents() and then one test_<event> helper per event, placed after the closing
	 * brace so they are sibling methods in the generated class. Nothing at all is written unless
	 * spec is an AdapterType.
	 */
	private void emitTestEvents() {
		if(!(spec instanceof AdapterType)){
			//Only generate event tests for Adapter types.
			return; //EXIT POINT
		}
		p.println("public void testEvents() throws Exception {");
		// For adapters each event gets its own expected-sequence array: inputs expect the peer's
		// server and outputs the fixture's, e.g. input REQ gives "final EventServer[] reqSequence
		// = {peer.REQ};".
		if(spec.isAdapterType()){
			for(Event event: spec.getEventInputs()){
				p.print("    final EventServer[] ").print(event.getName().toLowerCase()).print("Sequence = {peer.").print(event.getName()).println("};");
			}
			for(Event event: spec.getEventOutputs()){
				p.print("    final EventServer[] ").print(event.getName().toLowerCase()).print("Sequence = {fixture.").print(event.getName()).println("};");
			}
		}else{
			p.println("    //TODO Edit expected sequence of events");
			// One shared sequence lists every fixture output, comma-separated, e.g. outputs CNF
			// and IND give {fixture.CNF, fixture.IND}.
			p.print("    final EventServer[] sequence = {");
			List<Event> events = spec.getEventOutputs();
			int n = events.size();
			for(int i = 0; i < n; i++){
				if(i > 0){
					p.print(", ");
				}
				p.print("fixture.");
				p.print(events.get(i).getName());
			}
			p.println("};");
		}
		p.println("    //TODO Set parameters for test(s)");
		// Adapters invoke a helper for each input and each output, since every event has its own
		// test_ method and its own sequence array.
		for(Event event: spec.getEventInputs()){
			 emitTestEventInvocation(event);
		}
		if(spec.isAdapterType()){
			//Adapters also test their event outputs.
			for(Event event: spec.getEventOutputs()){
				 emitTestEventInvocation(event);
			}
		}
		p.println("}"); //End testEvents() method
		// The helper definitions must match the invocations above one for one, so the same
		// inputs-then-adapter-outputs selection is repeated here.
		for(Event event : spec.getEventInputs()){
			 emitTestEvent(event);
		}
		if(spec.isAdapterType()){
			for(Event event : spec.getEventOutputs()){
				 emitTestEvent(event);
			}
		}
	}

	private void emitTestOVNamedNoException(){
		// Each output variable yields one call to a two-argument overload, passing its quoted name
		// and the fixture field of that name.
		p.println("public void testOVNamedNoException() throws Exception {");
		for(VarDeclaration ov: spec.getVarOutputs()){
			p.print("    testOVNamedNoException(\"");
			String ovName = ov.getName();
			p.print(ovName);
			p.print("\",fixture.");
			p.print(ovName);
			p.println(");");
		}
		p.println("}");
	}
	
	private void emitTestOVNamed(){
		p.println("public void testOVNamed() throws Exception {");
		for(VarDeclaration var: spec.getVarOutputs()){
			String vname = var.getName();
			// The generated assertion compares with ==, so it passes only if ovNamed returns the
			// very field object, not an equal one.
			p.print("    assertTrue(fixture.");
			p.print(vname);
			p.print(" == fixture.ovNamed(\"");
			p.print(vname);
			p.println("\"));");
		}
		p.println("}");
	}

	private void emitTestIVNamed(){
		p.println("public void testIVNamed() throws Exception {");
		for(VarDeclaration var: spec.getVarInputs()){
			String vname = var.getName();
			// Same identity check as testOVNamed, applied to input variables through ivNamed.
			p.print("    assertTrue(fixture.");
			p.print(vname);
			p.print(" == fixture.ivNamed(\"");
			p.print(vname);
			p.println("\"));");
		}
		p.println("}");
	}

	private void emitTestGetType(){
		// Data types get no getType test; for the others the expected value is the spec name as a
		// quoted literal.
		if(spec instanceof DataType){
			return; //EXIT POINT
		}
		p.println("public void testGetType() throws Exception {");
		p.print("    assertEquals(\"");
		p.print(spec.getName());
		p.println("\",fixture.getType());");
		p.println("}");
	}

	private void emitTestEONamed(){
		p.println("public void testEONamed() throws Exception {");
		for(Event event : spec.getEventOutputs()){
			String ename = event.getName();
			// Identity check for each event output through eoNamed.
			p.print("    assertTrue(fixture.");
			p.print(ename);
			p.print(" == fixture.eoNamed(\"");
			p.print(ename);
			p.println("\"));");
		}
		p.println("}");
	}

	private void emitTestEINamed(){
		p.println("public void testEINamed() throws Exception {");
		for(Event event: spec.getEventInputs()){
			String ename = event.getName();
			// Identity check for each event input through eiNamed.
			p.print("    assertTrue(fixture.");
			p.print(ename);
			p.print(" == fixture.eiNamed(\"");
			p.print(ename);
			p.println("\"));");
		}
		p.println("}");
	}

	/** Emits the testConnectIVNoException() method for the input variables.
	 */
	private void emitTestConnectIVNoException(){
		emitTestConnect("testConnectIVNoException", spec.getVarInputs());
	}

	private void emitTestConnectParameter(){
		p.println("public void testConnectParameter() throws Exception {");
		// The array is reused for every variable; getParameterValues overwrites all three slots
		// first, so no value carries over from one variable to the next.
		String[] values = {"initialValue", "goodValue", "badValue"};
		for(VarDeclaration iv : spec.getVarInputs()){
			String ivName = iv.getName();
			p.print("    testConnectParameter(\"");
			p.print(ivName);
			p.print("\",\"");
			getParameterValues(iv, values);
			p.print(values[0]);
			p.print("\",\"");
			p.print(values[1]).print("\",");
			// A null bad value is written as the Java literal null rather than a quoted string,
			// e.g. a WSTRING input S gives
			// testConnectParameter("S","initialValue","goodValue",null);.
			if(values[2] == null){
				p.println("null);");
			}else{
				p.print('"').print(values[2]).println("\");");
			}
		}
		p.println("}");
	}
	
	/** Emits the testConnectIV() method for the input variables.
	 */
	private void emitTestConnectIV(){
		emitTestConnect("testConnectIV", spec.getVarInputs());
	}

	@Override
	protected void emitVars(){
		emitFixture();
	}

	@Override
	protected void emitClassdef(){
		// The class name is the spec name plus "Test", and the superclass is a prefix plus
		// "TestCase", e.g. a ResourceType named R gives "public class RTest extends
		// ResourceTestCase {".
		p.print("public class ").print(spec.getName()).print("Test extends ");
		if(spec instanceof DeviceType){
			p.print("Device");
		}else if(spec instanceof ResourceType){
			p.print("Resource");
		}else if(spec instanceof DataType){
			DataType dt = (DataType) spec;
			if(dt.isEnumeratedType()){
				p.print("EnumeratedData");
			}else if(dt.isStructuredType()){
				p.print("StructuredData");
			}else if(dt.isSubrangeType() || dt.isDDType()){
				//Class name is 'BaseTypeTest'
				p.print(dt.getSubtype().getBaseType()).println("Test {");
				return; //EXIT POINT
			}else{
				p.print("DataType");
			}
		}else if(spec instanceof FBType) {
			// It's a Function Block type
			p.print("FBInstance");
		}else if(spec instanceof AdapterType){
			p.print("Adapter");
		}
		// If spec matches none of the branches, no prefix is printed and the class extends plain
		// TestCase.
		p.println("TestCase {");
	}
	
	@Override
	protected void emitClassDescription(){
		p.print("/** JUnit tests for an instance of the ").print(spec.getName());
		// Only data types are described as "data"; devices, resources and adapters all read as
		// "function block" type.
		if(spec instanceof DataType){
			p.print(" data");
		}else{
			p.print(" function block");
		}
		p.println(" type.");
		
	}
	@Override
	protected void emitConstructor(){
		p.print("public ").print(spec.getName()).println("Test(){");
		p.println("super();");
		p.println("}");
		p.println();
		// These four sections are written right after the constructor, in this order.
		emitGetFixture();
		emitMain();
		emitSetUp();
		emitTearDown();
	}

	private void emitGetFixture(){
		if(spec instanceof DataType){
			return; //EXIT POINT
			}
		// Data types have already returned, so the override written here declares AbstractAdapter
		// as its return type; adapters also get a getPeer() override returning peer.
		p.println("@Override");
		p.print("protected ");
		if(spec instanceof DataType){
			p.print("ANY");
		}else{
			p.print("AbstractAdapter");
			}
		p.println(" getFixture(){");
		p.println("    return fixture;").println("}").println();
		if(spec.isAdapterType()){
			p.println("@Override").println("\tprotected Adapter getPeer() {").println("   return peer;}");
		}
		p.println();
	}
	
	private void getParameterValues(VarDeclaration var, String[] values){
		// Sets the three slots (initial, good, bad) from the variable's type name; unknown types
		// keep these placeholder words. The first match wins, so order matters.
		values[0] = "initialValue";
		values[1] = "goodValue";
		values[2] = "badValue";
		String varType = var.getType();
		if((varType == null) || (varType.length() == 0)){
			return; //EXIT POINT
		}else if(varType.equals("BOOL")){
			values[0] = "true";
			values[1] = "false";
		}else if(varType.endsWith("INT")){
			values[0] = "0"; values[1] = "1";
			if(varType.charAt(0) == 'U'){
				values[2] = "-1";
			}
		}else if(varType.endsWith("REAL")){
			values[0] = "0.0"; values[1] = "1.0";
		}else if(varType.equals("BYTE")){
			values[0] = "0"; values[1] = "16#FF"; values[2] = "16#FOO";
		}else if(varType.equals("WORD")){
			values[0] = "0"; values[1] = "16#FFFF"; values[2] = "16#FOO";
		}else if(varType.equals("DWORD")){
			values[0] = "0"; values[1] = "16#7FFFFFFF"; values[2] = "16#FOO";
		}else if(varType.equals("LWORD")){
			values[0] = "0"; values[1] = "16#7FFFFFFFFFFFFFFF"; values[2] = "16#FOO";
		}else if(varType.equals("TIME")){
			values[0] = "t#0s"; values[1] = "t#1d1h1m1s0.001ms"; values[2] = "t#1.5s5.1ms";
		}else if(varType.equals("DATE_AND_TIME")){
			values[0] = "DT#1969-12-31-23:59:54.500"; values[1] = "DT#1970-01-01-00:00:06.000"; values[2] = "2001-02-03-04:05:06";
		}else if(varType.equals("MATRIX")){
			values[0] = "[]"; values[1] = "[]"; values[2] = "[1.0]";
		}else if(varType.equals("COLOR")){
			values[0] = "COLOR#black"; values[1] = "green"; values[2] = "COLOR#foo";
		}else if(varType.equals("WSTRING")){
			// For WSTRING only the bad value changes; the initial and good slots keep their
			// placeholder words.
			values[2] = null; // This will produce a test with no bad value.
		}
		// Determine if the variable is an array
		int arraySize = 0;
		try{
			// Integer.parseInt throws NumberFormatException for null or non-numeric text, so such
			// a variable is treated as a scalar and keeps its values unchanged.
			arraySize = Integer.parseInt(var.getArraySize());
		}catch(NumberFormatException e){
			return;
		}
		
		// A zero or negative size is also treated as a scalar.
		if(arraySize <= 0){
			return;
		}
		//Put values[0-2] inside square brackets, separated by commas
		StringBuffer buff = new StringBuffer(512);
		for(int i = 0; i < values.length; i++){
			if(values[i] == null){
				continue; // no bad value, as for a single WSTRING
			}
			// The buffer is cleared for each slot so elements of the previous value do not carry
			// into the next.
			buff.setLength(0);
			buff.append('[');
			// Each value is repeated arraySize times, e.g. BOOL with size 3 turns "true" into
			// "[true,true,true]".
			for(int j = 0; j < arraySize; j++){
				buff.append(values[i]).append(',');
			}
			// arraySize is at least 1 here, so there is always a trailing comma to drop.
			buff.setLength(buff.length()-1); //Trim out last comma
			buff.append(']');
			values[i] = buff.toString();
		}
	}

	/**
	 * Writes a call whose arguments must line up with the parameter list emitTestEvent writes: the
	 * sequence, then one empty string per WITH, then for non-adapters one per output variable.
	 */
	private void emitTestEventInvocation(Event ei){
		p.print("    test_");
		String name = ei.getName();
		p.print(name);
		if(spec.isAdapterType()){
			p.print('(').print(name.toLowerCase()).print("Sequence");
		}else{
			p.print("(sequence");
		}
		int n = ei.countWiths();
		if(!spec.isAdapterType()){
			// E.g. a non-adapter event with 2 WITHs and 3 output variables gets the sequence
			// followed by five "" arguments.
			n += spec.getVarOutputs().size();
		}
		for(int i = 0; i < n; i++){
			p.print(", \"\"");
		}
		p.println(");");
		
	}
	
	/** Generates the method that services the given event and verifies the logged event sequence and the data values.
	 * @param ei is either an event input or an event output
	 * */
	private void emitTestEvent(Event ei){
		// Direction depends on membership: an input is fired on the fixture and its WITH values
		// checked on the peer, an output is fired on the peer and checked on the fixture.
		boolean isEventInput = spec.getEventInputs().contains(ei);
		p.print("protected void test_");
		p.print(ei.getName());
		p.print("(EventServer[] sequence");
		// WITH names come from a comma-separated string; an empty string splits into one empty
		// element, which is counted as zero parameters. E.g. "A,B" gives parameters a and b.
		String[] withs = ei.getWiths().split(",");
		int nWiths = withs.length;
		if((nWiths == 1) && withs[0].isEmpty()){
			nWiths = 0;
		}
		for(int i = 0; i < nWiths; i++){
			p.print(", String ").print(withs[i].toLowerCase());
		}
		if(!spec.isAdapterType()){
			//Generate a parameter for each VarDeclaration
			for(VarDeclaration var : spec.getVarOutputs()){
				p.print(", String ").print(var.getName().toLowerCase());
			}
		}
		p.println(") throws Exception{");
		// The generated method resets logger before servicing the event and then compares the log
		// with sequence.
		p.println("    logger.reset();");
		final String fixtureOrPeer = isEventInput ? "fixture" : "peer";
		for(int i = 0; i < nWiths; i++){
			// Each WITH variable on the sending side is initialized from its lowercase parameter
			// before the event is serviced.
			p.print("    ").print(fixtureOrPeer).print('.').print(withs[i]).print(".initialize(").print(withs[i].toLowerCase()).println(");");
		}
		p.print("    ").print(fixtureOrPeer).print('.');
		p.print(ei.getName()).println(".serviceEvent(null);");
		p.println("    checkLog(sequence);");
		// Adapters check that the WITH values arrived on the other side; other types check every
		// output variable against its parameter.
		if(spec.isAdapterType()){
			final String peerOrFixture = isEventInput ? "peer" : "fixture";
			for(int i = 0; i < nWiths; i++){
				p.print("    assertEquals(").print(withs[i].toLowerCase()).print(", ");
				p.print(peerOrFixture).print('.').print(withs[i]);
				p.println(".toString());");
			}
		}else{
			//Generate a test assertion for each VarDeclaration
			for(VarDeclaration var : spec.getVarOutputs()){
				String varName = var.getName();
				p.print("    assertEquals(").print(varName.toLowerCase()).print(",fixture.").print(varName).println(".toString());");
			}			
		}
		p.println("}");
	}
	
	private void emitTestConnectOV(){
		emitTestConnect("testConnectOV", spec.getVarOutputs());
	}

	protected void emitMain() {
		p.println("public static void main(String[] args) {");
		// Runs the generated class through the JUnit 3 text runner.
		p.print("    junit.textui.TestRunner.run(").print(spec.getName()).println("Test.class);}");
	}
	
	protected void emitSetUp(){
		if(spec instanceof DataType){
			return; //EXIT POINT - no setUp() method for DataTypes
		}
		// For adapters the fixture is built with true and the peer with false, then connected;
		// super.setUp() comes last, after the fixture exists.
		p.println("protected void setUp() throws Exception {");
		p.print("    fixture = new ").print(spec.getName()).print('(');
		if(spec.isAdapterType()){
			p.print("true");
		}
		p.println(");");
		if(spec.isAdapterType()){
			p.print("    peer = new ").print(spec.getName()).println("(false);").
			println("    fixture.connectTo(peer);");
		}
		// The fixture's output events and, for adapters, the peer's input events are wired to
		// logger, so events in both directions are logged.
		for(Event eo : spec.getEventOutputs()){
			p.print("    fixture.").print(eo.getName()).println(".connectTo(logger);");  
		}
		if(spec.isAdapterType()){
			for(Event ei : spec.getEventInputs()){
				 p.print("    peer.").print(ei.getName()).println(".connectTo(logger);");  
			}
		}
		p.println("    super.setUp();");
		p.println("}");
	}

	protected void emitTearDown(){
		if(spec instanceof DataType){
			return; //EXIT POINT - no tearDown() method for DataTypes
		}
		p.println("protected void tearDown() throws Exception {");
		// Only function block and resource fixtures are stopped; the logger connections made in
		// setUp are then removed.
		if(spec instanceof FBType || spec instanceof ResourceType){
			p.println("    fixture.stop();");
		}
		for(Event eo : spec.getEventOutputs()){
			p.print("    fixture.").print(eo.getName()).println(".deleteConnection(logger);");  
		}
		if(spec.isAdapterType()){
			for(Event ei : spec.getEventInputs()){
				 p.print("    peer.").print(ei.getName()).println(".deleteConnection(logger);");  
			}
		}
		p.println("}");
	}
	
	@Override
	protected void emit(ECC ecc){
		p.print("");
	}
	
	@Override
	protected void emitServiceEvent() {
		p.print("");
	}
	
	@Override
	protected void emitServices(){
		// The services section of the test class is filled with the event tests.
		emitTestEvents();
	}
	
	@Override
	protected void emitAccessors(){
		// Each group is written only when its list is non-empty, so the class gets no accessor
		// test with an empty body.
		if(!spec.getVarInputs().isEmpty()){
			emitTestIVNamed();
			emitTestConnectIV();
			emitTestConnectIVNoException();
			emitTestConnectParameter();
		}
		if(!spec.getVarOutputs().isEmpty()){
			emitTestOVNamed();
			emitTestOVNamedNoException();
			emitTestConnectOV();
			emitTestConnectOVNoException();
		}
		if(!spec.getEventInputs().isEmpty()){
			emitTestEINamed();
		}
		if(!spec.getEventOutputs().isEmpty()){
			emitTestEONamed();
		}
	}

	@Override
	protected void emitAlgorithms(){
		// Enumerated data types get no algorithm tests; other data types get overrides that run
		// the inherited test, re-initialize the fixture with a non-default value and run it again.
		if(! (spec instanceof DataType)){
			//Non-data types have a getType() method to test 
			emitTestGetType();
		}else if(!((DataType)spec).isEnumeratedType()){
			emitTestConstructors();
			emitTestInitialize();
			emitTestHashCode();
			emitTestToString();
			emitTestEquals();
			emitTestCopy();
			emitTestCopyFrom();
			emitTestEncodeDecode();
		}
	}

	private void emitTestEncodeDecode(){
		p.println(" @Override");
		p.println("\tpublic void testEncodeDecode() throws Exception {");
		p.println("    super.testEncodeDecode();");
		p.println("    //Test a non-default value");
		emitInitializerLine();
		p.println("    super.testEncodeDecode();");
		p.println(" }");
		
	}
	
	private void emitTestCopyFrom(){
		p.println(" @Override");
		p.println("\tpublic void testCopyFrom() throws Exception {");
		p.println("    super.testCopyFrom();");
		p.println("    //Test a non-default value");
		emitInitializerLine();
		p.println("    super.testCopyFrom();");
		p.println(" }");
	}

	private void emitTestCopy(){
		p.println(" @Override");
		p.println("\tpublic void testCopy() throws Exception {");
		p.println("    copyTest(fixture);");
		p.println("    //Test a non-default value");
		emitInitializerLine();
		p.println("    copyTest(fixture);");
		p.println(" }");
	}

	private void emitTestEquals(){
		p.println(" @Override");
		p.println("\tpublic void testEquals() throws Exception {");
		p.println("    super.testEquals();");
		p.println("    assertFalse(fixture.equals(new REAL_VS()));");
		p.println("    //Test a non-default value");
		emitInitializerLine();
		p.println("    super.testEquals();");
		p.println("    //Test against a differing element value");
		p.print("    assertFalse(fixture.equals(new ");
		p.print(spec.getName()).print('(');
		// The second argument to the constructor is another initializer literal from
		// emitInitializerString.
		emitInitializerString();
		p.println(")));");
		p.println(" }");
	}
	
	private void emitTestToString(){
		p.println(" /** Just tests initial value - others checked in testInitialize() */");
		p.println(" @Override");
		p.println("\tpublic void testToString(){");
		p.println("    //TODO Supply test values");
		p.print("    assertEquals(");
		emitInitializerString();
		p.println(",fixture.toString());");
		p.println(" }");
	}
	
	/** @require spec instanceof DataType */
	private void emitTestConstructors(){
		p.println(" @Override");
		p.println("\tpublic void testConstructors() throws Exception {");
		// Only structured types call the inherited testConstructors first.
		if(((DataType) spec).isStructuredType()){
			p.println("    super.testConstructors();");
		}
		p.println("    //TODO Supply test values");
		p.println("    //Test the default constructor");
		p.print("    String initialValue = ");
		emitInitializerString();
		p.println(";");
		p.println("    assertEquals(initialValue, fixture.toString());");
		p.println("    //Test the String-valued constructor");
		p.print("    String goodValue = ");
		emitInitializerString();
		p.println(";");
		p.println("    stringConstructorTest(goodValue,goodValue);");
		p.print("    String badValue = ");
		emitInitializerString();
		p.println(";");
		p.println("    stringConstructorTest(badValue,initialValue);");
		p.println(" }");
	}
	
	@Override
	protected void emitInitialize() {
		// Event tests are written here too, but only when the spec's FBD is not empty.
		if(!spec.getFBD().isEmpty()){
			emitTestEvents();
		}
	}

	protected void emit(Enumeration<?> e){
		p.print("");
	}
	
	/**
	 * Writes one call per variable, named after the generated method itself. For any name starting
	 * with "testConnectOV", outputs that are not ANY get "InvalidOp" appended, e.g. output Q in
	 * testConnectOVNoException gives testConnectOVNoExceptionInvalidOp("Q", fixture.Q);.
	 */
	private void emitTestConnect(String methodName, NamedList<VarDeclaration> vars){
		p.print("public void ").print(methodName);
		p.println("() throws Exception {");
		boolean isTestConnectOV = methodName.startsWith("testConnectOV");
		for(VarDeclaration var: vars){
			String varName = var.getName();
			p.print("    ");
			p.print(methodName);
			if(isTestConnectOV && !var.isANY()){
				//Insert "InvalidOp" into the method name before the parameters, e.g., testConnectOVInvalidOp()
				p.print("InvalidOp");
			}
			p.print("(\"");
			p.print(varName).print("\", fixture.");
			p.print(varName).println(");");
		}
		p.println("}");
	}
	
	@Override
	protected void emitFBs(){
		p.print("");
	}
	
	@Override
	protected void emitEvents(){
		p.print("");
	}

	/** Generate a definition of the fixture variable, and of the peer variable for adapters. */
	private void emitFixture(){
		if(spec instanceof DataType){
			return; //EXIT POINT - not used for DataTypes
		}
		final String type = spec.getName();
		// The fixture is typed by the spec name; adapters also get a peer of the same type.
		p.print("protected ").print(type).println(" fixture;").println();
		if(spec.isAdapterType()){
			p.print("protected ").print(type).println(" peer;").println();
		}
	}
	
	private void emitTestInitialize() {
		p.println(" @Override");
		p.println("\tpublic void testInitialize() throws Exception{");
		p.println("    //TODO Supply test values");
		p.println("    String goodValue, badValue, message;");
		p.println("    //Test for a good initial value");
		p.print("    goodValue = ");
		emitInitializerString();
		p.println(";");
		p.println("    initializeTest(goodValue, goodValue);");
		p.println("    //Test for a bad initial value");
		p.print("    badValue = ");
		emitInitializerString();
		p.println(";");
		// The expected message prefixes the bad value with "INVALID_OBJECT: ".
		p.println("    message = \"INVALID_OBJECT: \" + badValue;");
		p.println("    initializeExceptionTest(badValue, goodValue, message);");
		p.println(" }");
	}

	/**
	 * @require spec instanceof DataType
	 */
	private void emitTestHashCode() {
		p.println(" @Override");
		p.println("\tpublic void testHashCode() throws Exception{");
		p.println("\t   super.testHashCode();");
		p.println("    //TODO Supply non-default test values");
		emitInitializerLine();
		p.println("\t   super.testHashCode();");
		p.println(" }");
	}

	/**
	 * @require spec instanceof DataType
	 */
	private void emitInitializerString(){
		// Non-structured types produce a pair of quotes with nothing between them. Structured
		// types list every input variable as NAME:=nameValue, e.g. X and Y give
		// "(X:=xValue,Y:=yValue)".
		p.print('"');
		//For structured data types, the initializer must have all data members listed
		if(((DataType) spec).isStructuredType()){
			p.print('(');
			VarDeclaration lastVar = spec.getVarInputs().lastElement();
			for(VarDeclaration var : spec.getVarInputs()){
				String varName = var.getName();
				p.print(varName).print(":=");
				p.print(varName.toLowerCase()).print("Value");
				// Comparison with the last element by identity picks ")" to close the list and ","
				// between entries.
				p.print(var == lastVar ? ')' : ',');
			}
		}
		p.print('"');
	}

	/**
	 * @require spec instanceof DataType
	 */
	private void emitInitializerLine(){
		p.print("    fixture.initialize(");
		emitInitializerString();
		p.println(");");
	}

	/** This overrides the superclass method.
	 * @param methodName one of: start stop kill reset; anything else emits nothing
	 */
	@Override
	protected void emitStartStopKillReset(String methodName){
		// Resources, and specs with no instantiated FBs, get no test here; an empty or unknown
		// method name also writes nothing.
		if(spec instanceof ResourceType){
			return;
		}
		if(spec.getFBD().fbs.isEmpty()){
			return; //No FBs were instantiated
		}
		if(methodName.isEmpty()){
			return;
		}
		final String state;
		// Each method maps to the state every contained FB instance must reach: start to RUNNING,
		// stop to STOPPED, kill to KILLED, reset to IDLE.
		if(methodName.equals("start")){
			state = "RUNNING";
		}else if(methodName.equals("stop")){
			state = "STOPPED";
		}else if(methodName.equals("kill")){
			state = "KILLED";
		}else if(methodName.equals("reset")){
			state = "IDLE";
		}else{
			return;
		}
		// Capitalizes the first letter after "test", e.g. "kill" becomes testKill.
		final String testMethod = new StringBuilder("test").append(Character.toUpperCase(methodName.charAt(0))).append(methodName.substring(1)).toString();
		p.print("/** Tests the ").print(methodName).println("() method. */");
		p.print("public void ").print(testMethod).println("( ) throws Exception {");
		// The generated test runs the inherited test of the same name, then asserts the state of
		// each FB instance in the FBD.
		p.print("    super.").print(testMethod).println("();");
		for(Instantiation instance : spec.getFBD().fbs){
			p.print("  assertEquals(FB_STATE.").print(state).print(" , fixture.").print(instance.getName()).println(".getState());");
		}
		p.println("}");	
	}
	
}
