/*
 * Holds the settings of a primary server and its cache, filled in through setters, and turns them
 * into an "sosadmin create" command line that SosTestingUtils runs. Callers set the fields, call
 * one of the create methods, and can call clearServerInfo to reuse the object for another server.
 * The create methods differ in whether they run in a given environment, whether a cache section is
 * added, and whether they read this object's fields or those of a passed SosServer.
 */
package MiroRa;

public class SosServer {
	
	/**
	 * Every create method hands its finished command to this helper and returns the
	 * MiroRaExecRetWrap it gives back.
	 */
	private SosTestingUtils utils=new SosTestingUtils();
//servers properties
 private String serverName=null;
 private String serverType=null;
 private String hostName=null;
 private int  cmdPort=0;
 private int  dataPort=0;
 private String optimization=null;
 private String auditInfo=null;
 private String authInfo=null;
 //cache properties
 private String cacheHost=null;
 private int 	cacheCmdPort=0;
 private int 	cacheDataPort=0;
 private String cachePath=null;
 private int 	cacheNoOfRevs=0;
 private String cacheAutoUpdateInfo=null;
 
 
public void setServerName(String serverName){
	 this.serverName=serverName;
 }
 
public void setServerType(String serverType){
	 this.serverType=serverType;
	 	}
 public void setHostName(String hostName){
	 this.hostName=hostName;
	 	}
public void  setCmdPort(int cmdPort){
	 this.cmdPort=cmdPort;
}
 public void  setDataPort(int dataPort){
	 this.dataPort=dataPort;
	 	}
 public void setServerOpt(String optimization){
	 this.optimization=optimization;
	 	}
 public void setAuditInfo(String auditInfo){
	 this.auditInfo=auditInfo;
	 	}
 public void setAuthInfo(String authInfo){
	 this.authInfo=authInfo;
	 	}
 public void setCacheHost(String cacheHost){
	 this.cacheHost=cacheHost;
	 	}
 public void setCacheCmdPort(int cacheCmdPort){
	 this.cacheCmdPort=cacheCmdPort;
	 	}
 public void setCacheDataPort(int cacheDataPort){
	 this.cacheDataPort=cacheDataPort;
	 	}
 public void setCachePath(String cachePath){
	 this.cachePath=cachePath;
	 	}
 public void setCacheNoOfRevs(int cacheNoOfRevs){
	 this.cacheNoOfRevs=cacheNoOfRevs;
	 	}
 public void setCacheAutoUpdateInfo(String cacheAutoUpdateInfo){
	 this.cacheAutoUpdateInfo=cacheAutoUpdateInfo;
	 	}

//getter methods

 public String getServerName(String serverName){
	 return serverName;
 }
 
public String getServerType(String serverType){
	 return serverType;
	 	}
 public String getHostName(String hostName){
	 return hostName;
	 	}
public int  getCmdPort(int cmdPort){
	 return cmdPort;
}
 public int  getDataPort(int dataPort){
	 return dataPort;

	 	}
 public String getServerOpt(String optimization){
	 return optimization;
	 	}
 public String getAuditInfo(String auditInfo){
	 return auditInfo;
	 	}
 public String getAuthInfo(String authInfo){
	 return authInfo;
	 	}
 public String getCacheHost(String cacheHost){
	 return cacheHost;
	 	}
 public int getCacheCmdPort(int cacheCmdPort){
	 return cacheCmdPort;
	 	}
 public int getCacheDataPort(int cacheDataPort){
	 return cacheDataPort;
	 	}
 public String getCachePath(String cachePath){
	 return cachePath;
	 	}
 public int getCacheNoOfRevs(int cacheNoOfRevs){
	 return cacheNoOfRevs;
	 	}
 public String getCacheAutoUpdateInfo(String cacheAutoUpdateInfo){
	 return cacheAutoUpdateInfo;
	 	}
 
 
 
/*
 * method will clear all active server
 * (information are cleared from java objects!!)
 */
public void clearServerInfo(){
	// Resets every field to the same default as its initializer (null for strings, 0 for ports and
	// counts), so a following create call starts from an empty configuration.
	auditInfo=null;
	authInfo=null;
	cacheAutoUpdateInfo=null;
	cacheCmdPort=0;
	cacheDataPort=0;
	cacheHost=null;
	cacheNoOfRevs=0;
	cachePath=null;
	cmdPort=0;
	dataPort=0;
	hostName=null;
	optimization=null;
	serverName=null;
	serverType=null;
	
	
}
public MiroRaExecRetWrap createServer(){
// Fields are joined in a fixed order with single spaces; by string concatenation a null string
// field appears as the text null, and an unset port appears as 0.
String primaryServer=		
	(serverName+" "+serverType+" "+hostName+" "+
		String.valueOf(cmdPort)+" "+String.valueOf(dataPort)+" "+
		optimization+" "+auditInfo+" "+authInfo);
String cacheServer=	
		(  cacheHost+" "+String.valueOf(cacheCmdPort)+" "+
	               String.valueOf(cacheDataPort)+" "+cachePath+" "+
				String.valueOf(cacheNoOfRevs)+" "+cacheAutoUpdateInfo);
// The command is the primary section followed by the cache section, always eight primary values
// and six cache values.
String cmd="sosadmin create "+primaryServer+" "+cacheServer;
return utils.runCmd(cmd);
}
/**
 * Reads the fields of the sosServer argument rather than this instance, and passes env through to
 * runCmdWithinEnv.
 */
public MiroRaExecRetWrap createServerInEnv(SosServer sosServer ,String[] env){
	String passingInfo="";
	//optional audit and auth options
	if(sosServer.auditInfo!=null)passingInfo=(sosServer.auditInfo+" ");
	if(sosServer.authInfo!=null)passingInfo+=(sosServer.authInfo);
	
	
	String primaryServer=		
		(sosServer.serverName+" "+sosServer.serverType+" "+sosServer.hostName+" "+
			String.valueOf(sosServer.cmdPort)+" "+String.valueOf(sosServer.dataPort)+" "+
			sosServer.optimization+" "+passingInfo);
	
	// The literal no_cache takes the place of the cache section; with both audit and auth null the
	// primary part ends in a space, so two spaces come before it.
	String cmd="sosadmin create "+primaryServer+ " no_cache";
	return utils.runCmdWithinEnv(cmd,env);
}
/**
 * Builds the same primary section as createServerInEnv, but appends the argument's six cache
 * values instead of no_cache.
 */
public MiroRaExecRetWrap createServerWithCacheInEnv(SosServer sosServer ,String[] env){
	//optional audit and auth options
	String passingInfo="";
	if(sosServer.auditInfo!=null)passingInfo=(sosServer.auditInfo+" ");
	if(sosServer.authInfo!=null)passingInfo+=(sosServer.authInfo);   
	
	String primaryServer=		
		(sosServer.serverName+" "+sosServer.serverType+" "+sosServer.hostName+" "+
			String.valueOf(sosServer.cmdPort)+" "+String.valueOf(sosServer.dataPort)+" "+
			sosServer.optimization+" "+passingInfo);
	
	// Unlike audit and auth, cache values are not checked for null, so an unset cache host or path
	// appears as the text null.
	String cacheServer=		
		(sosServer.cacheHost+" "+String.valueOf(sosServer.cacheCmdPort)+" "+
				String.valueOf(sosServer.cacheDataPort)+" "+sosServer.cachePath+" "+
				String.valueOf(sosServer.cacheNoOfRevs)+" "+sosServer.cacheAutoUpdateInfo);
	
	String cmd="sosadmin create "+primaryServer+" "+cacheServer;
	return utils.runCmdWithinEnv(cmd,env);	
}

}
