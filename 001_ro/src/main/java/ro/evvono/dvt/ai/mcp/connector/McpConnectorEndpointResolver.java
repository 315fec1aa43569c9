/*
 * Finds or opens a connection to an MCP endpoint for a tool call, based on the connector type and
 * platform in the config. CLI mode and the shared-service platform look up by project path: first
 * among connections already held by the connection manager, then by scanning endpoint registry
 * files. The Eclipse and extension-host platforms reuse the first held connection, or else search
 * by client pid. Each candidate registry must carry a version equal to Main.getVersion() before
 * the connection manager is asked to connect it. Loops that try several candidates collect one
 * reason line per rejected candidate and append them to the final NoEndpointFoundException.
 */
package ro.evvono.dvt.ai.mcp.connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.mcp.McpRegistry;
import ro.evvono.dvt.ai.mcp.exceptions.EndpointBusyException;
import ro.evvono.dvt.ai.mcp.exceptions.EndpointConnectionErrorException;
import ro.evvono.dvt.ai.mcp.exceptions.EndpointDeserializationException;
import ro.evvono.dvt.ai.mcp.exceptions.EndpointVersionMissmatchException;
import ro.evvono.dvt.ai.mcp.exceptions.NoEndpointFoundException;
import ro.evvono.dvt.ls.LSLogUtil;
import ro.evvono.dvt.main.Main;

/**
 * Responsible of connection establishing based on given {@link McpConnectorConfig}.
 */
public class McpConnectorEndpointResolver {

	private final McpConnectorConfig config;
	private final McpConnectorEndpointConnectionManager connectionManager;

	/**
	 * Key of the tool-call parameter that supplies the project path when the config has none.
	 */
	private static final String projectPathKey = "project_path";

	public McpConnectorEndpointResolver(McpConnectorConfig config, McpConnectorEndpointConnectionManager connectionManager) {
		this.config = config;
		this.connectionManager = connectionManager;
	}

	/**
	 * Synchronized, so only one resolution runs at a time against the shared connection manager.
	 * Returns null when the connector type is neither IDE nor CLI.
	 */
	public synchronized McpConnectorEndpointConnectionRecord connect(Map<String, Object> callParams) throws Exception {
		switch (config.getConnectorType()) {
			case IDE:
				return connectForPlatform(callParams);
			case CLI:
				return connectCli(callParams);
		}

		return null;
	}

	/**
	 * With a configured endpoint id, a record already held under that id is returned first;
	 * otherwise connectEndpointById either connects or throws, so this branch never returns null.
	 * Without an id, the project path decides.
	 */
	private McpConnectorEndpointConnectionRecord connectCli(Map<String, Object> callParams) throws Exception {
		if (config.getEndpointId() != null) {
			McpConnectorEndpointConnectionRecord connectionRecord = connectionManager.getRecord(config.getEndpointId());
			if (connectionRecord != null)
				return connectionRecord;

			connectionRecord = connectEndpointById(config.getEndpointId());

			return connectionRecord;
		} else {
			String projectPath = resolveProjectPath(callParams);

			McpConnectorEndpointConnectionRecord connectionRecord = findConnectedEndpoint(projectPath);
			if (connectionRecord != null)
				return connectionRecord;

			return findEndpointByProjectPath(projectPath);
		}
	}

	/**
	 * The configured project path wins over the call parameter. The parameter is used only when it
	 * is a non-empty String; for example, {"project_path": 42} or {"project_path": ""} both throw.
	 */
	private String resolveProjectPath(Map<String, Object> callParams) throws Exception {
		String projectPath = config.getProjectPath();
		if (projectPath == null) {
			Object projectPathObj = callParams.get(projectPathKey);
			if (!(projectPathObj instanceof String))
				throw new Exception("A project path parameter should be passed as argument to this tool call!");

			projectPath = (String)projectPathObj;
			if (projectPath.isEmpty())
				throw new Exception("A project path parameter should be passed as argument to this tool call!");
		}

		return projectPath;
	}

	/**
	 * Any platform not handled by a case ends in NoEndpointFoundException.
	 */
	private McpConnectorEndpointConnectionRecord connectForPlatform(Map<String, Object> callParams) throws Exception {
		McpConnectorPlatformType knownPlatform = config.getPlatformType();
		switch (knownPlatform) {
			case ECLIPSE:
				return connectEclipse();
			case CODE_EXTENSION_HOST:
				return connectCodeExtensionHost();
			case CODE_SHARED_SERVICE:
				return connectByProjectPath(callParams);
			default:
				break;
		}

		throw new NoEndpointFoundException("Failed to coonect to any endpoint");
	}

	/**
	 * Any held record is reused, whatever pid or project it belongs to; registries are scanned
	 * only when the manager holds none.
	 */
	private McpConnectorEndpointConnectionRecord connectEclipse() throws Exception {
		McpConnectorEndpointConnectionRecord connectionRecord = connectionManager.getFirstRecord();
		if (connectionRecord != null)
			return connectionRecord;

		return findEclipseEndpointByPid();
	}

	private McpConnectorEndpointConnectionRecord connectCodeExtensionHost() throws Exception {
		McpConnectorEndpointConnectionRecord connectionRecord = connectionManager.getFirstRecord();
		if (connectionRecord != null)
			return connectionRecord;

		return connectFirstLsEndpoint();
	}

	private McpConnectorEndpointConnectionRecord connectByProjectPath(Map<String, Object> callParams) throws Exception {
		String projectPath = resolveProjectPath(callParams);

		McpConnectorEndpointConnectionRecord connectionRecord = findConnectedEndpoint(projectPath);
		if (connectionRecord != null)
			return connectionRecord;

		return findEndpointForProject(projectPath);
	}

	/**
	 * Language servers whose status files name one of the client pids each map to an
	 * "<id>.mcp.ide" file in the MCP registry dir, tried in list order until one connects. A
	 * registry that does not list the project path is skipped without a reason line; a missing
	 * file, read failure, version mismatch, busy endpoint or other connect error each adds one
	 * line.
	 */
	private McpConnectorEndpointConnectionRecord findEndpointForProject(String projectPath) throws Exception {
		List<String> matchingRegistryIds = findMatchingLsRegistryIds();
		if (matchingRegistryIds == null || matchingRegistryIds.isEmpty())
			throw new NoEndpointFoundException(String.format("Failed to find a Language Server with one of %s connected PID clients!", config.getClientPids().toString()));

		StringBuilder sb = new StringBuilder(System.lineSeparator());
		for (String lsId : matchingRegistryIds) {
			String registryFileName = lsId + ".mcp.ide";
			File lsRegistryFile = new File(McpEndpointLogger.INSTANCE.getRegistryDir(), registryFileName);
			if (!lsRegistryFile.exists()) {
				sb.append(String.format("Failed to find a DVT MCP CLI Endpoint with id: '%s'!", registryFileName))
					.append(System.lineSeparator());

				continue;
			}

			McpRegistry mcpRegistry = null;
			try {
				mcpRegistry = McpEndpointLogger.INSTANCE.readRegistry(lsRegistryFile);
			} catch (Exception e) {
				sb.append(String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", lsRegistryFile.getAbsolutePath()))
					.append(System.lineSeparator());

				continue;
			}

			if (!McpConnectorRegistryReader.INSTANCE.hasProjectPath(mcpRegistry, projectPath))
				continue;

			if (!mcpRegistry.getVersion().equals(Main.getVersion())) {
				sb.append(String.format(
						"MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!",
						Main.getVersion(), mcpRegistry.getVersion(),
						mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}

			try {
				return connectionManager.connect(mcpRegistry);
			} catch (Exception e) {
				// Here a busy endpoint is recognised by the exception message being exactly
				// "busy", not by EndpointBusyException as in the other search loops.
				if (e.getMessage().equals("busy")) {
					sb.append(String.format("DVT MCP CLI Endpoint with id: '%s' is busy!", mcpRegistry.getId()))
						.append(System.lineSeparator());

					continue;
				}
				
				sb.append(String.format("Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!", mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}
		}

		throw new NoEndpointFoundException(
				String.format("Failed to find a DVT MCP Endpoint for project: '%s'!", projectPath)
						+ sb.toString());
	}
	
	/**
	 * Only the first matching language server is tried. Unlike findEndpointForProject, each
	 * failure throws at once instead of being collected, and the project path is not checked.
	 */
	private McpConnectorEndpointConnectionRecord connectFirstLsEndpoint() throws Exception {
		List<String> matchingRegistryIds = findMatchingLsRegistryIds();
		if (matchingRegistryIds == null || matchingRegistryIds.isEmpty())
			throw new NoEndpointFoundException(String.format("Failed to find a Language Server with one of %s connected PID clients!", config.getClientPids().toString()));

		String lsId = matchingRegistryIds.get(0);
		
		String registryFileName = lsId + ".mcp.ide";
		File lsRegistryFile = new File(McpEndpointLogger.INSTANCE.getRegistryDir(), registryFileName);
		if (!lsRegistryFile.exists()) {
			throw new NoEndpointFoundException(String.format("Failed to find a DVT MCP CLI Endpoint with id: '%s'!", registryFileName));
		}

		McpRegistry mcpRegistry;
		try {
			mcpRegistry = McpEndpointLogger.INSTANCE.readRegistry(lsRegistryFile);
		} catch (Exception e) {
			throw new EndpointDeserializationException(
					String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", lsRegistryFile.getAbsolutePath()), e);
		}

		if (!mcpRegistry.getVersion().equals(Main.getVersion())) {
			throw new Exception(String.format(
					"MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!",
					Main.getVersion(), mcpRegistry.getVersion(), mcpRegistry.getId()));
		}

		try {
			return connectionManager.connect(mcpRegistry);
		} catch (Exception e) {
			if (e.getMessage().equals("busy")) {
				throw new Exception(String.format("DVT MCP CLI Endpoint with id: '%s' is busy!", mcpRegistry.getId()));
			}

			throw new Exception(String.format(
					"Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!",
					mcpRegistry.getId()));
		}
	}
	
	/**
	 * Scans the language-server registry dir for ".status" files and reads the first line starting
	 * with "clientPid" as key=value. For example, "abc.status" containing "clientPid=4242", with
	 * 4242 among the client pids, yields "abc". A missing or unlistable dir gives an empty list,
	 * which callers turn into NoEndpointFoundException.
	 */
	private List<String> findMatchingLsRegistryIds() {
		List<String> foundLanguageServerIds = new ArrayList<>();
		
		File lanaguageServerRegistryDir = LSLogUtil.INSTANCE.getRegistryDir();
		File[] lanaguageServerRegistryFiles = lanaguageServerRegistryDir.listFiles();
		if (lanaguageServerRegistryFiles == null)
			return foundLanguageServerIds;
		
		McpConnectorLogger.INSTANCE.log("Searching LS Registry with one of '" + config.getClientPids() +  "' connected PID clients...");
		
		for (File lsRegistryFile : lanaguageServerRegistryFiles) {
			if (!lsRegistryFile.getName().endsWith(".status"))
				continue;

			Integer connectedClientPid = null;

			try (BufferedReader br = new BufferedReader(new FileReader(lsRegistryFile))) {
			    String line;
			    while ((line = br.readLine()) != null) {
			        if (!line.startsWith("clientPid"))
			        	continue;
			        
			        // A line split into anything other than two parts, such as "clientPid=1=2",
			        // stops reading this file and leaves the pid unset. A non-numeric value throws
			        // inside the try and is likewise treated as no pid.
			        String[] split = line.split("=");
			        if (split.length != 2)
			        	break;
			        
			        connectedClientPid = Integer.parseInt(split[1]);
			        break;
			    }
			    
			} catch (Exception e) {
				// unreadable status file: treated as having no client pid
			}

			if (connectedClientPid != null && config.getClientPids().contains(connectedClientPid)) {
				// Strips the ".status" suffix to get the id, so "abc.status" becomes "abc".
				foundLanguageServerIds.add(lsRegistryFile.getName().substring(0, lsRegistryFile.getName().length() - ".status".length()));
			}
		}
		
		return foundLanguageServerIds;
	}

	/**
	 * Looks only at the first configured client pid. Candidates are registry files ending in
	 * ".ide" whose host pid equals that pid, and the first one that connects is returned.
	 */
	private McpConnectorEndpointConnectionRecord findEclipseEndpointByPid() throws NoEndpointFoundException {
		File[] files = McpEndpointLogger.INSTANCE.getRegistryDir().listFiles();
		if (files == null)
			throw new NoEndpointFoundException(
					String.format("Failed to find a DVT MCP IDE Endpoint for DVT Eclipse with pid: '%s'!",
							config.getClientPids().get(0)));

		StringBuilder sb = new StringBuilder(System.lineSeparator());
		McpConnectorLogger.INSTANCE.log("Searching endpoint for '" + config.getClientPids().get(0) +  "' Eclipse PID...");
		for (File endpointFile : files) {
			if (endpointFile.getName().endsWith(".status"))
				continue;
			
			if (!endpointFile.getName().endsWith(".ide"))
				continue;

			McpRegistry mcpRegistry = null;
			try {
				mcpRegistry = McpEndpointLogger.INSTANCE.readRegistry(endpointFile);
			} catch (Exception e) {
				McpConnectorLogger.INSTANCE.log(String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", endpointFile.getAbsolutePath()), e);

				continue;
			}

			// Registries hosted by other processes are skipped without adding a reason line.
			if (!mcpRegistry.getHostPid().equals(config.getClientPids().get(0)))
				continue;

			if (!mcpRegistry.getVersion().equals(Main.getVersion())) {
				sb.append(String.format(
						"MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!",
						Main.getVersion(), mcpRegistry.getVersion(),
						mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}

			try {
				return connectionManager.connect(mcpRegistry);
			} catch (EndpointBusyException e) {
				sb.append(String.format("DVT MCP CLI Endpoint with id: '%s' is busy!", mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			} catch (Exception e) {
				sb.append(String.format("Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!", mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}
		}

		throw new NoEndpointFoundException(
				String.format("Failed to find a DVT MCP IDE Endpoint for DVT Eclipse with pid: '%s'!", config.getClientPids().get(0))
						+ sb.toString());
	}

	/**
	 * Walks the held connections in the order of the manager's entry set and re-reads each
	 * registry by its key. Keys whose registry cannot be read are skipped, and the first registry
	 * listing the project path wins. Returns null when none match, so callers fall back to a
	 * registry scan.
	 */
	private McpConnectorEndpointConnectionRecord findConnectedEndpoint(String projectPath) {
		Set<Entry<String, McpConnectorEndpointConnectionRecord>> entries = connectionManager.getEntries();
		for (Entry<String, McpConnectorEndpointConnectionRecord> entry : entries) {
			McpRegistry mcpRegistry = McpConnectorRegistryReader.INSTANCE.readRegistry(entry.getKey());
			if (mcpRegistry == null)
				continue;

			if (!McpConnectorRegistryReader.INSTANCE.hasProjectPath(mcpRegistry, projectPath))
				continue;

			McpConnectorLogger.INSTANCE.log("Using already connected '" + mcpRegistry.getId() + "' for project " + projectPath);
			return entry.getValue();
		}

		return null;
	}

	/**
	 * Scans only ".cli" registry files. Registries not listing the project path are skipped
	 * silently, while read failures are logged rather than added to the reason lines.
	 */
	private McpConnectorEndpointConnectionRecord findEndpointByProjectPath(String projectPath) throws NoEndpointFoundException {
		File[] files = McpEndpointLogger.INSTANCE.getRegistryDir().listFiles();
		if (files == null)
			throw new NoEndpointFoundException(
					String.format("Failed to find a DVT MCP Endpoint for project: '%s'!", projectPath));

		StringBuilder sb = new StringBuilder(System.lineSeparator());
		McpConnectorLogger.INSTANCE.log("Searching endpoint for '" + projectPath +  "' project path...");
		for (File endpointFile : files) {
			if (!endpointFile.getName().endsWith(".cli"))
				continue;
			
			if (endpointFile.getName().endsWith(".status"))
				continue;

			McpRegistry mcpRegistry;
			try {
				mcpRegistry = McpEndpointLogger.INSTANCE.readRegistry(endpointFile);
			} catch (Exception e) {
				McpConnectorLogger.INSTANCE.log(String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", endpointFile.getAbsolutePath()), e);

				continue;
			}

			if (!McpConnectorRegistryReader.INSTANCE.hasProjectPath(mcpRegistry, projectPath))
				continue;

			if (!mcpRegistry.getVersion().equals(Main.getVersion())) {
				sb.append(String.format(
						"MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!",
						Main.getVersion(), mcpRegistry.getVersion(),
						mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}

			try {
				return connectionManager.connect(mcpRegistry);
			} catch (EndpointBusyException e) {
				sb.append(String.format("DVT MCP CLI Endpoint with id: '%s' is busy!", mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			} catch (Exception e) {
				sb.append(String.format("Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!", mcpRegistry.getId()))
					.append(System.lineSeparator());

				continue;
			}
		}

		throw new NoEndpointFoundException(
				String.format("Failed to find a DVT MCP Endpoint for project: '%s'!", projectPath)
						+ sb.toString());
	}

	/**
	 * The id must equal the whole file name, suffix included, because only names ending in ".cli"
	 * are compared. So "x.cli" finds file "x.cli", while "x" never matches. Every failure throws a
	 * specific exception type, so callers can tell the cases apart.
	 */
	private McpConnectorEndpointConnectionRecord connectEndpointById(String connectId)
			throws Exception {
		File[] files = McpEndpointLogger.INSTANCE.getRegistryDir().listFiles();
		if (files == null)
			throw new NoEndpointFoundException(String.format("Failed to find a DVT MCP CLI Endpoint with id: '%s'!", connectId));

		McpConnectorLogger.INSTANCE.log("Searching endpoint with id: '" + connectId +  "'...");
		File endpointFile = null;
		for (File file : files) {
			if (!file.getName().endsWith(".cli"))
				continue;

			if (file.getName().equals(connectId)) {
				endpointFile = file;
				break;
			}
		}

		if (endpointFile == null)
			throw new NoEndpointFoundException(String.format("Failed to find a DVT MCP CLI Endpoint with id: '%s'!",
					connectId));

		McpRegistry mcpRegistry = null;
		try {
			mcpRegistry = McpEndpointLogger.INSTANCE.readRegistry(endpointFile);
		} catch (Exception e) {
			McpConnectorLogger.INSTANCE.log(
					String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", endpointFile.getAbsoluteFile()), e);

			throw new EndpointDeserializationException(
					String.format("Failed to deserialize '%s' DVT MCP Endpoint registry!", endpointFile.getAbsoluteFile()));
		}

		if (!mcpRegistry.getVersion().equals(Main.getVersion())) {
			throw new EndpointVersionMissmatchException(String.format(
					"MCP Connector version (%s) is not compatible with the DVT MCP Endpoint version ('%s') (id: '%s')!",
					Main.getVersion(), mcpRegistry.getVersion(), mcpRegistry.getId()));
		}

		try {
			return connectionManager.connect(mcpRegistry);
		} catch (EndpointBusyException e) {
			// Rewraps the busy exception with the endpoint id in the message and keeps the
			// original as the cause.
			throw new EndpointBusyException(String.format("DVT MCP CLI Endpoint with id: '%s' is busy!", mcpRegistry.getId()), e);
		} catch (Exception e) {
			throw new EndpointConnectionErrorException(String.format(
					"Failed to connect to the DVT MCP Endpoint with id: '%s' due to an unexpected error!",
					mcpRegistry.getId()), e);
		}
	}
}
