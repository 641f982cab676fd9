package com.symbol.tool.xmlparser;

/**
 * Thrown by XmlDoc's strict walkers when a characteristic holds an element that is neither a
 * characteristic nor a parm.
 */
class BadNodeException extends Exception {
}
