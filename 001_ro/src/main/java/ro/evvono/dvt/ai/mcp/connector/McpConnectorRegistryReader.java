/*
 * Loads an endpoint's registry from a file named after its id inside the logger's registry
 * directory. It also checks whether a project path matches any path listed in that registry.
 * Failures come back as null or false, never as exceptions.
 */
package ro.evvono.dvt.ai.mcp.connector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.mcp.McpRegistry;

public enum McpConnectorRegistryReader {
	INSTANCE;
	
	public McpRegistry readRegistry(String endpointId) {
		// A null id returns null at once, so the disk is never read.
		if (endpointId == null)
			return null;

		try {
	        var registryFile = new File(McpEndpointLogger.INSTANCE.getRegistryDir(), endpointId);
	        var registry = McpEndpointLogger.INSTANCE.readRegistry(registryFile);
	        return registry;
		} catch (Exception e) {
			McpConnectorLogger.INSTANCE.log("Failed to read registry for connected endpoint with id=" + endpointId, e);
		}
		
		return null;
	}
	
	public boolean hasProjectPath(McpRegistry registry, String projectPath) {
	    if (registry == null || projectPath == null)
	        return false;
	    
	    Path targetPath;
	    try {
	        targetPath = Paths.get(projectPath);
	    } catch (Exception e) {
	        return false;
	    }

	    Set<String> registeredPaths = registry.getProjectPaths();
	    if (registeredPaths == null || registeredPaths.isEmpty())
	        return false;

	    for (String registeredString : registeredPaths) {
	        if (registeredString == null) 
	        	continue;
	        
	        try {
	            Path registeredPath = Paths.get(registeredString);
	            
	            // Files.isSameFile compares file identity, so symlinks and different spellings of
	            // one directory still match. It throws when a path does not exist, and the empty
	            // catch treats that entry as no match.
	            if (Files.isSameFile(targetPath, registeredPath)) 
	                return true;
	                
	        } catch (Exception e) {
	        }
	    }

	    return false;
	}
}
