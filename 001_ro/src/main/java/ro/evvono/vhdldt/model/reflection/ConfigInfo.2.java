/*
 * Carries the per-parse VHDL settings on top of the shared base settings: the library being parsed
 * into, the nearest type container, whether generic maps are kept, and an elaboration width-check
 * context. The reference-recording helpers forward identifier names and data types to the
 * container or the library, and they do nothing while the targets they need are unset.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Holds all parameters used by parser
 *
 */

public class ConfigInfo extends BaseConfigInfo {
	/**
	 * Set from outside as parsing moves between scopes; while it is null, identifier references
	 * cannot be recorded on a container.
	 */
	public IRfNamedElement closestTypeContainer;
	/** Differentiate between declarations in Libraries and declarations in Packages */
	public IRfLibraryElement enclosingLibrary;
	/** Controls if the generic map constructs must be preserved or not.
	 *  Initially it's set to true. */
	public boolean keepGenericMap = true;
	
	private ELWidthCheckContext elabContext;

	public ConfigInfo(boolean isIncremental, IRfSingleLangProject project, IRfLibraryElement enclosingLibrary, boolean disableRTLChecks, IBuildConfigParserConstants.ToolCompat toolCompat) {
		// The base receives the project's mixed-language parent rather than the single-language
		// project itself.
		super(isIncremental, project.getMixedLangProjectParent(), disableRTLChecks,  toolCompat);
		this.enclosingLibrary = enclosingLibrary;
	}
	
	/**
	 * Create a copy of a BaseConfigInfo with the same incremental and disableChecks attributes
	 * @param configInfo
	 */
	public ConfigInfo(BaseConfigInfo configInfo) {
		super(configInfo.incremental, configInfo.rfMixedProject, configInfo.disableRTLChecks, configInfo.toolCompat);
		// The VHDL fields are copied only when the source is also a ConfigInfo;
		// closestTypeContainer is never copied, so the copy starts with it null.
		if(configInfo instanceof ConfigInfo) {
			ConfigInfo other = (ConfigInfo) configInfo;
			enclosingLibrary = other.enclosingLibrary;
			elabContext = other.elabContext;
			keepGenericMap = other.keepGenericMap;
		}
	}

	public void addReferenceToIdentifierName(String name) {
		// Both the container and the library have to be set; otherwise the reference is silently
		// dropped.
		if (closestTypeContainer!=null && enclosingLibrary!=null)
			closestTypeContainer.addReferenceToIdentifierName(name);
	}
	
	public void addReferenceToIdentifierName(DataType dataType) {
		// Assumes the container is an RfNamedElement; any other type fails with a
		// ClassCastException.
		if (closestTypeContainer!=null && enclosingLibrary!=null)
			((RfNamedElement)closestTypeContainer).addReferenceToIdentifierName(dataType);
	}
	
	public void addReference(String name) {
		// Only the library is required here; a null container is passed on to the library as is.
		if (enclosingLibrary!=null)
			enclosingLibrary.addReference(name, closestTypeContainer);
	}
	
	public void addReference(DataType dataType) {
		// Assumes the library is an RfLibrary; any other type fails with a ClassCastException.
		if (enclosingLibrary!=null)
			((RfLibrary)enclosingLibrary).addReference(dataType, closestTypeContainer);
	}

	public void setElabContext(ELWidthCheckContext elabContext) {
		this.elabContext = elabContext;
	}

	public ELWidthCheckContext getElabContext() {
		return elabContext;
	}
}
