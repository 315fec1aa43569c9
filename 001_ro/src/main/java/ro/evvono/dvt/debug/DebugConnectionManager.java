/*
 * Opens a DAP server socket on a system-chosen port, waits on a daemon thread for one debugger
 * connection and serves it until the stream ends. The connection's streams are wired to
 * DebugServer, and the client proxy is passed to DebugClient. When the session ends, the sockets
 * close and a full build runs if one was requested meanwhile. Sockets and the build flag are
 * shared process-wide state.
 */
package ro.evvono.dvt.debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.debug.DebugLauncher;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum DebugConnectionManager {
	INSTANCE;


  private ServerSocket debugSocket;
  private Socket connectionSocket;

  private AtomicBoolean shouldStartBuild = new AtomicBoolean(false);

  /**
   * Returns -1 when shutdown is signalled or the socket cannot be opened; otherwise returns the
   * bound port before any client connects.
   */
  public Integer startDebug(BooleanSupplier isPrinterShuttedDown) {
    if (isPrinterShuttedDown.getAsBoolean()) {
      return -1;
    }
    InetAddress bindAdress = LSConnectionManager.INSTANCE.getBindAdress();
    int port = -1;
    try {
      // Port 0 lets the system pick a free port, and backlog 0 means the default queue length.
      this.debugSocket = new ServerSocket(0, 0, bindAdress);
      port = this.debugSocket.getLocalPort();
      Thread workerThread = new Thread(() -> {
        try {
          // Blocks until one debugger connects; only that single connection is served.
          this.connectionSocket = this.debugSocket.accept();
          init();
        } catch (IOException e) {
          LSLogger.INSTANCE.fatal(e);
        } finally {
          // Runs whether the session ended normally or failed, so cleanup and any pending build
          // always follow.
          closeDebug();
        }
      }, "Debug Connection Thread");
      workerThread.setDaemon(true);
      workerThread.start();
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return port;
  }

  public void init() {
    try {
      // Connect the DebugServer with the debugger
      Launcher<IDebugProtocolClient> serverLauncher =
          DebugLauncher.createLauncher(DebugServer.INSTANCE, IDebugProtocolClient.class, connectionSocket.getInputStream(), connectionSocket.getOutputStream());
      // Pass the IDebugProtocolClient proxy to DebugClient
      DebugClient.INSTANCE.connect(serverLauncher.getRemoteProxy());
      // As long as the output/input streams can be read
      Future<?> startListening = serverLauncher.startListening();
      // Blocks this thread until the JSON-RPC listener stops, which is when the connection's
      // streams end.
      startListening.get();
    } catch (IOException | InterruptedException | ExecutionException e) {
      LSLogger.INSTANCE.fatal(e);
    }
  }

  /**
   * The order closes the client connection first, then the listening socket, then DebugClient.
   */
  public void closeDebug() {
    try {
      this.connectionSocket.close();
      this.debugSocket.close();
      DebugClient.INSTANCE.disconnect();
    } catch (IOException e) {
      LSLogger.INSTANCE.fatal(e);
    } finally {
      // A build requested during the session runs once here, and the flag is cleared so the next
      // session starts without a pending build.
      if (shouldStartBuild.get()) {
        LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
      }
      updateShouldStartBuild(false);
    }
  }

  /**
   * Called with true while debugging, so the full build runs only after the session closes.
   */
  public void updateShouldStartBuild(boolean shouldStart) {
    shouldStartBuild.set(shouldStart);
  }
}
