/*
 * Process-wide log switches, all off at load; only D is changed, through processXmlRequest's LogD
 * extra.
 */
package com.symbol.mxmf.csp.mx;

public class MXDebug{
    static boolean D = false;
    static boolean I = false;
    static boolean E = false;
}
