package ro.evvono.dvt.debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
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

public enum DebugConnectionManager
{
	INSTANCE;
	
	private ServerSocket debugSocket;
	private Socket connectionSocket;
	
	private AtomicBoolean shouldStartBuild = new AtomicBoolean(false);
	
	/**
	 * Start the debug server on a free port and wait for a client connection on a background thread.
	 *
	 * @param isCanceled a supplier of boolean to check if the operation is canceled
	 * @return the port of the debug server
	 */
	public Integer startDebug(BooleanSupplier isCanceled)
	{
		if(isCanceled.getAsBoolean()) return -1;
		
		InetAddress bindAdress = LSConnectionManager.INSTANCE.getBindAdress();
		int debugPort = -1;
		
		try
		{
			// Port 0 asks the OS for a free port, and a backlog of 0 uses the default. The port is
			// returned before any client connects.
			this.debugSocket = new ServerSocket(
					0,
					0,
					bindAdress);
			
			debugPort = this.debugSocket.getLocalPort();
				
			var debugThread = new Thread(() ->
			{
				try
				{
					// The thread blocks until a client connects. It serves only one connection,
					// and then closes both sockets.
					this.connectionSocket = debugSocket.accept();
					init();
				}
				catch(IOException ex)
				{
					LSLogger.INSTANCE.fatal(ex);
				}
				finally
				{
					closeDebug();
				}
			}, "Debug Connection Thread");
	        debugThread.setDaemon(true);
			debugThread.start();
		} catch (IOException e) {
			// If the socket cannot be opened, -1 is returned as the port.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return debugPort;
	}

	/**
	 * Initialize the debug protocol on the accepted connection and listen until it ends.
	 */
	public void init()
	{
		try
		{
			Launcher<IDebugProtocolClient> launcher = DebugLauncher.createLauncher(
					DebugServer.INSTANCE,
					IDebugProtocolClient.class,
					this.connectionSocket.getInputStream(),
					this.connectionSocket.getOutputStream());
			DebugClient.INSTANCE.connect(launcher.getRemoteProxy());
			// This blocks until the client disconnects or the stream ends.
			launcher.startListening().get();
		}
		catch(IOException | InterruptedException | ExecutionException e)
		{
			LSLogger.INSTANCE.fatal(e);
		}
	}

	/**
	 * Close the debug server.
	 */
	public void closeDebug()
	{
		try
		{
			// If accept() failed, connectionSocket is still null or holds an earlier socket. The
			// IOException catch does not cover the NullPointerException this can throw.
			this.connectionSocket.close();
			this.debugSocket.close();
			DebugClient.INSTANCE.disconnect();
		}
		catch(IOException e)
		{
			LSLogger.INSTANCE.fatal(e);
		}
		finally
		{
			// A build requested during the session runs only once the session closes, and the flag
			// is then cleared.
			if (this.shouldStartBuild.get())
			{
			LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
			}
			this.updateShouldStartBuild(false);
		}
	}
	
	/**
	 * Update the shouldStartBuild flag.
	 *
	 * @param shouldStartBuild the new value of the shouldStartBuild flag
	 */
	public void updateShouldStartBuild(boolean shouldStartBuild)
	{
		this.shouldStartBuild.set(shouldStartBuild);
	}
}
