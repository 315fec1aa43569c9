/*
 * Runs the language server's socket side: it checks the launch arguments, binds a main LSP socket
 * and a control socket, and writes a registry file describing this server. init starts daemon
 * threads for control queries, status saving, re-registration, client heartbeats and an idle
 * timeout. It then loops forever, accepting one LSP client at a time and serving it through an
 * LSP4J Launcher. The shared buildRunning flag keeps every loop alive, and stop() clears it and
 * closes both sockets so that blocked accept calls fail and each loop exits. connectionRef holds
 * the live connection's future, which lets the heartbeat, control STOP and stop() end a session.
 */
package ro.evvono.dvt.ls;

import com.google.re2j.Pattern;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.mcp.McpEndpointStore;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureCategory;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureCategorySerializer;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureSerializer;
import ro.evvono.dvt.ls.diagnostics.LSThreadDumpCollector;
import ro.evvono.dvt.ls.diagnostics.ServerDiagnostics;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.main.messageTracer.TraceRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.DiagnosticDeserializer;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * This is the entry point of the server. Responsible for initializing server and client sockets, defining the different
 * threads the server is using (communication thread, control thread to get info, registry threads, socketKeepAlive
 * thread, delayed shutdown thread)
 * 
 */
public enum LSConnectionManager implements IStateProvider {

	/**
	 * Single instance; all state below is shared between the thread running init and the daemon
	 * threads it starts.
	 */
	INSTANCE;

	/**
	 * Used to shutdown the application if a client does not connect in the allocated time.
	 */
	private final AtomicBoolean shouldTimeout = new AtomicBoolean(false);

	/**
	 * This is used to be able to interrupt the main thread that waits on the current connection.
	 */
	private final AtomicReference<Future<Void>> connectionRef = new AtomicReference<>();

	/**
	 * The main server socket
	 */
	private final AtomicReference<ServerSocket> sSSocketRef = new AtomicReference<>();

	/**
	 * The control server socket, used to get info about the build
	 */
	private final AtomicReference<ServerSocket> cSSocketRef = new AtomicReference<>();

	/**
	 * The interface the server sockets are bound to: the loopback address if requested, otherwise 0.0.0.0
	 */
	private final AtomicReference<InetAddress> bindInterface = new AtomicReference<>();

	/**
	 * Format of a valid server id (a timestamp)
	 */
	private static final Pattern timestampPattern = Pattern
			.compile("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{9}");

	/**
	 * Build registry info - information for the current build; this is saved in the registry (ex: id, path, pid and
	 * host of the tool)
	 */
	private LSRegistryInfo registryInfo;
	/**
	 * Created in init before the status thread starts; the main loop and setClientInfo update it,
	 * and the status thread saves it periodically.
	 */
	private LSRegistryStatus registryStatus;

	/**
	 * Set through setClientInfo and returned as JSON for the CLIENT_INFO control query only once
	 * it is non-null.
	 */
	private final AtomicReference<LSClientInfo> clientInfoRef = new AtomicReference<>();

	/**
	 * Package-visible holder that isRemoteSSH unwraps; nothing in this class sets it.
	 */
	final AtomicReference<Boolean> isRemoteSSHRef = new AtomicReference<>();

	/**
	 * @return the boolean value isRemoteSSH
	 */
	@Override
	public boolean isRemoteSSH() {
		return isRemoteSSHRef.get().booleanValue();
	}

	/**
	 * @return the boolean value isMCPCLIEndpoint
	 */
	@Override
	public boolean isMCPCLIEndpoint() {
		// Always false for this provider.
		return false;
	}

	/**
	 * @return the build configuration name
	 */
	@Override
	public String getActiveBuildConfig() {
		return registryInfo.getBuild();
	}

	/**
	 * 
	 * @return the current build id
	 */
	@Override
	public String getLSId() {
		// Returns null until init has built registryInfo.
		return registryInfo != null ? registryInfo.getId() : null;
	}

	/**
	 * 
	 * @return the current interface used by the server socket
	 */
	public InetAddress getBindAdress() {
		return bindInterface.get();
	}

	/**
	 * Blocks the calling thread for the server's whole life. It returns only after the main accept
	 * loop ends or a startup exception is reported as fatal.
	 */
	public void init(boolean isEmbedded, boolean useLoopback, String name, String path, String build, String id,
                     String timeout, Set<LanguageKind> languages, Map<String, String> mapValues,
                     int portRangeStart, int portRangeEnd, String dTELaunchConfigFilePath) {
		// Names the calling thread, since it becomes the main accept loop.
		Thread.currentThread().setName("LS Connection Thread");

		// Missing path, build and name fall back to the working directory, "default" and the empty
		// string.
		if (path == null) {
			path = System.getProperty("user.dir");
		}

		if (build == null) {
			build = "default";
		}

		if (name == null) {
			name = "";
		}

		// The id must be four digits, then five hyphen-separated two-digit groups, then a hyphen
		// and nine digits. A null or differently shaped id aborts init before any logging or
		// socket setup.
		if ((id == null) || !timestampPattern.matches(id)) {
			throw new IllegalArgumentException("Invalid id '" + id + "'");
		}

		// Logging is tied to the id, so it is set up before any later step can report an error.
		LSLogger.INSTANCE.setup(id);

		// get pid and host
		final String[] hp = ManagementFactory.getRuntimeMXBean().getName().split("@");

		// Reports a fatal error when the runtime name does not split into exactly two parts at
		// '@', because hp[0] is later parsed as the pid and hp[1] used as the host.
		if (hp.length != 2) {
			LSLogger.INSTANCE.fatal("Cannot find process pid and host!");
		}

		// determine bind interface
		InetAddress bindInet = null;
		try {
			bindInet = useLoopback ? InetAddress.getLoopbackAddress() : InetAddress.getByAddress(new byte[] { 0, 0, 0, 0 });
		} catch (UnknownHostException ignore) {
			LSLogger.INSTANCE.fatal(ignore);
		}
		bindInterface.set(bindInet);

		// Port 0 lets the operating system pick free ports. Only when both range bounds are
		// non-zero are fixed ports searched for.
		int port0 = 0;
		int port1 = 0;
		if (portRangeStart != 0 && portRangeEnd != 0) {
			port0 = DVTUtilsCommon.INSTANCE.getFirstAvailablePortInRange(portRangeStart, portRangeEnd, bindInet);
			if (port0 == 0) {
				throw new IllegalArgumentException("Could not find an available port in the given range");
			}
			// The control port is searched after the main port, so the two never collide. For a
			// range of 5000 to 5010 with 5000 free, port0 is 5000 and the search for port1 starts
			// at 5001.
			port1 = DVTUtilsCommon.INSTANCE.getFirstAvailablePortInRange(port0 + 1, portRangeEnd, bindInet);
			if (port1 == 0) {
				throw new IllegalArgumentException("Could not find an available port in the given range");
			}
		}
		// Both sockets close automatically when init leaves this block. They are also kept in the
		// refs so that stop() can close them from another thread and unblock accept.
		try (ServerSocket ss = new ServerSocket(port0, 0, bindInet);
				ServerSocket cs = new ServerSocket(port1, 0, bindInet)) {
			sSSocketRef.set(ss);
			cSSocketRef.set(cs);
			// The ports actually bound are read back here, which matters when 0 was requested.
			final int p1 = ss.getLocalPort();
			final int p2 = cs.getLocalPort();

			// we check if specified build exists in DVT settings; if not, we default to default
			File wd = new File(path);
			File dvt = new File(wd, ".dvt");
			File build1 = new File(dvt, build + ".build");
			// The build name falls back to "default" when path/.dvt/<build>.build is unreadable.
			// Both the registry and LServer.start receive the adjusted name.
			if (!build1.canRead()) {
				build = "default";
			}

			// save environment content
			StringBuilder langs = new StringBuilder();
			// Language names are joined with spaces and trimmed, so {A, B} becomes "A B". A null
			// set gives an empty string.
			if (languages != null) {
				for (LanguageKind lang : languages) {
					langs.append(lang.name()).append(" ");
				}
			}
			registryInfo = new LSRegistryInfo(id, name, Integer.parseInt(hp[0]), hp[1], p1, p2, path, build,
					useLoopback, Main.getVersion(), !isEmbedded, langs.toString().trim());
			// Publishes id, pid, host, ports, path and build so that other processes can find this
			// server.
			registryInfo.writeRegistryFile();

			// Must be set before the threads below start, because each of their loops tests this
			// flag on entry.
			DVTStartupConstants.buildRunning.set(true);
			LSQueueSnapshotLogger.INSTANCE.setFile(LSLogUtil.INSTANCE.getQueueSnapshotFile(id));
			LServer.INSTANCE.start(isEmbedded, path, build, languages, mapValues, dTELaunchConfigFilePath);

			// wait until all threads have been started
			final CountDownLatch startupLatch = new CountDownLatch(5);

			// The ready message is printed only after the four worker threads and the main thread
			// have counted down the latch
			final Thread watchdogThread = new Thread(() -> {
				try {
					startupLatch.await();
					Thread.sleep(500);
				} catch (InterruptedException ignore) {
				}
				LSLogger.INSTANCE.printlnToStdOut("ready");
			});
			// Waits for all five count-downs and then 500 ms more, so "ready" is printed only
			// after the main thread has finished its setup.
			watchdogThread.setDaemon(true);
			watchdogThread.start();

			// initiate control connection thread
			final Thread controlThread = new Thread(() -> {
				// Serves one request per control connection: it reads a single line, with reads
				// timing out after 10 s, writes the reply and closes the socket.
				startupLatch.countDown();
				while (DVTStartupConstants.buildRunning.get()) {
					Socket socket = null;
					try {
						socket = cs.accept();
						socket.setSoTimeout(10000);
						try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
							try (OutputStream os = socket.getOutputStream()) {
								os.write(handleControlMessage(reader.readLine()).getBytes());
								os.flush();
							}
						} catch (IOException ignore) {
							DVTLogger.INSTANCE.logError(ignore);
						}
					} catch (Exception e) {
						// Errors while running are fatal. Once stop() has cleared the flag, the
						// failure comes from the closed server socket, so the loop logs it and
						// exits.
						if (DVTStartupConstants.buildRunning.get()) {
							closeQuietly(socket);
							LSLogger.INSTANCE.fatal(e);
						} else {
							DVTLogger.INSTANCE.logError(e);
							break;
						}
					}
				}
			}, "Control Connection Thread");
			controlThread.setDaemon(true);
			controlThread.start();

			// periodically save data to the registry status file
			long updateInterval = getStatusUpdateInterval();
			registryStatus = new LSRegistryStatus(LSLogUtil.INSTANCE.getStatusFile(id), false, null);
			final Thread statusUpdateThread = new Thread(() -> {
				startupLatch.countDown();
				while (DVTStartupConstants.buildRunning.get()) {
					try {
						// The save is attempted every interval until the flag is cleared, and a
						// failure is reported as fatal.
						registryStatus.save();
					} catch (Exception e) {
						LSLogger.INSTANCE.fatal(e);
					}
					try {
						Thread.sleep(updateInterval);
					} catch (InterruptedException ignore) {
					}
				}
			}, "Registry Status Watcher Thread");
			statusUpdateThread.setDaemon(true);
			statusUpdateThread.start();

			final Thread registryWatcherThread = new Thread(() -> {
				startupLatch.countDown();
				while (DVTStartupConstants.buildRunning.get()) {
					try {
						// Checks the registration once a second, so the registry entry stays
						// present while the server runs.
						registryInfo.ensureRegistered();
					} catch (Exception e) {
						LSLogger.INSTANCE.fatal(e);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignore) {
					}
				}
			}, "Registry Watcher Thread");
			registryWatcherThread.setDaemon(true);
			registryWatcherThread.start();

			// send keep alives and monitor life-time
			final Thread keepAliveThread = new Thread(() -> {
				try {
					startupLatch.countDown();
					// Heartbeats are sent unless DVT_NO_HEARTBEAT is exactly "true". Each ping
					// waits DVT_HEARTBEAT_TIMEOUT seconds, 20 by default, and a non-numeric value
					// keeps that default.
					final String skaEnabledEVV = System.getenv("DVT_NO_HEARTBEAT");
					int timeoutSeconds = 20;
					final String timeoutEnv = System.getenv("DVT_HEARTBEAT_TIMEOUT");
					if (timeoutEnv != null && timeoutEnv.length() != 0) {
						try {
							timeoutSeconds = Integer.parseInt(timeoutEnv);
						} catch (NumberFormatException ignore) {
							DVTLogger.INSTANCE.logError(ignore);
						}
					}

					final int pingTimeout = timeoutSeconds;

					// send keep alive protocol by default unless explicitly disabled
					if ((skaEnabledEVV != null) && skaEnabledEVV.equals("true")) {
						return;
					}
					// Checks every 10 s and skips the check while no client session is held in
					// connectionRef.
					while (DVTStartupConstants.buildRunning.get()) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException ignore) {
						}

						// skip if no client connection is active
						if (connectionRef.get() == null) {
							continue;
						}

						// send ping request to client (at most 3 times) until we receive a valid response
						boolean pingDone = false;
						// Allows up to three ping attempts and stops at the first success. With
						// the default timeout, a silent client is dropped after about 60 s of
						// failed pings.
						for (int i = 0; i < 3; ++i) {
							if (pingDone) {
								break;
							}
							pingDone = LClient.INSTANCE.runAndGet(ext -> {
                                try {
                                    ext.ping().get(pingTimeout, TimeUnit.SECONDS);
                                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                    return false;
                                }
                                return true;
                            });
						}

						// on timeout, stop waiting for connection and disconnect client
						if (!pingDone) {
							LClient.INSTANCE.disconnect();
							LSLogger.INSTANCE.logError("Lost connectivity to the client. Dropping LSP connection...");
							cancelReference(connectionRef);
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}, "Socket Keep Alive Thread");
			keepAliveThread.setDaemon(true);
			keepAliveThread.start();

			// Only an embedded server can time out. The flag is cleared when the first client is
			// accepted.
			shouldTimeout.set(isEmbedded);
			final Thread delayedShutdownThread = new Thread(() -> {
				try {
                    if (timeout == null) {
                        return;
                    }

                    // timeout is in seconds, with 60 s of grace added: a value of "30" gives (30 +
                    // 60) * 1000 = 90000 ms. A null timeout disables the check.
                    Integer timeoutMs = (Integer.parseInt(timeout) + 60) * 1000;
                    try {
                        Thread.sleep(timeoutMs);
                        // Fatal only if no client has connected by then; later connections never
                        // re-arm the check.
                        if (shouldTimeout.get()) {
                            LSLogger.INSTANCE.fatal("No user connected in " + timeoutMs.toString() + " miliseconds");
                        }
                    } catch (InterruptedException ignore) {
                    }
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
			});
			delayedShutdownThread.setDaemon(true);
			delayedShutdownThread.start();

			final AtomicBoolean enableTraces = new AtomicBoolean(false);

			// In test mode, message tracing is enabled only when the root path ends with one of
			// the listed projects.
			if (TestHelper.isTestMode()) {
				for (String test : new String[] {
						"projects/CORE_SV_TESTS/test_quick_fix_external_func_declaration_not_updated",
						"projects/CORE_VHDL_TESTS/test_tutorial",
						"projects/CORE_SV_TESTS/test_amiq_declare_argument_across_function_hierarchy" }) {
					if (LSManager.INSTANCE.getRootPath().endsWith(test)) {
						enableTraces.set(true);
						break;
					}
				}
			}

			TraceRegistry.INSTANCE.registerTraces(LServer.class);
			TraceRegistry.INSTANCE.registerTraces(LanguageClientExtension.class);

			// filter on tracing
			if (!TestHelper.isTestMode() || enableTraces.get()) {
				LSTracingMessageCounter.INSTANCE.setHistogramFile(LSLogUtil.INSTANCE.getHistogramLogFile(id));
				LSTracingMessageCounter.INSTANCE.startCounter();

				LSTracingMessageConsumer.INSTANCE.setTraceLogFile(LSLogUtil.INSTANCE.getTraceLogFile(id));
				LSTracingMessageConsumer.INSTANCE.startProcessor();
			}

			// we're ready; all services started, threads initialized & running
			startupLatch.countDown();

			McpEndpointStore.INSTANCE.get().start();
			// main loop; runs while the build is running
			while (DVTStartupConstants.buildRunning.get()) {

				// initialize new connection
				Socket socket = null;

				try {
					socket = ss.accept();

					if (TestHelper.isLsTestMode()) {
						socket.setTcpNoDelay(true);
					}
					// Any client connection cancels the idle-timeout shutdown.
					this.shouldTimeout.set(false);

					try {
						final Launcher<LanguageClientExtension> jsonLauncher = new Launcher.Builder<LanguageClientExtension>()
								.setLocalService(LServer.INSTANCE)
								.setRemoteInterface(LanguageClientExtension.class)
								.setInput(socket.getInputStream())
								.setOutput(socket.getOutputStream())
								.validateMessages(false)
								.configureGson(gsonbuilder -> {
									// Adds the custom deserializers and serializers to the
									// JSON-RPC Gson. The Diagnostic deserializer is added only in
									// test mode combined with LS test mode.
									gsonbuilder.registerTypeAdapter(AIAssistantInvokeToolParams.class,
											new AIInvokeToolParamsDeserializer());
									if (TestHelper.isTestMode() && TestHelper.isLsTestMode()) {
										gsonbuilder.registerTypeAdapter(Diagnostic.class, new DiagnosticDeserializer());
									}
									gsonbuilder.registerTypeAdapter(LogViewerEntryStructure.class, LogViewerEntryStructureSerializer.INSTANCE);
									gsonbuilder.registerTypeAdapter(LogViewerEntryStructureCategory.class, LogViewerEntryStructureCategorySerializer.INSTANCE);
								})
								.wrapMessages(messageConsumer -> new MessageConsumer() {

									@Override
									public void consume(Message message) throws MessageIssueException, JsonRpcException {
                                        // Records each request's id on LServer before the message
                                        // is dispatched, so the handler runs with its id already
                                        // set.
                                        if (message instanceof RequestMessage request) {
                                            LServer.INSTANCE.setCurrentId(request.getId());
                                        }
                                        // Messages go straight to the dispatcher in test mode
                                        // without traces, and through the tracing consumer
                                        // otherwise.
                                        if (TestHelper.isTestMode() && !enableTraces.get()) {
											messageConsumer.consume(message);
										} else {
											LSTracingMessageConsumer.INSTANCE.consume(message, messageConsumer);
										}
									}
								})
								.create();

						// The remote proxy must be connected before listening starts, so that
						// handlers of incoming messages can call the client.
						LClient.INSTANCE.connect(jsonLauncher.getRemoteProxy());

						// Start listening on current connection; waiting on the returned future blocks the main
						// thread until the connection ends
						Future<Void> startListening = jsonLauncher.startListening();
						// Publishing the future makes the session visible to the heartbeat, to the
						// USED query and to cancellation by stop() or STOP.
						connectionRef.set(startListening);

						// set the registry status to indicate that the tool is used
						registryStatus.setUsed(true);

						// wait for client to stop
						startListening.get();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					} finally {
						// when the connection ends, make sure it is closed before waiting for a new one
						closeConnection();

						// set the registry status to indicate that the tool is not used anymore
						registryStatus.setUsed(false);

						// When LServer reports embedded state, the first session's end shuts the
						// whole server down. stop() closes ss, so the next accept fails and the
						// loop breaks.
						if (LServer.INSTANCE.getEmbeddedState()) {
							stop();
						}
					}
				} catch (IOException e) {
					// An accept failure while running is fatal. After stop(), it is the expected
					// result of the closed socket and ends the loop.
					if (DVTStartupConstants.buildRunning.get()) {
						LSLogger.INSTANCE.fatal(e);
					} else {
						DVTLogger.INSTANCE.logError(e);
						break;
					}
				} finally {
					closeQuietly(socket);
				}
			}
		} catch (Exception e) {
			// Any exception escaping setup or the loop, including a failure to bind either socket,
			// is reported as fatal.
			LSLogger.INSTANCE.fatal(e);
		}
	}

	private long getStatusUpdateInterval() {
		String intervalEnv = System.getenv("DVT_LS_STATUS_UPDATE_INTERVAL");
		// An unset, empty or non-integer variable gives 10000 ms.
		if ((intervalEnv == null) || (intervalEnv.length() == 0)) {
			return 10000L;
		}
		try {
			return Integer.parseInt(intervalEnv);
		} catch (NumberFormatException ignore) {
			DVTLogger.INSTANCE.logError(ignore);
			return 10000L;
		}
	}

	/**
	 * Stops the server by setting build running boolean to false, stop servers and cancel all running futures (connection
	 * to the server)
	 */
	void stop() {
		// The flag is cleared first, so that thread loops failing on the sockets closed next treat
		// the failure as shutdown and exit instead of reporting it as fatal.
		DVTStartupConstants.buildRunning.set(false);

		LSTracingMessageConsumer.INSTANCE.stop();

		LSTracingMessageCounter.INSTANCE.stop();
		LSExecutor.INSTANCE.stop();

		// shutdown sockets before canceling the connectionRef
		closeReference(cSSocketRef);
		closeReference(sSSocketRef);

		// Cancelling last ends any session still blocking the main thread.
		cancelReference(connectionRef);
	}

	/**
	 * For a message with exactly one hyphen, such as "<prefix>-30", returns 30. Any other number
	 * of parts, or a non-integer suffix, returns -1, which the caller treats as "do not start".
	 */
	private int parseThreadDumpInterval(String msg) {
		String[] tokens = msg.split("-");
		if (tokens.length != 2) {
			return -1;
		}
		try {
			return Integer.parseInt(tokens[1]);
		} catch (NumberFormatException ignore) {
			DVTLogger.INSTANCE.logError(ignore);
			return -1;
		}
	}

	/**
	 * Cancels the connection reference, disconnects the client from the server and the server from the client
	 */
	public void closeConnection() {

		// cancel the current connection first, then disconnect the client
		cancelReference(connectionRef);

		// disconnect server & client
		LClient.INSTANCE.disconnect();
		LServer.INSTANCE.disconnect();
	}

	/**
	 * This method gets a message like {@link LSControlMessages} with ids and returns a response to that specific message
	 * (information about the Server)
	 * 
	 * @param message
	 *            the message received
	 * @return a string response with information requested from server
	 */
	private String handleControlMessage(String message) {
		// A null line means the peer closed without sending anything; the reply is empty.
		if (message == null) {
			return "";
		}

		if (message.equals(LSControlMessages.PING.message)) {
			return LSControlMessages.PONG.message;
		} else if (message.equals(LSControlMessages.USED.message)) {
			// Reports whether a session future is currently held, not whether LSP initialization
			// has completed.
			return Boolean.toString(connectionRef.get() != null);
		} else if (message.equals(LSControlMessages.REUSABLE.message)) {
			return Boolean.toString(LServer.INSTANCE.getEmbeddedState());
		} else if (message.equals(LSControlMessages.ID.message)) {
			return registryInfo.getId();
		} else if (message.equals(LSControlMessages.NAME.message)) {
			return registryInfo.getName();
		} else if (message.equals(LSControlMessages.PATH.message)) {
			return registryInfo.getPath();
		} else if (message.equals(LSControlMessages.BUILD.message)) {
			return registryInfo.getBuild();
		} else if (message.equals(LSControlMessages.INFO.message)) {
			return registryInfo.toJson();
		} else if (message.equals(LSControlMessages.VERSION.message)) {
			return registryInfo.getVersion();
		} else if (message.equals(LSControlMessages.MAP_VALUES.message)) {
			// Writes each map entry as key=value on its own line; an empty map gives an empty
			// reply.
			StringBuilder data = new StringBuilder();
			LServer.INSTANCE.getMapValues().entrySet().forEach(entry -> {
				data.append(entry.getKey());
				data.append("=");
				data.append(entry.getValue());
				data.append("\n");
			});

			return data.toString();
		} else if (message.equals(LSControlMessages.CLIENT_INFO.message) && clientInfoRef.get() != null) {
			return clientInfoRef.get().toJson();
		} else if (message.equals(LSControlMessages.ENVIRONMENT.message)) {
			return ServerDiagnostics.getEnvironmentVariables();
		} else if (message.equals(LSControlMessages.MEMORY.message)) {
			return ServerDiagnostics.getMemoryUsage();
		} else if (message.startsWith(LSControlMessages.START_THREAD_DUMP_COLECTOR.message)) {
			int threadDumpIntervel = parseThreadDumpInterval(message);
			// Only a positive interval starts the collector. The reply is empty either way.
			if (threadDumpIntervel > 0) {
				LSThreadDumpCollector.INSTANCE.startThreadDumpCollector(threadDumpIntervel);
			}
			return "";
        } else if (message.equals(LSControlMessages.STOP_THREAD_DUMP_COLECTOR.message)) {
            LSThreadDumpCollector.INSTANCE.stopThreadDumpCollector();
            return "";
        } else if (message.equals(LSControlMessages.STOP.message)) {
            // Ends the current session first, then shuts the whole server down. The reply is still
            // written, since only the server sockets are closed and not this accepted socket.
            closeConnection();
            stop();

            return "";
        } else if (message.equals(LSControlMessages.HEAP_HISTOGRAM.message)) {
            try {
                // Uses the JVM's DiagnosticCommand MBean: "gcRun" triggers a garbage collection
                // before "gcClassHistogram" returns the class histogram as a string.
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                ObjectName objName = new ObjectName("com.sun.management:type=DiagnosticCommand");

                server.invoke(objName, "gcRun", new Object[]{new String[]{}}, new String[]{String[].class.getName()});

                // this is a special "Diagnostic Command" used to get the heap histogram
                Object result = server.invoke(objName, "gcClassHistogram", new Object[1], new String[]{String[].class.getName()});
                return (String) result;
            } catch (InstanceNotFoundException | MalformedObjectNameException | ReflectionException
                    | MBeanException e) {
                // JMX failures are logged, and the reply is empty.
                LSLogger.INSTANCE.logError(e.getMessage());
            }
            return "";
        }
        // Unrecognised messages get an empty reply.
        return "";
    }

	/**
	 * Closes quietly the {@link Closeable} reference
	 * 
	 * @param closeableRef
	 *            REF to be closed
	 */
	private void closeReference(AtomicReference<? extends Closeable> closeableRef) {
		// Does nothing when the reference is still empty, for example when stop() runs before the
		// sockets exist.
		closeQuietly(closeableRef.get());
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// A close failure is reported through LSLogger as fatal, not ignored.
				LSLogger.INSTANCE.fatal(e);
			}
		}
	}

	/**
	 * Cancels the {@link Future}
	 * 
	 * @param futureRef
	 *            REF to be canceled
	 */
	private void cancelReference(AtomicReference<? extends Future<?>> futureRef) {
		// getAndSet(null) means that, of several racing callers, only one cancels a given future.
		// cancel(true) interrupts the thread running it.
		Future<?> future = futureRef.getAndSet(null);
		if (future != null) {
			future.cancel(true);
		}
	}

	public AtomicBoolean isRunning() {
		// Returns the shared flag itself, so callers see later changes and can change it too.
		return DVTStartupConstants.buildRunning;
	}

	public boolean isConnectionEstablished() {
		// True only when the client proxy is connected and LServer reports that it is initialized.
		if (LClient.INSTANCE.isConnected() && LServer.INSTANCE.isInitialized()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Makes the client info available to the CLIENT_INFO query and to the saved status. Any
	 * exception is logged and not passed to the caller.
	 */
	void setClientInfo(LSClientInfo clientInfo) {
		try {
			clientInfoRef.set(clientInfo);
			registryStatus.setClient(clientInfo);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
