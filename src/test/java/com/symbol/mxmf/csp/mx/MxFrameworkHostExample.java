/*
 * Starts the MX version service under Robolectric, reaches it through the IMxFrameworkService
 * binder stub, and fakes the calling app's uid and package name. It optionally routes debug
 * logging to stdout, then sends one request taken from a system property and prints the response.
 * If no request is given, a characteristic-query for MX is sent.
 */
package com.symbol.mxmf.csp.mx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.symbol.mxmf.IMxFrameworkService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host framework's part: binds the service and sends it one request.
 *
 * mvn -q test -Dtest=MxFrameworkHostExample -Drequest='...' [-Dcaller=package] [-DLogD=true]
 */
@RunWith(RobolectricTestRunner.class)
public class MxFrameworkHostExample {

    @Test
    public void run() throws Exception {
        MxVersionCSPService service = Robolectric.setupService(MxVersionCSPService.class);
        IMxFrameworkService framework = IMxFrameworkService.Stub.asInterface(service.onBind(new Intent()));

        // who binds the service on a device: the framework's package, or -Dcaller
        int callingUid = Process.myUid() + 1;
        // A uid one past the test's own makes the call look as if it comes from another app, and
        // the package manager then maps that uid to the caller name.
        ShadowBinder.setCallingUid(callingUid);
        shadowOf(service.getPackageManager()).setNameForUid(callingUid, System.getProperty("caller", "com.symbol.mxmf"));

        // Extras stay null unless LogD is on.
        Map<String, String> mapExtra = null;
        // Boolean.getBoolean reads the LogD system property. When it is set, log output goes to
        // stdout and the request carries LogD=true in its extras.
        if (Boolean.getBoolean("LogD")) {
            ShadowLog.stream = System.out;
            mapExtra = new HashMap<>();
            mapExtra.put("LogD", "true");
        }
        String request = System.getProperty("request",
                "<wap-provisioningdoc><characteristic-query type=\"MX\"/></wap-provisioningdoc>");
        System.out.println(framework.processXmlRequest(request, mapExtra));
    }
}
