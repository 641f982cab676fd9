/*
 * Checked exception that carries only a caller-supplied message, with no wrapped cause.
 */
package com.symbol.tool.xmlparser;

/**
 * Thrown when a document cannot be parsed or holds no value for the request.
 */
public class XmlManagerException extends Exception {

    public XmlManagerException(String message){
        super(message);
    }
}
