// Stand-in for the host framework's binder interface: the framework owns the real one and no
// registry serves it. It holds only the two calls that MxVersionCSPService implements.
package com.symbol.mxmf;

interface IMxFrameworkService {
    String processXmlRequest(String sRequest, in Map mapExtra);
    String processXML(String sRequest);
}
