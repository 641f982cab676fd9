/*
 * Tests drive the MX version service through its bound binder interface, each wrapping a request
 * body in the provisioning root element. bind runs before every test and makes the caller the
 * framework package, and callFrom can switch the caller to another package. The tests cover query
 * answers, the permission check on the caller, refusal of a newer DSD version, the rule that there
 * must be exactly one characteristic-query, and logging that is switched on or off through the
 * LogD extra.
 */
package com.symbol.mxmf.csp.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.symbol.mxmf.IMxFrameworkService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MxVersionCSPServiceTest {
    /**
     * Format string that puts a request or response body inside the root element.
     */
    private static final String DOC = "<wap-provisioningdoc>%s</wap-provisioningdoc>";
    private static final String VERSION_NAME = "1.0"; // the manifest's versionName

    private MxVersionCSPService service;
    private IMxFrameworkService framework;

    @Before
    public void bind() {
        service = Robolectric.setupService(MxVersionCSPService.class);
        framework = IMxFrameworkService.Stub.asInterface(service.onBind(new Intent()));
        // Every test starts as the authorised framework package; a test that calls callFrom again
        // replaces it.
        callFrom("com.symbol.mxmf");
    }

    private void callFrom(String packageName) {
        // A uid one past the test's own stands for a different app, and the package manager names
        // it.
        int callingUid = Process.myUid() + 1;
        ShadowBinder.setCallingUid(callingUid);
        shadowOf(service.getPackageManager()).setNameForUid(callingUid, packageName);
    }

    private String request(String body) throws Exception {
        // Null extras, so the LogD setting is not sent.
        return framework.processXmlRequest(String.format(DOC, body), null);
    }

    @Test
    public void characteristicQueryAnswersMxmfVersion() throws Exception {
        // The answer names the service's DSD version 4.4 and reports MXMFVersion as the manifest's
        // versionName.
        assertEquals(String.format(DOC, "<characteristic type=\"MX\" version=\"4.4\">"
                        + "<parm name=\"MXMFVersion\" value=\"" + VERSION_NAME + "\"/></characteristic>"),
                request("<characteristic-query type=\"MX\"/>"));
    }

    @Test
    public void parmQueryAnswersVersion() throws Exception {
        // A parm-query for Version is answered in place with a parm holding the same version name.
        assertEquals(String.format(DOC, "<characteristic type=\"MX\" version=\"4.4\">"
                        + "<parm name=\"Version\" value=\"" + VERSION_NAME + "\"/></characteristic>"),
                request("<characteristic type=\"MX\"><parm-query name=\"Version\"/></characteristic>"));
    }

    @Test
    public void otherCallerGetsPermissionError() throws Exception {
        callFrom("com.example.other");
        String response = request("<characteristic-query type=\"MX\"/>");
        // The description joins the service name and the caller's package with no space between
        // them.
        assertTrue(response, response.contains("<characteristic-error type=\"Permission Error\" "
                + "desc=\"MxVersionCSPServicecom.example.other is Unauthorized!\">"));
    }

    @Test
    public void higherDsdVersionIsRefused() throws Exception {
        // The request asks for 4.5, above the supported 4.4. The characteristic comes back as a
        // characteristic-error with the version rewritten to 4.4 and the parm-query left
        // unanswered.
        assertEquals(String.format(DOC, "<characteristic-error type=\"MX\" version=\"4.4\" "
                        + "desc=\"The DSD version is higher than current supported DSD\">"
                        + "<parm-query name=\"Version\"/></characteristic-error>"),
                request("<characteristic type=\"MX\" version=\"4.5\"><parm-query name=\"Version\"/></characteristic>"));
    }

    @Test
    public void characteristicQueryCountMustBeOne() throws Exception {
        // Both zero and two characteristic-queries are refused, and the description gives the
        // count found.
        assertTrue(request("<characteristic type=\"MX\"/>")
                .contains("desc=\"No characteristic-query found!\""));
        assertTrue(request("<characteristic-query type=\"MX\"/><characteristic-query type=\"MX\"/>")
                .contains("desc=\"2 characteristic-query found!\""));
    }

    @Test
    public void logDExtraTurnsDebugLogOnAndOff() throws Exception {
        String body = String.format(DOC, "<characteristic-query type=\"MX\"/>");
        framework.processXmlRequest(body, Collections.singletonMap("LogD", "true"));
        assertTrue(loggedProcessXmlRequest());

        // Clearing the log means the second check sees only what the LogD=false request wrote.
        ShadowLog.clear();
        framework.processXmlRequest(body, Collections.singletonMap("LogD", "false"));
        assertFalse(loggedProcessXmlRequest());
    }

    private boolean loggedProcessXmlRequest() {
        // Matches on tag and message prefix only, so any processXmlRequest log line counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MxVersionCSPService")) {
            if (item.msg.startsWith("processXmlRequest:")) {
                return true;
            }
        }
        return false;
    }
}
