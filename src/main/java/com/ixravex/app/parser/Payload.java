package com.ixravex.app.parser;

/**
 * The Interface Payload.
 *
 */
public interface Payload {

}
