/*
 * A named control command whose run returns the reply text.
 */
package ro.evvono.dvt.ai.mcp;

public interface IMcpEndpointControlMessage {
    String getName();
    String run();
}
