/*
 * Answers MX version queries over a bound binder interface and returns XML built through
 * XmlHelper. processXmlRequest may first flip the shared debug switch, then hands off to
 * processXML. processXML checks the caller's package, then the request's DSD version, then looks
 * for a "Version" parm-query and otherwise for a single characteristic-query on "MX". Both
 * successful answers report this app's versionName. The two validators signal failure with a
 * boolean and leave the error XML in a thread-local that processXML reads right after. Every
 * response except the permission error gets this service's DSD version stamped onto it.
 */
package com.symbol.mxmf.csp.mx;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

/*
 * This class implements the CSP Service for MX version
 *
 */
public class MxVersionCSPService extends Service {
    /**
     * Logging tag, also prefixed with no separator onto the caller name in the unauthorized-caller
     * message.
     */
    private static final String TAG = "MxVersionCSPService";

    /**
     * Highest request DSD version accepted, compared as a float in validateDsd, and the version
     * stamped onto every response after the caller check.
     */
    private static final String DSD_VERSION = "4.4"; // supported DSD version

    /**
     * Package name the calling UID must resolve to, compared ignoring case; every other caller
     * gets a "Permission Error" document.
     */
    private static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
    /**
     * Characteristic type this service answers for, and under which DSD versions are read and
     * written.
     */
    private static final String MX_VERSION_CSP_TLC = "MX";

    /**
     * Binder calls can arrive on several threads at once, so each thread keeps its own error text.
     * A validator sets it just before returning false, and processXML reads it on the same thread
     * only after such a false return, so text left from an earlier call is never returned in place
     * of a new one.
     */
    private static final ThreadLocal<String> msError = new ThreadLocal<>(); // error message to be returned to the calling thread

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Reads an asset as text, trimming each line and joining lines with no separator, so "<a>"
     * followed by "  <b/>" becomes "<a><b/>"; any failure, such as a missing asset, is printed and
     * yields null.
     */
    private String getXml(final String filename) {
        try {
            final BufferedReader br = new BufferedReader(
                    new InputStreamReader(getAssets().open(filename)));

            final StringBuilder sb = new StringBuilder();
            String buffer;
            while (true) {
                buffer = br.readLine();
                if (null == buffer) {
                    break;
                }
                sb.append(buffer.trim());
            }
            br.close();
            if(MXDebug.D){
                Log.d(TAG, "getXml: >>>>>>>>>>>>>>>sb.toString() = "+ sb.toString());
            }
            return sb.toString();
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MXDebug.D){
            Log.d(TAG, "onBind: " + "intent = " + intent);
        }
        // The same binder object serves every bind, whatever the intent.
        return mVersionCSPBinder;
    }

    /**
     * Binder implementation; both methods run on the caller's binder thread and return XML text.
     */
    private final IMxFrameworkService.Stub mVersionCSPBinder = new IMxFrameworkService.Stub() {
        @Override
        public String processXmlRequest(String sRequest, Map mapExtra) {
            String sResponseXml;

            // for internal debug only
            String sLogD;
            // The "LogD" extra switches debug logging for the whole process, and the setting
            // persists across later calls; Boolean.parseBoolean makes "TRUE" turn it on and any
            // other text, such as "yes", turn it off, while a missing key leaves it unchanged.
            if(mapExtra != null) {
                sLogD = (String) mapExtra.get("LogD");
                if(sLogD != null && Boolean.parseBoolean(sLogD)) {
                    MXDebug.D = true;
                } else if(sLogD != null && !Boolean.parseBoolean(sLogD)) {
                    MXDebug.D = false;
                }
            }
            if(MXDebug.D){
                Log.d(TAG, "processXmlRequest: "
                        + "received Mx framework request: "
                        + "sRequest=" + sRequest
                        + ", mapExtra=" + mapExtra
                );
            }

            // Extras other than LogD are not used; the request text takes the same path as a
            // direct processXML call.
            sResponseXml = processXML(sRequest);
            return sResponseXml;
        };

        @Override
        public String processXML(String sRequest) {
            String parmName;
            String[] strQuery;

            // Check if caller has permission
            if (!validateCaller()) {
                // validateCaller has just put the permission error in msError; it is returned
                // without a DSD stamp.
                return msError.get();
            }

            if(MXDebug.D){
                Log.d(TAG, "processXML: "
                        + "received Mx framework request: "
                        + "sRequest=" + sRequest
                );
            }

            // check DSD version
            XmlDoc xdRequest = new XmlDoc(sRequest);

            // The error from validateDsd is parsed back into a document only so the DSD version
            // can be stamped on it.
            if (!validateDsd(xdRequest)) {
                return XmlHelper.addOrChangeDSDVersion(new XmlDoc(msError.get()), MX_VERSION_CSP_TLC, DSD_VERSION).toString();
            }

            // The later query lookups and the parm-query error path use the document returned here
            // rather than the one first parsed.
            xdRequest = XmlHelper.addOrChangeDSDVersion(xdRequest, MX_VERSION_CSP_TLC, DSD_VERSION);
            if(MXDebug.D){
                Log.d(TAG, "processXML: "
                        + "received Mx framework request: "
                        + "sRequest=" + sRequest
                );
            }
            //check parm-query
            String[] parmQueries = XmlHelper.getParmQueryTypes(xdRequest, MX_VERSION_CSP_TLC);
            // A "Version" parm-query wins: when present, the answer is built here and any
            // characteristic-query in the same request is never looked at.
            boolean bParmVersion =  Arrays.asList(parmQueries).contains("Version");
            if (bParmVersion) {
                try {
                    parmName = "Version";
                    String[] parmsName = new String[]{parmName};
                    String[] parmsValue = new String[1];
                    // versionName may be null; that case is routed into the catch so the caller
                    // gets an error document rather than a null value.
                    parmsValue[0] = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    String[] parmsError = new String[1];
                    parmsError[0] = null;
                    if (null == parmsValue[0]) {
                        throw new Exception();
                    }
                    // The response carries one parm, "Version", with the version name and no
                    // error, under the MX characteristic.
                    return XmlHelper.addOrChangeDSDVersion(
                            XmlHelper.genReturnXMLDoc(
                                    null, MX_VERSION_CSP_TLC, null, parmsName, parmsValue, parmsError
                            ),
                            MX_VERSION_CSP_TLC,
                            DSD_VERSION
                    ).toString();
                } catch (Exception e) {
                    String sError;
                    parmName = "Version";
                    String[] origValue = new String[1];
                    origValue[0]="";
                    // The error document is built from the request's parm-queries with an empty
                    // original value, then a parm error for "Version" is added with the same
                    // message.
                    XmlDoc xmlError = XmlHelper.createCharErrorDoc(
                            XmlHelper.convertParmQueriesDoc(xdRequest, parmQueries, origValue),
                            MX_VERSION_CSP_TLC,
                            "Could not return version");

                    sError = XmlHelper.createParmErrorString(xmlError, MX_VERSION_CSP_TLC, parmName, "", "Could not return version");
                    if(MXDebug.D) {
                        Log.d(TAG, "processXML: " + "sError = " + sError);
                    }
                    return XmlHelper.addOrChangeDSDVersion(
                            new XmlDoc(sError), MX_VERSION_CSP_TLC, DSD_VERSION
                    ).toString();
                }
            }
            //check characteristic-query
            strQuery = XmlHelper.getCharacteristicQueryTypes(xdRequest);
            String sError;
            // Exactly one characteristic-query, of type "MX", is accepted; two queries, for
            // example, yield "2 characteristic-query found!", and each rejection is logged as an
            // error even with debug off.
            if (strQuery==null)
            {
                sError = XmlHelper.createCharErrorString(xdRequest, MX_VERSION_CSP_TLC, "No characteristic-query found!");
                Log.e(TAG, "processXML: " + "sError = " + sError);
                return XmlHelper.addOrChangeDSDVersion(
                        new XmlDoc(sError), MX_VERSION_CSP_TLC, DSD_VERSION
                ).toString();
            }
            else if (1 != strQuery.length)
            {
                sError = XmlHelper.createCharErrorString(xdRequest, MX_VERSION_CSP_TLC, strQuery.length + " characteristic-query found!");
                Log.e(TAG, "processXML: " + "sError = " + sError);
                return XmlHelper.addOrChangeDSDVersion(
                        new XmlDoc(sError), MX_VERSION_CSP_TLC, DSD_VERSION
                ).toString();
            }
            else if (!strQuery[0].equals(MX_VERSION_CSP_TLC)) {
                sError = XmlHelper.createCharErrorString(xdRequest, MX_VERSION_CSP_TLC, "Error: TLC is not " + MX_VERSION_CSP_TLC + ".");
                Log.e(TAG, "processXML: " + "sError = " + sError);
                return XmlHelper.addOrChangeDSDVersion(
                        new XmlDoc(sError), MX_VERSION_CSP_TLC, DSD_VERSION
                ).toString();
            }
            else {
                // report the package version name
                try {
                    // Same versionName lookup as the parm-query branch, reported under the name
                    // "MXMFVersion".
                    parmName = "MXMFVersion";
                    String[] parmsName = new String[]{parmName};
                    String[] parmsValue = new String[1];
                    parmsValue[0] = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    String[] parmsError = new String[1];
                    parmsError[0] = null;
                    if (null == parmsValue[0]) {
                        throw new Exception();
                    }
                    return XmlHelper.addOrChangeDSDVersion(
                            XmlHelper.genReturnXMLDoc(
                                    null, MX_VERSION_CSP_TLC, null, parmsName, parmsValue, parmsError
                            ),
                            MX_VERSION_CSP_TLC,
                            DSD_VERSION
                    ).toString();

                } catch (Exception e) {
                    parmName = "MXMFVersion";
                    String[] origValue = new String[1];
                    origValue[0]="";
                    // Unlike the parm-query branch, the error document starts from a freshly
                    // generated MX return document holding MXMFVersion with an empty value, not
                    // from the request.
                    XmlDoc xmlError = XmlHelper.createCharErrorDoc(
                            XmlHelper.genReturnXMLDoc(null, MX_VERSION_CSP_TLC, null, new String[]{parmName}, origValue, new String[1]),
                            MX_VERSION_CSP_TLC,
                            "Could not return version");
                    sError = XmlHelper.createParmErrorString(xmlError, MX_VERSION_CSP_TLC, parmName, "", "Could not return version");
                    if(MXDebug.D) {
                        Log.d(TAG, "processXML: " + "sError = " + sError);
                    }
                    return XmlHelper.addOrChangeDSDVersion(
                            new XmlDoc(sError), MX_VERSION_CSP_TLC, DSD_VERSION
                    ).toString();
                }
            }
        }
    };

    // check information about Caller
    private boolean validateCaller() {
        // get caller id
        int iCaller = Binder.getCallingUid();

        // get caller
        PackageManager packageManager = getPackageManager();
        // Binder.getCallingUid gives the UID of the process that made the current binder call, and
        // the package manager turns it into a name.
        String sCallerName = packageManager.getNameForUid(iCaller);

        // validate caller
        if (!sCallerName.equalsIgnoreCase(MX_FRAMEWORK_PKG)) {
            // The error document has no parms, only the "Permission Error" type and message.
            String[] saParm = new String[0];
            String[] saValue = new String[0];
            String[] saError = new String[0];

            // The message joins TAG and the caller name directly, so a caller named "pkg.a" reads
            // "MxVersionCSPServicepkg.a is Unauthorized!".
            msError.set(XmlHelper.genReturnXMLString(
                    null, "Permission Error",
                    TAG + sCallerName + " is Unauthorized!",
                    saParm, saValue, saError));
            Log.e(TAG, "return sError=" + msError.get());

            return false;
        }

        return true;
    }

    /**
     * A request without an MX DSD version is accepted as is.
     */
    private boolean validateDsd(XmlDoc xdRequest) {
        String xmlDsdVersion;

        xmlDsdVersion = XmlHelper.getDSDVersion(xdRequest, MX_VERSION_CSP_TLC);

        if (null != xmlDsdVersion) {
            float fDsdVersion;
            try {
                // Float.valueOf also accepts forms such as "NaN" or "1e1"; anything it cannot
                // parse stores an error and fails.
                fDsdVersion = Float.valueOf(xmlDsdVersion);
            } catch (NumberFormatException e) {
                msError.set(XmlHelper.createCharErrorString(
                        xdRequest, MX_VERSION_CSP_TLC, "The DSD version is not a number"));
                Log.e(TAG, "processXmlRequest: " + "sError = " + msError.get());
                return false;
            }
            // compare DSD version from xml with what service supported
            if (!(fDsdVersion <= Float.valueOf(DSD_VERSION))) {
                msError.set(XmlHelper.createCharErrorString(
                        xdRequest, MX_VERSION_CSP_TLC,
                        "The DSD version is higher than current supported DSD"
                ));
                Log.e(TAG, "processXmlRequest: " + "sError = " + msError.get());

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(MXDebug.D) {
            Log.d(TAG, "onDestroy: ");
        }
    }
}
