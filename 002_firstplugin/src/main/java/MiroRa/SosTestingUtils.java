/*
 * Runs SOS command-line operations and local file checks for test code, returning each external
 * process result as a MiroRaExecRetWrap holding exit status, stdout and stderr. runSosCmd, and the
 * status helpers built on it, first reload the installation and servers directories through
 * getPreferences into static fields. They then start the soscmd binary under that installation, in
 * an open workspace project. The instance helpers use runCmd instead, which runs in the JVM's
 * working directory, and the check-in, checkout and populate helpers keep the latest result in
 * retWrap. Checksum comparison selects an object before reading SOS environment values, and the
 * counting methods accumulate into instance counters that callers reset through the setters.
 */
package MiroRa;

import firstplugin.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

/**
* Helpers for running SOS commands and checking their results in tests.
*/

public class SosTestingUtils implements MiroRaConstants{

	/**
	 * Pattern for currDateTime: four-digit year, month and day, then 24-hour hours, minutes and
	 * seconds.
	 */
	private static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	private String userName;
	private String repositoryPath;
	private String serversDir;
	/**
	 * Static, so all instances share it; getPreferences overwrites it on every runSosCmd call, and
	 * it can end up null when there is no preference store and TALDATO_DIR is unset.
	 */
	private static String taldato_dir ;
	/**
	 * Shared and refreshed the same way as taldato_dir, from sos_servers_dir or SOS_SERVERS_DIR.
	 */
	private static String sos_servers_dir ;
	/**
	 * Holds the result of the most recent checkInObj, checkOutObj, cancelCheckOutObj, userevObj,
	 * populateObj or unpopulateObj call, so callers can read its output after the boolean comes
	 * back.
	 */
	private MiroRaExecRetWrap retWrap;
	
	/**
	 * Running total for countFilesBelow and countWritableFilesBelow; neither resets it, so set it
	 * to 0 before a fresh count.
	 */
	private int fileCtr = 0;
	
	public int getFileCtr() {
		return fileCtr;
	}

	public void setFileCtr(int fileCtr) {
		this.fileCtr = fileCtr;
	}

	public int getDirsCtr() {
		return dirsCtr;
	}

	public void setDirsCtr(int dirsCtr) {
		this.dirsCtr = dirsCtr;
	}

	public int getChildCtr() {
		return childCtr;
	}

	public void setChildCtr(int childCtr) {
		this.childCtr = childCtr;
	}

	/**
	 * Incremented by countAllDirsBelow for each subdirectory found.
	 */
	private int dirsCtr = 0;
	/**
	 * Incremented by countDirsAndFilesBelow for every entry, file or directory.
	 */
	private int childCtr = 0;

	public SosTestingUtils(){
		
		retWrap = new MiroRaExecRetWrap();
	}
	
	public SosTestingUtils(String taldato_dir, String servers_dir){
		
		retWrap = new MiroRaExecRetWrap();
	}
	
	/**
	 * Starts cmd as a single program path, since ProcessBuilder does not split one string into
	 * arguments. The env entries are added on top of the inherited environment, and the process
	 * runs in pwd. If starting or waiting fails, the exception is swallowed and exit status 256 is
	 * returned with empty buffers.
	 */
	public MiroRaExecRetWrap runSosCmdEnv(String cmd, String pwd, Map<String, String> env)
	{
		int exitStatus = 256;
		StringBuffer cmdBuf = new StringBuffer();
		cmdBuf.append(cmd);
		
		
		StringBuffer commandOutput = new StringBuffer();
		StringBuffer commandErr = new StringBuffer();
		
		commandOutput.append("");
		commandErr.append("");
		
		try 
		{
			Runtime run = Runtime.getRuntime();
			ProcessBuilder procBuilder = new ProcessBuilder(cmdBuf.toString());
			Map<String, String>env1 = procBuilder.environment();
			env1.putAll(env);
			procBuilder.directory(new File(pwd));
			Process pr = procBuilder.start();
			exitStatus = pr.waitFor();
			
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while((line=buf.readLine())!=null)
			{
				commandOutput.append(line);
				commandOutput.append("\n");
			}
			
			BufferedReader buf1 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while((line=buf1.readLine())!=null)
			{
				commandErr.append(line);
				commandErr.append("\n");
			}
			
		}catch(InterruptedException | IOException e){
			
		}
		MiroRaExecRetWrap retWrap = new MiroRaExecRetWrap();
		retWrap.setExitStatus(exitStatus);
		retWrap.setStdOut(commandOutput);
		retWrap.setStdErr(commandErr);
		
		return retWrap;
		
	}

	/**
	 * Reads the plugin preference keys pathPreference and sos_servers_dir when a store is
	 * available, otherwise the trimmed TALDATO_DIR and SOS_SERVERS_DIR environment variables.
	 */
	public static void getPreferences(){
		
		
		try{

			IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
			// Reset before reading, so an exception after the store lookup leaves empty values
			// rather than the previous call's.
			taldato_dir = "";
			sos_servers_dir = "";
			
			if(ips != null){

				taldato_dir = ips.getString("pathPreference");
				sos_servers_dir = ips.getString("sos_servers_dir");
			}else{

				taldato_dir = System.getenv("TALDATO_DIR");
				if(taldato_dir != null){

					taldato_dir = taldato_dir.trim();
				}

				sos_servers_dir = System.getenv("SOS_SERVERS_DIR");
				if(sos_servers_dir != null ){

					sos_servers_dir = sos_servers_dir.trim();
				}
			}
		}catch(Exception e){

			System.err.println("ERROR IN getPref()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs soscmd status with the filter on "." and maps each object path to its status column.
	 * Each output line is trimmed and split at its first tab, and lines without a tab are skipped.
	 * A path longer than two characters loses its first two: "./lib/a.v" becomes "lib/a.v". A
	 * non-zero exit gives an empty map, and a duplicate path keeps the later line's status.
	 */
	public static Map<String, String> getStartupStatus(String filter){
		List<String> argList = new ArrayList<String>();
		Map<String, String> retMap = new HashMap<String, String>();
		
		argList.add(".");
		List<String> cmdList = new ArrayList<String>();
		cmdList.add("soscmd");
		cmdList.add("status");
		cmdList.add(filter);
		cmdList.add("-f%S\\t%P");
		
		MiroRaExecRetWrap retVal;
		retVal = retVal = new MiroRaExecRetWrap();
		
		// "." comes after the filter and format arguments, and runSosCmd replaces the leading
		// "soscmd" with the full installation path.
		retVal = runSosCmd(cmdList, "", argList);
		if(retVal.getExitStatus() == 0){
			StringTokenizer strTok = new StringTokenizer(retVal.getStdOut().toString(), "\n");
			while(strTok.hasMoreTokens()){
				String st = strTok.nextToken().trim();
				String[] temp =  st.split("\\t", 2);
				if(temp.length > 1){
					String path = temp[1];
					if(path.length() > 2 ){
						path = path.substring(2);	
					}
					retMap.put(path,temp[0]);	
				}
			}
		}
		
		return  retMap;
	}
	
	/**
	 * Checks the plugin's stored TALDATO_DIR first, and falls back to the environment variable
	 * only when that is null or empty; returns true when either gives a non-empty string.
	 */
	public boolean isClioDirSet(){
		String str = "";
		boolean ret = false;
		
		str = Activator.getDefault().getTALDATO_DIR();
    	if(str == null || str.equals("")){
    		str = System.getenv("TALDATO_DIR");
    	}
		
    	if(str != null && str.length() > 0){
    		return true;
    	}
    	return ret;
	}
	
	/**
	 * Returns one trimmed line per stdout line of soscmd status -sall for the given arguments, and
	 * an empty list when soscmd exits non-zero.
	 */
	public static List<String> getStatus(List<String> argList){
	
		List<String> retList = new ArrayList<String>();
		
		List<String> cmdList = new ArrayList<String>();
		cmdList.add("soscmd");
		cmdList.add("status");
		cmdList.add("-sall");
		cmdList.add("-f%S");
		
		Activator.getMiroRa();
		
		MiroRaExecRetWrap retVal = runSosCmd(cmdList, "", argList);
		if(retVal.getExitStatus() ==0){
			StringTokenizer strTok = new StringTokenizer(retVal.getStdOut().toString(), "\n");
			while(strTok.hasMoreTokens()){
				String st = strTok.nextToken().trim();
			
				retList.add(st);
				
			}
			return retList;
		}else{
			return retList;
		}
	}

	/**
	 * cmdL and argList are joined in that order. The first element is always replaced by
	 * TALDATO_DIR/bin/soscmd, so cmdL's first entry only reserves the slot.
	 */
	public static MiroRaExecRetWrap runSosCmd(List<String> cmdL, String clioDir, List<String> argList)
	{
		int exitStatus = 256;
		StringBuffer cmdBuf = new StringBuffer();
		ProcessBuilder procBuilder = null;
		// Reloaded on every call, so later preference changes reach the next command.
		getPreferences();
		
		List<String> cmdList = new ArrayList<String>();
		if(cmdL != null && !cmdL.isEmpty()){
			cmdList.addAll(cmdL);
		}
		
		if(argList != null && !argList.isEmpty()){
			cmdList.addAll(argList);
		}
	
		// At least one element is needed across cmdL and argList; with both null or empty, get(0)
		// throws IndexOutOfBoundsException, which nothing here catches.
		String cmd = cmdList.get(0);
		
		String sep = System.getProperty("file.separator");
		// With TALDATO_DIR set to /opt/sos on a slash-separated system, this gives
		// /opt/sos/bin/soscmd.
		cmd = taldato_dir+sep+"bin"+sep+"soscmd";
		cmdList.set(0, cmd);
		
		StringBuffer commandOutput = new StringBuffer();
		StringBuffer commandErr = new StringBuffer();
		
		commandOutput.append("");
		commandErr.append("");
		
		try 
		{		
			Runtime run = Runtime.getRuntime();
			procBuilder = new ProcessBuilder(cmdList);
			
			Map<String, String>env = procBuilder.environment();
			
			// Hands the resolved directories to the child process so soscmd sees the same
			// installation and servers settings.
			env.put("TALDATO_DIR", taldato_dir);
			env.put("SOS_SERVERS_DIR", sos_servers_dir);
			
			// Run in the location of the last open workspace project
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject[] prjArr = root.getProjects();
			String pwd = "";
			// pwd stays empty when no project is open.
			for(int i1 = 0; i1 < prjArr.length ; i1++){
				if(prjArr[i1].isOpen()){
					pwd = prjArr[i1].getLocation().toOSString();
				}
			}			
			procBuilder.directory(new File(pwd));
			Process pr = procBuilder.start();
			
			// Stdout is drained completely before stderr is read, and waitFor runs only after both
			// reads.
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while((line=buf.readLine())!=null)
			{
				commandOutput.append(line);
				commandOutput.append("\n");
			}
			BufferedReader buf1 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while((line=buf1.readLine())!=null)
			{
				commandErr.append(line);
				commandErr.append("\n");
			}
			// On IOException or interruption the trace is printed, and the 256 default is returned
			// with whatever output was collected.
			exitStatus = pr.waitFor();
			buf.close();
			buf1.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		MiroRaExecRetWrap retWrap = new MiroRaExecRetWrap();
		retWrap.setExitStatus(exitStatus);
		retWrap.setStdOut(commandOutput);
		retWrap.setStdErr(commandErr);
		
		return retWrap;	
	}
	
	
	/**
	 * Runtime.exec splits cmd on whitespace and runs it without a shell, with the inherited
	 * environment, so quoted arguments or paths containing spaces are broken apart. Failures are
	 * swallowed and report exit status 256.
	 */
	public MiroRaExecRetWrap runCmd(String cmd)
	{
		int exitStatus = 256;
		StringBuffer commandOutput = new StringBuffer();
		StringBuffer commandErr = new StringBuffer();
		
		commandOutput.append("");
		commandErr.append("");
		
		try 
		{
			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(cmd);
			exitStatus = pr.waitFor();
			
			
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while((line=buf.readLine())!=null)
			{
				commandOutput.append(line);
				commandOutput.append("\n");
			}
			
			BufferedReader buf1 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while((line=buf1.readLine())!=null)
			{
				commandErr.append(line);
				commandErr.append("\n");
			}
			
		}catch(InterruptedException | IOException e){
			
		}
		MiroRaExecRetWrap retWrap = new MiroRaExecRetWrap();
		retWrap.setExitStatus(exitStatus);
		retWrap.setStdOut(commandOutput);
		retWrap.setStdErr(commandErr);
		
		return retWrap;
		
	}
	
	/**
	 * Works like runCmd, except that a non-null env array of NAME=value strings replaces the
	 * child's whole environment rather than adding to it; null inherits the parent's.
	 */
	public MiroRaExecRetWrap runCmdWithinEnv(String cmd, String[] env)
	{
		int exitStatus = 256;
		StringBuffer commandOutput = new StringBuffer();
		StringBuffer commandErr = new StringBuffer();
		
		try 
		{
			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(cmd,env);
			exitStatus = pr.waitFor();
			
			
			
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line;
			while((line=buf.readLine())!=null)
			{
				commandOutput.append(line);
				commandOutput.append("\n");
			}
			
			BufferedReader buf1 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while((line=buf1.readLine())!=null)
			{
				commandErr.append(line);
				commandErr.append("\n");
			}
			
		}catch(InterruptedException | IOException e){
			
		}
		
		MiroRaExecRetWrap retWrap = new MiroRaExecRetWrap();
		retWrap.setExitStatus(exitStatus);
		retWrap.setStdOut(commandOutput);
		retWrap.setStdErr(commandErr);
		
		return retWrap;
		
	}
	public String getObjectStatus(String objName, String inStatus){
		return null;
	}
	public void setObjectStatus(String objName, String inStatus){
		
	}
	/**
	 * Goes through runCmd, so soscmd is found on PATH rather than under the TALDATO_DIR path that
	 * runSosCmd uses.
	 */
	public void clearSelection(){
		runCmd("soscmd unselect");
	}
	
	
	/**
	 * Overwrites filename with the current timestamp; I/O errors print only "Exception ".
	 */
	public void writeFile(String filename){
		
		try {
			 BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		        out.write(currDateTime());
		        out.close();
		} catch (IOException e) {
			System.out.println("Exception ");
			
		}
	}
	
	/**
	 * Writes the timestamp to test.txt in the working directory, replacing its contents.
	 */
	public void writeToFile(String filename){
		try{
			
			BufferedWriter out = new BufferedWriter(new FileWriter("test.txt"));
		    out.write(currDateTime());
			out.close();
		} catch (IOException e)
	    {
	         System.out.println("Exception ");       
	    }
	}
	/**
	 * Writes text to test.txt in the working directory, replacing its contents.
	 */
	public void writeToFile(String filename, String text){
		try{
			
			BufferedWriter out = new BufferedWriter(new FileWriter("test.txt"));
		    out.write(text);
			out.close();
		} catch (IOException e)
	    {
	         System.out.println("Exception ");       
	    }
	}	
	/**
	 * Formats the current moment with DATE_FORMAT_NOW in the default time zone.
	 */
	public String currDateTime(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime()).toString();
	}

	/**
	 * FileWriter opens success.list without append, so each call replaces the previous result.
	 */
	public void printSuccessTestResult(String result){
		try{
			
			BufferedWriter out = new BufferedWriter(new FileWriter("success.list"));
		    out.write(result);
			out.close();
		} catch (IOException e)
	    {
	         System.out.println("Exception ");       
	    }
	}
	/**
	 * Opens fail.list without append, so only the latest result remains.
	 */
	public void printFailTestResult(String result){
		try{
			
			BufferedWriter out = new BufferedWriter(new FileWriter("fail.list"));
		    out.write(result);
			out.close();
		} catch (IOException e)
	    {
	         System.out.println("Exception ");       
	    }
	}	
	
	/**
	 * Prints to stdout between dashed lines, with a local-time stamp in year/month/day form.
	 */
	public void printTestCaseOutputOnFail(String testCaseName, String stdOut, String stdErr){
		
		try{
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		
		System.out.println("------------------------------------------------------------------------------------------------------------------");
		System.out.println("["+dateFormat.format(date)+"] Command Output for  testcase "+testCaseName);
		System.out.println("STDOUT\n" + stdOut);
		System.out.println("STDERR\n" + stdErr);
		System.out.println("-------------------------------------------------------------------------------------------------------------------");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs soscksum under TALDATO_DIR. Empty or non-numeric output throws NumberFormatException,
	 * which is unchecked.
	 */
	public  long calculateChecksum(String filename) throws IOException {
		MiroRaExecRetWrap result = new MiroRaExecRetWrap();
	
		String SosDir = getClioInstallationDir();
	    

	    // Checksum computed by the soscksum tool of the installation
	    result =  runCmd(SosDir+"/rc_plugins/utils/soscksum "+filename);

	    
	    // Takes the whole trimmed stdout, so any extra text from soscksum makes the parse fail.
	    return Long.parseLong(result.getStdOut().toString().trim());


	}
	
	/**
	 * Returns checksums in the same order as files; the first exception stops the loop and
	 * propagates.
	 */
	public ArrayList<Long> calculateSOSchecksum(ArrayList<String> files) throws IOException {
		ArrayList<Long> cksum = new ArrayList<Long>();
		
	   
	    for(int counter = 0; counter < files.size(); counter++)
	    {
	    	cksum.add(calculateSOSChecksum(files.get(counter)));
	    }
	    return cksum;
	}
	
	public long calculateSOSChecksum(String filename) throws IOException {
		// Select file in SOS so that environment variable could be set.
		runCmd("soscmd select "+filename);
		// An empty or non-numeric value makes the following parseLong throw NumberFormatException.
		String sosChecksum = getEnv("SOS_Checksum");
		
		return Long.parseLong(sosChecksum);
	}
	

	public boolean compareChecksum(long firstChecksum,long secondChecksum)
	{
		if(firstChecksum == secondChecksum)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public long getObjCkSumFromSos(String obj){
		return 0;
	}


	/**
	 * Returns true only for a non-empty list in which every file is readable and not writable, and
	 * stops at the first file that fails; an empty list gives false.
	 */
	public boolean checkFileReadOnlyPermissions(ArrayList<String> files)
	{
		boolean correctStatus = false;

		for(int counter = 0; counter < files.size(); counter++)
		{
			File f = new File(files.get(counter).toString());

			if (f.canRead() && !f.canWrite())
			{
				correctStatus = true;
			}
			else
			{
				correctStatus = false;
				break;
			}
		}
		if(correctStatus == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Returns true only for a non-empty list in which every file is writable; an empty list gives
	 * false.
	 */
	public boolean checkFileWritePermissions(ArrayList<String> files)
	{
		boolean correctStatus = false;

		for(int counter = 0; counter < files.size(); counter++)
		{
			File checkWritable = new File(files.get(counter).toString());

			if (checkWritable.canWrite())
			{
				correctStatus = true;
			}
			else
			{
				correctStatus = false;
				break;
			}
		}
		if(correctStatus == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Re-reads SOS_LOGIN_NAME on each call and caches it in userName; null when the variable is
	 * unset.
	 */
	public String getUserName(){
		userName = System.getenv("SOS_LOGIN_NAME");
		return userName;
	}
	public String getRepositoryPath(){
		repositoryPath = System.getenv("SOS_PROJ_PATH");
		return repositoryPath;
	}
	public String getServersDir(){
		serversDir = System.getenv("SOS_SERVERS_DIR");
		return serversDir;
	}
	/**
	 * Reads only the environment, unlike getPreferences, which prefers the preference store.
	 */
	public String getClioInstallationDir(){
		return System.getenv("TALDATO_DIR");
		
	}
	public String getWorkingDir(){
		return System.getProperty("user.dir");
	}
	

	/**
	 * Passes strSosEnvVar unchanged to soscmd shell echo and collects every stdout line; stderr is
	 * not read, and a failure returns the lines gathered so far.
	 */
	public ArrayList<String> getEnvArray(String strSosEnvVar){
		String line = "";
		int exitStatus = 256;
		ArrayList<String> arrEnv = new ArrayList<String>();
		try 
		{
			Runtime run = Runtime.getRuntime();
			String cmd = "soscmd shell echo "+strSosEnvVar;
			Process pr = run.exec(cmd);
			exitStatus = pr.waitFor();
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			while((line=buf.readLine())!=null)
			{	
				arrEnv.add(line);
			}	
		}catch(InterruptedException | IOException e){

		}
		return arrEnv;

	}

	/**
	 * Prefixes the name with $ and returns only the last stdout line, trimmed; gives an empty
	 * string when there was no output or the process failed.
	 */
	public String getEnv(String strSosEnvVar){
		String line = "";
		String last_line = "";
		int exitStatus = 256;
		try 
		{
			Runtime run = Runtime.getRuntime();
			String cmd = "soscmd shell echo $"+strSosEnvVar;
			Process pr = run.exec(cmd);
			exitStatus = pr.waitFor();


			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			while((line=buf.readLine())!=null)
			{
				last_line = line;
			}
		}catch(InterruptedException | IOException e){

		}

		return last_line.trim();
	}



	/**
	 * Runs "soscmd ci <opt> <objPath>" and succeeds only on exit status 0, leaving the full result
	 * in retWrap. An empty opt leaves a double space, which Runtime.exec's whitespace split
	 * discards.
	 */
	public boolean checkInObj(String objPath, String opt)
	{
		boolean status = false;
		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd ci "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}

	/**
	 * Same pattern as checkInObj, using soscmd co.
	 */
	public boolean checkOutObj(String objPath, String opt)
	{
		boolean status = false;

		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd co  "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}

	/**
	 * Same pattern as checkInObj, using soscmd disc.
	 */
	public boolean cancelCheckOutObj(String objPath, String opt)
	{
		boolean status = false;
		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd disc "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}

	/**
	 * Same pattern as checkInObj, using soscmd userev.
	 */
	public boolean userevObj(String objPath, String opt)
	{
		boolean status = false;
		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd userev "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}

	/**
	 * Same pattern as checkInObj, using soscmd pop.
	 */
	public boolean populateObj(String objPath, String opt)
	{
		boolean status = false;
		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd pop  "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}

	/**
	 * Same pattern as checkInObj, using soscmd unpop.
	 */
	public boolean unpopulateObj(String objPath, String opt)
	{
		boolean status = false;
		if(retWrap == null){
			retWrap = new MiroRaExecRetWrap();
		}else{
			retWrap.clear();
		}
		retWrap =  runCmd("soscmd unpop  "+opt +" "+objPath);
		status = (retWrap.getExitStatus() == 0)?true:false;
		return status;
	}
/*
 * COUNT ALL THE FILES AND DIRECTORIES BELOW THE DIRECTORY
 */
	public void countDirsAndFilesBelow(File dir, boolean recurse)
	{
		// if it is a dir then iterate over it
		if ( dir.isDirectory()) {
			// Adds one to childCtr per entry. With recurse each entry is visited again, and
			// entries that are not directories return at once. For a directory holding a/ that
			// contains two files, the count is 3 with recurse and 1 without.
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++) {
				childCtr++;
				if (recurse)
					countDirsAndFilesBelow( new File(dir,children[i]), recurse);
			}
		}

	}

	/**
	 * Counts subdirectories only, not the starting dir; for a/ containing b/, the result is 2 with
	 * recurse and 1 without.
	 */
	public void countAllDirsBelow(File dir, boolean recurse)
	{
		// if it is a dir then iterate over it
		if ( dir.isDirectory()) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++) {
				File f = new File(dir,children[i]);
				if (f.isDirectory()){
					dirsCtr++;
				}
				if (recurse)
					countAllDirsBelow( f, recurse);
			}
		}
	}

	/**
	 * Counts regular files into fileCtr, and enters subdirectories only when recurse is true.
	 */
	public void countFilesBelow(File dir, boolean recurse){
		// if it is a dir then iterate over it
		if ( dir.isDirectory()) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++) {
				File f = new File(dir,children[i]);
				if (f.isFile()){
					fileCtr++;
				}else if( f.isDirectory()){
					if (recurse)
						countFilesBelow( f, recurse);
				}
			}
		}
	}

	/**
	 * Counts only files that canWrite reports writable, into the same fileCtr that countFilesBelow
	 * uses.
	 */
	public void countWritableFilesBelow(File dir, boolean recurse){
		// if it is a dir then iterate over it
		if ( dir.isDirectory()) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++) {
				File f = new File(dir,children[i]);
				if (f.isFile()){
					if (f.canWrite())
						fileCtr++;
				}else if( f.isDirectory()){
					if (recurse)
						countWritableFilesBelow( f, recurse);
				}
			}
		}
	}
	/**
	 * An empty list gives true; returns false at the first path that does not exist.
	 */
	public boolean checkFilesExists(ArrayList<String> files){
		for(int counter = 0; counter < files.size(); counter++ ){
			File file = new File(files.get(counter));
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}



	/**
	 * find goes through runCmd, so no shell expands findOpt. A non-zero exit prints a message, but
	 * the stdout lines are still returned, one element per line.
	 */
	public ArrayList<String> runFindCmd(String lookUnder , String findOpt)
	{
		StringTokenizer st; 
		String s ;
		ArrayList<String> retLst = new ArrayList<String>();
		MiroRaExecRetWrap retObj = runCmd("find "+lookUnder+" "+findOpt);
		if(retObj.getExitStatus() != 0){
			System.out.println("Command failed"); 
		}
		st = new StringTokenizer(retObj.getStdOut().toString(), "\n");
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			retLst.add(s);
		}
		return retLst;
	}

	public boolean checkFileExists(String path){
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Collects regular file paths depth-first in listFiles order, recursing into every
	 * subdirectory; the directories themselves are left out.
	 */
	public ArrayList<String> listFiles(String dirNmae){
		File folder = new File(dirNmae);
		File[] listOfFiles = folder.listFiles(); 
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < listOfFiles.length; i++) 
		{
			if (listOfFiles[i].isFile()) 
			{
				files.add(listOfFiles[i].toString());
			} 
			else if (listOfFiles[i].isDirectory()) 
			{
				files.addAll(listFiles(listOfFiles[i].toString()));
			}
		}
		return files;
	}
	
	/**
	 * Uses StringTokenizer's default whitespace delimiters, so runs of spaces, tabs or newlines
	 * produce no empty elements.
	 */
	public ArrayList<String> stringtoArrayList(String str){
		StringTokenizer st; 
		String s ;
		ArrayList<String> retLst = new ArrayList<String>();
		st = new StringTokenizer(str);
		
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			retLst.add(s);
		}
		return retLst;
	}
	
	/**
	 * Returns true only when the local checksum equals SOS_Checksum for the selected object. An
	 * IOException gives false, while NumberFormatException from parsing propagates.
	 */
	public boolean compareCksumOfObj(String objPath){
		
		long cksum;
		long cksum1;
		String newPath;
		boolean ret = false;
		File f = null;
		try {
			f = new File(objPath);
	
			//Select the obj 
			runCmd("soscmd select "+objPath);
			/******************************
			 * CALCULATE CKSUMS
			 **************************/
			if (f.isDirectory()){
				// Read after the select above, so these values refer to objPath.
				String libs= getEnv("SOS_OBJ_LIB");
				String src= getEnv("SOS_OBJ_SRC");
				
				// With lib "L" and src "S" this gives ".SOS/L/S", resolved against the JVM working
				// directory.
				newPath = ".SOS/"+libs +"/"+src;
				cksum = calculateChecksum(newPath);
			}else{
				cksum = calculateChecksum(objPath);
			}
		
			
			cksum1 = calculateSOSChecksum(objPath);
			System.out.println("CKSUM "+cksum+" CKSUM1 is " +cksum1+" PATH "+objPath);
			ret = (cksum == cksum1)?(true):(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	
	}


}
