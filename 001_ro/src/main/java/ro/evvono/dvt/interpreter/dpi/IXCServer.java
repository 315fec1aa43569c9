/*
 * Server contract: start it, query its connection, and fetch pipe protocols by index.
 */
package ro.evvono.dvt.interpreter.dpi;

public interface IXCServer {

    IXCPipeProtocol getPipeProtocol(int index);

    void start();

    boolean isConnected();
}
