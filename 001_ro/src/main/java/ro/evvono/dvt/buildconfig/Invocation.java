/*
 * Wraps one parser invocation state with its position among invocations and answers questions
 * about it by reading the state's fields. The property and problem lists fall back to empty lists
 * when the state holds none, and the precompiled library name falls back to the library name. Two
 * invocations are equal when they share start file, start line and end line. The hash uses only
 * file and start line, which still agrees with equals. Environment variables from the first
 * variable-definition property are copied into a map on first request and reused afterwards.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.problems.DVTProblem;

/**
 * A compilation invocation from a build config file.
 * May span several lines in the build config file.
 */
public class Invocation implements Serializable{

	private static final long serialVersionUID = 1L;
	private BuildConfigParser.InvocationState fState;
	/**
	 * Position index, set at construction and changeable through setIndex. It takes no part in
	 * equals or hashCode.
	 */
	private int fIndex;
	private Map<String, String> fEnvVarCache;

	public Invocation(BuildConfigParser.InvocationState state, int index) {
			fState = state;
			fIndex = index;
	}

	public List<BuildConfigProperty> getProperties() {
		if(fState.fProperties == null)
			return Collections.emptyList();
		return fState.fProperties;
	}

	public List<DVTProblem> getProblems(){
		if(fState.fProblems == null)
			return Collections.emptyList();
		return fState.fProblems;
	}
	
	public int getLine() {
		return fState.fStartLine;
	}

	public int getEndLine(){
		return fState.fEndLine;
	}
	
	public String getFilename() {
		return fState.fStartFile;
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fState.fToolCompat;
	}

	public String getLibName() {
		return fState.getLibName();
	}
	
	public String getPrecompiledLibName() {
		if(fState.fPrecompiledLibrary == null)
			return getLibName();
			
		return fState.fPrecompiledLibrary;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fState.fStartFile == null) ? 0 : fState.fStartFile.hashCode());
		result = prime * result + fState.fStartLine;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Invocation other = (Invocation) obj;
		if (fState.fStartFile == null) {
			if (other.fState.fStartFile != null)
				return false;
		} else if (!fState.fStartFile.equals(other.fState.fStartFile))
			return false;
		if (fState.fStartLine != other.fState.fStartLine)
			return false;
		if (fState.fEndLine != other.fState.fEndLine)
			return false;
		return true;
	}

	public Map<String, String> getEnvVarCache() {
		// The map is built once, so properties added to the state afterwards do not change what is
		// returned.
		if (fEnvVarCache == null) {
			fEnvVarCache = new HashMap<String, String>();
			// only the first environment property (kind 13) is cached
			for (BuildConfigProperty property : fState.fProperties) {
				// The break after the first matching property means any later variable-definition
				// property is ignored. Each attribute value is cast to String.
				if (property.getKind() == BuildConfigProperty.ENV_VAR_DEFS) {
					for (String varName : property.getAttributes().keySet()) {
						fEnvVarCache.put(varName,
								(String) property.getAttribute(varName));
					}
					break;
				}

			}
		}
		return fEnvVarCache;
	}
	/**
	 * @return true if there is at least one top property (kind 0) for this invocation.
	 */
	public boolean hasTopFiles() {
		Invocation fI = this;
		// Stops at the first property of PATH kind. Unlike getProperties, it reads the state's
		// list directly.
		for (BuildConfigProperty p : fI.fState.fProperties) {
		  if (p.getKind() == BuildConfigProperty.PATH) {
		    return true;
		  }
		}
		return false;
	}

	public boolean hasVendorLibraries() {

		// True for the Xilinx, Altera and Questa kinds and their glue variants. Every other kind,
		// including null, gives false.
		return fState.fKind==BuildConfigParser.InvocationKind.XILINX || fState.fKind==BuildConfigParser.InvocationKind.XILINX_GLUE ||
				fState.fKind==BuildConfigParser.InvocationKind.ALTERA || fState.fKind==BuildConfigParser.InvocationKind.ALTERA_GLUE ||
				fState.fKind==BuildConfigParser.InvocationKind.QUESTA || fState.fKind==BuildConfigParser.InvocationKind.QUESTA_GLUE;
	}

	/**
	 * @return the {@link IBuildConfigParserConstants.LanguageSyntax} used for files not mapped by extension.
	 */
	public IBuildConfigParserConstants.LanguageSyntax getSyntaxForUnmapped() {
		return fState.fSyntaxForUnmapped;
	}

	public Map<String, IBuildConfigParserConstants.LanguageSyntax> getExtensionSyntax(){
		return fState.fExtensionSyntax;
	}

	public BuildConfigParser.InvocationState getState() {
		return fState;
	}

	@Override
	public String toString(){
		return fState.toString();
	}

	public Collection<File> getExtraWaivers(){
		return fState.fExtraWaivers;
	}

	/**
	 * 
	 * @return true if the invocation has e files
	 */
	public boolean hasEFiles(){
		return fState.fHasEFiles;
	}
	
	public int getIndex(){
		return fIndex;
	}

	protected void setIndex(int index){
		fIndex = index;
	}


}
