/*
 * Builds and runs an interactive test harness for a function block type inside the editor. launch
 * calls create, which picks a free device name and makes a FRAME_DEVICE window with an IO panel
 * resource. test then fills that panel with an instance of the type, plus input and output widgets
 * for each event and data variable, wired to that instance. Each step is a management request
 * built by sendCommand, numbered by the shared transid counter, logged, and routed by
 * transmitCommand to this manager or to a named resource. The first error reason aborts the chain
 * as an XMLException, and closing the last frame of a type clears its running flag.
 */
package fb.tools.swing.editor;

import fb.rt.FBInstance;
import fb.rt.FBManager;
import fb.rt.FBRManagementException;
import fb.rt.Resource;
import fb.rt.hmi.FRAME_DEVICE;
import fb.rt.net.LocalGroupsManager;
import fb.tools.DataType;
import fb.tools.Declaration;
import fb.tools.Event;
import fb.tools.FBJPreferences;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.VarDeclaration;
import fb.xml.XMLException;
import fb.xml.mgt.FBMConnection;
import fb.xml.mgt.FBMElement;
import fb.xml.mgt.FBMFB;
import fb.xml.mgt.FBMParameter;
import fb.xml.mgt.FBMRequest;
import fb.xml.mgt.FBMResponse;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class TestManager extends FBManager {
    /**
     * Appended after each logged response so that consecutive request/response entries are
     * separated in the log.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    protected final FBEditor editor;

    /**
     * Incremented before each request, so the first request carries ID "1".
     */
    protected int transid = 0;                           // transaction ID
    /**
     * One response object reused for every routing failure in transmitCommand; its ID and reason
     * are overwritten on each failure, so a caller must read it before the next command is sent.
     */
    protected final FBMResponse errorResponse = new FBMResponse();
    /**
     * Handed to every FRAME_DEVICE that create makes, so all test frames of this manager share one
     * instance.
     */
    final LocalGroupsManager localGroupsManager = new LocalGroupsManager();

    public TestManager(FBEditor editor) {
        super(null);
        this.editor = editor;
    }

    /**
     * Connects srcFBName.srcEvt to dstFBName.dstEvt within the resource addressed by element; any
     * reported error is attached to src.
     */
    protected void connectEvent(String element, String srcFBName, String srcEvt, String dstFBName, String dstEvt, Declaration src) throws XMLException {
        sendCommand(element, "CREATE", new FBMConnection(srcFBName + "." + srcEvt, dstFBName + "." + dstEvt), src);
    }

    /**
     * Sets input dstVarName of dstFBName to the literal text pval, e.g. "[1,1]" for GRID.
     */
    protected void write(String element, String pval, String dstFBName, String dstVarName, Declaration src) throws XMLException {
        sendCommand(element, "WRITE", new FBMParameter(dstFBName + "." + dstVarName, pval), src);
    }

    protected void connectVar(String element, String srcFBName, String srcVarName, String dstFBName,
            String dstVarName, Declaration src) throws XMLException {
        sendCommand(element, "CREATE", new FBMConnection(srcFBName + "." + srcVarName, dstFBName + "." + dstVarName), src);
    }

    /**
     * Builds the test frame for fbt, placed relative to r, then populates it through test; a
     * failing request stops the sequence and leaves whatever was already created in fbs.
     */
    public void create(FBType fbt, Rectangle r) throws XMLException {
        String fbTypeName = fbt.getName();
        // The plain type name is never used, because the loop always overwrites it with "Name(i)"
        // and stops at the first i for which fbNamed throws. With Name(1) closed and Name(2) open,
        // the next frame reuses Name(1).
        String deviceName = fbTypeName;
        // verify that the FBDevice doesn't already exist
        for (int i = 1;; i++) {
            deviceName = fbTypeName + '(' + i + ')';
            try {
                fbNamed(deviceName);
            } catch (FBRManagementException e) {
                break; // Resource doesn't exist
            }
        }
        // create the FBDevice
        createFB("", deviceName, "FRAME_DEVICE", fbt);
        // Takes the last entry of fbs to be the device just created; the cast fails if that entry
        // is not a FRAME_DEVICE.
        final FRAME_DEVICE frameDevice = (FRAME_DEVICE) fbs.get(fbs.size() - 1);
        frameDevice.setLocalGroupsManager(localGroupsManager);
        final JFrame frame = (JFrame) frameDevice.getContainer();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The device is removed first so the scan below sees only other frames; the prefix
                // "Name(" matches every frame that create names for this type.
                fbs.remove(frameDevice);
                boolean anotherTestFrameExists = false;
                final String deviceNamePrefix = fbt.getName()+'(';
                for (FBInstance fbInstance : (List<FBInstance>) (List) fbs) {
                    if (fbInstance.getName().startsWith(deviceNamePrefix)) {
                        anotherTestFrameExists = true;
                        break;
                    }
                }
                // The type is marked stopped only when its last frame closes, and the canvas is
                // redrawn only when the editor is showing this type.
                if (!anotherTestFrameExists) {
                    fbt.setRunning(false);
                    if (editor.getSpec() == fbt) {
                        editor.getCanvas().refresh(fbt);
                    }
                }
            }
        });
        write("", "[1,1]", deviceName, "GRID", fbt); // initializes to one column, one row
        // Offsets the frame from the editor rectangle: r = (100, 200, 300, 150) gives
        // "[140,155,300,202]", that is x+40, y-45, the same width and height+52.
        final String box = "[" + String.valueOf(r.x + 40) + "," +
                String.valueOf(r.y - 45) + "," +
                String.valueOf(r.width) + "," +
                String.valueOf(r.height + 52) + "]";
        write("", box, deviceName, "BOUNDS", fbt); // initializes to correct size
        // create PANEL_RESOURCE
        createFB(deviceName, "IO", "PANEL_RESOURCE", fbt);
        // test addresses "deviceName.IO" and writes COLS through the device, so both the device
        // and its IO resource must already exist.
        test(fbt, deviceName);
    }

    protected void createFB(String element, String fbName, String fbType, Declaration src) throws XMLException {
        sendCommand(element, "CREATE", new FBMFB(fbName, fbType), src);
    }

    /**
     * Lays out one row per variable index, up to the larger of the input and output counts, with
     * the input widget or a filler label on the left and the output widget or a filler on the
     * right. Fillers are named "_$0", "_$1" and so on, using one counter for both columns, which
     * keeps them distinct from the "$_" fillers made by test.
     */
    protected void createTestVars(FBType fbt, String panel, String tname) throws XMLException {
        int nvi = fbt.getVarInputs().size();
        int nvo = fbt.getVarOutputs().size();
        int nv = Math.max(nvi, nvo);

        int n = -1;
        for (int i = 0; i < nv; i++) {
            String aName;

            if (i >= nvi) {
                n++;
                aName = "_$" + String.valueOf(n);
                createFB(panel, aName, "FB_LABEL", fbt);
            }
            else {
                final VarDeclaration var = fbt.getVarInputs().elementAt(i);
                final String vName = var.getName();
                aName = "$_" + vName;
                final String aType = var.getType();
                LibraryElement typeDeclaration;
                // A type that LibraryElement cannot resolve counts as non-enumerated, so it ends
                // up as IN_ANY unless it is an array, BOOL or COLOR.
                try {
                    typeDeclaration = LibraryElement.get(aType);
                } catch (XMLException e) {
                    typeDeclaration = null;
                }
                // generate data input resource
                final String fbInType;
                // Arrays are checked first, so an array of BOOL still gets IN_ARRAY.
                if (var.isARRAY()) {
                    fbInType = "IN_ARRAY";
                } else if (aType.equals("BOOL")) {
                    fbInType = "IN_BOOL";
                } else if (aType.equals("COLOR")) {
                    fbInType = "IN_COLOR";
                } else if (typeDeclaration instanceof DataType && ((DataType) typeDeclaration).isEnumeratedType()) {
                    fbInType = "IN_ENUM";
                } else {
                    fbInType = "IN_ANY";
                }
                createFB(panel, aName, fbInType, var);
                // initialize data input resource parameters
                if (fbInType.equals("IN_BOOL")) {
                    write(panel, vName, aName, "LABEL", var);
                }
                if (fbInType.equals("IN_ENUM")) {
                    write(panel, aType, aName, "TYPE", var);
                }
                else if (var.isANY()) {
                    write(panel, "WSTRING", aName, "TYPE", var);
                } else if (var.isARRAY()) {
                    write(panel, aType, aName, "TYPE", var);
                    String asize = var.getArraySize();
                    // For inputs an empty array size is written as "0", whereas the output branch
                    // below skips N when the size is empty.
                    if (asize.isEmpty()) {
                        asize = "0";
                    }
                    write(panel, asize, aName, "N", var);
                }
                // The widget's OUT feeds the input of the same name on the tested instance tname.
                connectVar(panel, aName, "OUT", tname, vName, var);
            }
            // fire data input resource, actually, could fire from any event
            connectEvent(panel, "START", "COLD", aName, "INIT", fbt);
            write(panel, "true", aName, "QI", fbt);

            if (i >= nvo) {
                n++;
                aName = "_$" + String.valueOf(n);
                createFB(panel, aName, "FB_LABEL", fbt);
            }
            else {
                final VarDeclaration var = fbt.getVarOutputs().elementAt(i);
                final String vName = var.getName();
                aName = "$_" + vName;
                final String aType = var.getType();
                // generate data output resource
                final String fbOutType;
                if (var.isARRAY()) {
                    fbOutType = "OUT_ARRAY";
                } else if (aType.equals("BOOL")) {
                    fbOutType = "OUT_BOOL";
                } else if (aType.equals("COLOR")) {
                    fbOutType = "OUT_COLOR";
                } else {
                    fbOutType = "OUT_ANY";
                }
                createFB(panel, aName, fbOutType, var);
                // initialize data output resource parameters
                if (fbOutType.equals("OUT_BOOL") || fbOutType.equals("OUT_COLOR")) {
                    write(panel, vName, aName, "LABEL", var);
                }
                // For outputs the connection runs the other way: tname's output feeds the widget's
                // IN.
                connectVar(panel, tname, vName, aName, "IN", var);

                if (var.isANY()) {
                    write(panel, "WSTRING", aName, "TYPE", var);
                } else if (var.isARRAY()) {
                    write(panel, aType, aName, "TYPE", var);
                    String asize = var.getArraySize();
                    if (!asize.isEmpty()) {
                        write(panel, asize, aName, "N", var);
                    }
                }
            }
            connectEvent(panel, "START", "COLD", aName, "INIT", fbt);
            write(panel, "true", aName, "QI", fbt);
        }
    }

    /**
     * Errors from any step are logged to the editor rather than propagated; setRunning(true) is
     * reached only if both create and start succeed.
     */
    public void launch(FBType fbType, Rectangle bounds) {
        final boolean logging = FBJPreferences.isLoggingEnabled();
        if (logging) {
            editor.showLog();
        }
        try {
            create(fbType, bounds);
            // START with an empty element is handled by executeRequest on this manager itself, via
            // transmitCommand.
            start("", fbType);
            fbType.setRunning(true);
        } catch (XMLException xex) {
            editor.log(xex);
        }
        if (logging) {
            editor.refreshLog();
        }
    }

    /**
     * Sends one command synchronously. It logs the request and response XML, then turns a
     * non-empty reason into an XMLException tied to src, so callers stop at the first failure.
     */
    protected void sendCommand(String element, String cmd, FBMElement obj, Declaration src) throws XMLException {
        transid++;
        final FBMRequest req = new FBMRequest(String.valueOf(transid), cmd, obj);
        final boolean logging = FBJPreferences.isLoggingEnabled();
        editor.log(element + ": " + req.toXMLString(), logging);
        final FBMResponse rsp = transmitCommand(element, req);
        editor.log(element + ": " + rsp.toXMLString() + LINE_SEPARATOR, logging);
        final String err = rsp.getReason();
        if (err.length() > 0) {
            throw new XMLException(src, err);
        }
    }

    protected void start(String element, Declaration src) throws XMLException {
        sendCommand(element, "START", null, src);
    }

    /**
     * Creates the tested instance "$$_Type" and then the event rows, the data rows and finally the
     * event wiring. Event widgets are named "$_event" and fillers "$_0", "$_1" and so on.
     */
    protected void test(FBType fbt, String frame) throws XMLException {
        final String panel = frame + ".IO";
        final String tname = "$$_" + fbt.getName();
        final int nei = fbt.getEventInputs().size();
        final int neo = fbt.getEventOutputs().size();
        final int ne = Math.max(nei, neo);

        createFB(panel, tname, fbt.getName(), fbt);

        // Sent to the frame device with the target IO.COLS, so it sets a parameter of the panel
        // resource itself.
        write(frame, "2", "IO", "COLS", fbt); // set panel columns to 2

        int n = -1;
        // Runs two rows past the longer event list, so the last two rows hold only fillers. For
        // example, 2 inputs and 1 output give 4 rows and fillers $_0 to $_4.
        for (int i = 0; i < ne + 2; i++) {
            String aName;

            if (i >= nei) {
                n++;
                aName = "$_" + String.valueOf(n);
                createFB(panel, aName, "FB_LABEL", fbt);
            } else {
                final Event evt = fbt.getEventInputs().elementAt(i);
                final String eName = evt.getName();
                aName = "$_" + eName;
                createFB(panel, aName, "IN_EVENT", evt);
                write(panel, eName, aName, "LABEL", evt);
            }
            connectEvent(panel, "START", "COLD", aName, "INIT", fbt);
            write(panel, "true", aName, "QI", fbt);

            if (i >= neo) {
                n++;
                aName = "$_" + String.valueOf(n);
                createFB(panel, aName, "FB_LABEL", fbt);
            } else {
                final Event evt = fbt.getEventOutputs().elementAt(i);
                final String eName = evt.getName();
                aName = "$_" + eName;
                createFB(panel, aName, "OUT_EVENT", evt);
                write(panel, eName, aName, "LABEL", evt);
            }
            connectEvent(panel, "START", "COLD", aName, "INIT", fbt);
            write(panel, "true", aName, "QI", fbt);
        }

        // Must run before the wiring loops below, because they target the "$_var" widgets it
        // creates.
        createTestVars(fbt, panel, tname);

        for (int i = 0; i < nei; i++) { // event inputs
            final Event ee = fbt.getEventInputs().elementAt(i);
            final String aName = "$_" + ee.getName();
            // For each variable in the comma-separated WITH list, the event widget's IND fires the
            // REQ of that variable's input widget, and it also fires the event on tname.
            StringTokenizer wl = new StringTokenizer(ee.getWiths(), ",");
            while (wl.hasMoreElements()) {
                connectEvent(panel, aName, "IND", "$_" + wl.nextToken(), "REQ", ee);
            }
            connectEvent(panel, aName, "IND", tname, ee.getName(), ee);
        }

        for (int i = 0; i < neo; i++) { // event outputs
            final Event ee = fbt.getEventOutputs().elementAt(i);
            final String aName = "$_" + ee.getName();
            StringTokenizer wl = new StringTokenizer(ee.getWiths(), ",");
            while (wl.hasMoreElements()) {
                // tname's output event fires the REQ of each WITH output widget and of the event's
                // own OUT_EVENT widget.
                connectEvent(panel, tname, ee.getName(), "$_" + wl.nextToken(), "REQ", ee);
            }
            connectEvent(panel, tname, ee.getName(), aName, "REQ", ee);
        }
    }

    /**
     * Routes by address: "" goes to this manager, "dev" goes to resource dev with an empty
     * remainder, and "dev.IO" goes to dev with the remainder "IO". Only the first dot splits the
     * address, and a leading or trailing dot, as in ".IO" or "dev.", gives an invalid-address
     * response.
     */
    protected FBMResponse transmitCommand(String dst, FBMRequest cmd) {
        if (dst.equals("")) {
            return executeRequest(cmd);
        }
        String dst1 = dst;
        String dst2 = "";
        final int n = dst.indexOf('.');
        if ((n == 0) || (n == dst.length() - 1)) {
            return Resource.invalidAddress(cmd);
        }
        if (n > 0) {
            dst1 = dst.substring(0, n);
            dst2 = dst.substring(n + 1);
        }
        // The ID is set before the lookup so that either failure below answers with the request's
        // own ID.
        errorResponse.setID(cmd.getID());
        try {
            return ((Resource) (Object) fbNamed(dst1)).transmitCommand(dst2, cmd);
        } catch (FBRManagementException e) {
            errorResponse.setReason(e.getMessage());
            return errorResponse;
        } catch (ClassCastException e) {
            errorResponse.setReason(FBRManagementException.INVALID_OBJECT.getMessage());
            return errorResponse;
        }
    }
}
