package nl.belbetra.xml;

/**
 * Handler for the register for push response. The caller only needs to know whether the answer
 * parsed, so nothing is read from it.
 */
public class ResponseRequestForPushHandler extends ResponseHandler {
}
