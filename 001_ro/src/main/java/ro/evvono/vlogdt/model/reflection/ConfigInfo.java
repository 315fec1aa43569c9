/*
 * Holds per-parse settings for Verilog/SV on top of the base configuration: flags that gate
 * reference recording, a library and scope element that receive the references, plus elaboration
 * and width-check options. The add*Reference methods do nothing when their disable flag is set or
 * when the library is missing. Two separate gates exist: referencesDisabled governs
 * addIdentifierReference and addLibraryReference, which report against scopeElement, while
 * reportingDisabled governs the *TypeReference variants, which report against namedElement
 * instead. The copy constructor carries over only part of the state.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Extended for Verilog/SV
 */
public class ConfigInfo extends BaseConfigInfo {

	/**
	 * Target of identifier references; it must be set together with library or identifier
	 * references are dropped.
	 */
	public IRfNamedElement scopeElement;
	/**
	 * Receives library references and also acts as a gate for identifier references.
	 */
	public IRfLibraryElement library;
	private boolean hierarchical;
	private boolean unresolved;
	private boolean quickFixMode;
	private boolean referencesDisabled;
	/**
	 * Both tracking flags start true, so tracking is on unless turned off explicitly.
	 */
	private boolean trackReferences = true;
	private boolean identifierTracking = true;
	private boolean skipLibraries;
	private EncryptedCodeAutoFilter encryptedFilter;
	private ELWidthCheckContext widthCheckContext;
	private boolean unusedTracking;
	private boolean forceRebuild;
	private boolean elabHidResolution;
	private boolean elabOperatorResolution;
	private boolean elabOperatorChecks;
	private boolean elabLocalResolution;

	public ConfigInfo(boolean incremental, IRfSingleLangProject rfProject, IRfLibraryElement library,boolean disableRTLChecks, IBuildConfigParserConstants.ToolCompat comp) {
		// Takes the encrypted-code filter from BuildConfigManager for the project behind
		// rfProject.
		this(incremental, rfProject, library, disableRTLChecks, comp,BuildConfigManager.getEncryptedCodeAutoFilter(rfProject.getProject()) );
	}
		
	public ConfigInfo(boolean incremental, IRfSingleLangProject rfProject, IRfLibraryElement library,boolean disableRTLChecks, IBuildConfigParserConstants.ToolCompat comp, EncryptedCodeAutoFilter fileAutoFilter) {
		// The base class receives the mixed-language parent of rfProject, not rfProject itself.
		super(incremental, rfProject.getMixedLangProjectParent(), disableRTLChecks, comp);
		this.library = library;
		this.encryptedFilter = fileAutoFilter;

	}

	public ConfigInfo(BaseConfigInfo vlogCfgInfo) {
		super(vlogCfgInfo.incremental, vlogCfgInfo.rfMixedProject, vlogCfgInfo.disableRTLChecks, vlogCfgInfo.toolCompat);
		// For a plain BaseConfigInfo only the four base values are taken. For a ConfigInfo, the
		// fields below are copied as well. quickFixMode, trackReferences, the elab flags,
		// scopeElement, namedElement, quiet, verbose and reportingDisabled are not copied, so they
		// keep their defaults, e.g. trackReferences stays true.
		if (vlogCfgInfo instanceof ConfigInfo) {
			ConfigInfo oldCfgInfo = (ConfigInfo) vlogCfgInfo;
			this.library = oldCfgInfo.library;
			this.hierarchical = oldCfgInfo.hierarchical;
			this.unresolved = oldCfgInfo.unresolved;
			this.referencesDisabled = oldCfgInfo.referencesDisabled;
			this.encryptedFilter = oldCfgInfo.encryptedFilter;
			this.widthCheckContext = oldCfgInfo.widthCheckContext;
			this.unusedTracking = oldCfgInfo.unusedTracking;
			this.forceRebuild = oldCfgInfo.forceRebuild;
			this.skipLibraries = oldCfgInfo.skipLibraries;
			this.identifierTracking = oldCfgInfo.identifierTracking;
		}
	}
	
	public void addIdentifierReference(String identifierName) {
		// identifierTracking is checked only in this String overload; the DataType overload below
		// ignores it.
		if ((referencesDisabled == true) || !identifierTracking) {
			return;
		}
		// The library is not used here beyond this check, but without it no identifier reference
		// is recorded.
		if ((scopeElement != null) && (library != null)) {
			scopeElement.addReferenceToIdentifierName(identifierName);
		}
	}
	
	public void addIdentifierReference(DataType type) {
		if (referencesDisabled == true) {
			return ;
		}
		if ((scopeElement != null) && (library != null)) {
			((RfNamedElement)scopeElement).addReferenceToIdentifierName(type);
		}
	}
	
	public void addLibraryReference(String moduleName) {
		if (referencesDisabled == true) {
			return;
		}
		// scopeElement may still be null here and is passed on as it is.
		if (library != null) {
			library.addReference(moduleName,scopeElement);
		}
	}
	
	public void addLibraryReference(DataType type) {
		if (referencesDisabled == true) {
			return;
		}
		if (library != null) {
			((RfLibrary)library).addReference(type,scopeElement);
		}
	}
	
	public boolean isHierarchical() {
		return hierarchical;
	}

	/**
	 * Stores the hierarchical state.
	 * 
	 * @param hierarchical - boolean flag
	 */
	public void setHierarchical(boolean hierarchical) {
		this.hierarchical = hierarchical;
	}

	/**
	 * Stores the unresolved references state.
	 */
	public void setUnresolved(boolean unresolved) {
		this.unresolved = unresolved;
	}

	/**
	 * Marks a data type evaluation made for a quick fix.
	 */
	public void setQuickFixMode(boolean quickFixMode) {
		this.quickFixMode = quickFixMode;
	}

	
	public boolean isUnresolved() {
		return unresolved;
	}

	public void setWidthCheckContext(ELWidthCheckContext widthCheckContext) {
		this.widthCheckContext = widthCheckContext;
	}

	public void setUnusedTracking(boolean unusedTracking) {
		this.unusedTracking=unusedTracking;
	}
	
	public void setForceRebuild(boolean forceRebuild) {
		this.forceRebuild=forceRebuild;
	}

	public void setElabHidResolution(boolean elabHidResolution) {
		this.elabHidResolution = elabHidResolution;
	}

	public void setElabOperatorResolution(boolean elabOperatorResolution) {
		this.elabOperatorResolution = elabOperatorResolution;
	}

	public void setElabOperatorChecks(boolean elabOperatorChecks) {
		this.elabOperatorChecks = elabOperatorChecks;
	}

	public void setElabLocalResolution(boolean elabLocalResolution) {
		this.elabLocalResolution = elabLocalResolution;
	}

	public ELWidthCheckContext getWidthCheckContext() {
		return widthCheckContext;
	}
	
	/**
	 * Without a width-check context this is false; otherwise it reports the context's flag.
	 */
	public boolean isWidthCheckActive() {
		return widthCheckContext != null ? widthCheckContext.isFlag() : false;
	}

	public boolean isUnusedTracking() {
		return unusedTracking;
	}
	
	public boolean isForceRebuild() {
		return forceRebuild;
	}

	public boolean isReferencesDisabled() {
		return referencesDisabled;
	}

	public void setReferencesDisabled(boolean referencesDisabled) {
		this.referencesDisabled = referencesDisabled;
	}
	
	public boolean isTrackReferences() {
		return trackReferences;
	}

	public void setIdentifierTracking(boolean identifierTracking) {
		this.identifierTracking = identifierTracking;
	}
	
	public boolean isSkipLibraries() {
		return skipLibraries;
	}

	public void setTrackReferences(boolean trackReferences) {
		this.trackReferences = trackReferences;
	}
	
	public void setSkipLibraries(boolean skipLibraries) {
		this.skipLibraries = skipLibraries;
	}

	public EncryptedCodeAutoFilter getEncryptedCodeFilter() {
		return encryptedFilter;
	}
	public boolean isIrunRnmTech() {
		// Looks the Verilog project up by its nature id; if no such project exists, the result is
		// false.
		IRfSingleLangProject vlogProject = getRfProject("ro.evvono.vlogdt.VlogNature");
		return vlogProject !=null && vlogProject.isIrunRNMTech();
	}


	/**
	 * References to the element which uses this {@link ConfigInfo}.
	 */
	public IRfNamedElement namedElement;

	/** Quiet flag **/
	private boolean quiet;

	/** Verbose flag **/
	private boolean verbose;

	/** When set, no references are added **/
	private boolean reportingDisabled;

	/** Build config related fields as follows **/
	private boolean enabled = true;

	private boolean referenceTracking = true;

	private boolean optionFlag;
	
	private EncryptedCodeAutoFilter encryptedCodeFilter;

	private boolean checkWidthFlag;

	private boolean otherFlag;

	/**
	 * Add an identifier reference based on its datatype
	 */
	public void addIdentifierTypeReference(DataType theRef) {
		// This gate uses reportingDisabled, not referencesDisabled, so the two flags must be set
		// independently.
		if (reportingDisabled) {
			return;
		}
		// Like addIdentifierReference, this needs both the element and the library before it
		// records anything.
		if (namedElement != null && library != null) {
			((RfNamedElement) namedElement).addReferenceToIdentifierName(theRef);
		}
	}

	/**
	 * Add a library element reference based on its datatype
	 */
	public void addLibraryTypeReference(DataType theRef) {
		if (reportingDisabled) {
			return;
		}
		if (library != null)
			 ((RfLibrary) library).addReference(theRef, namedElement);
	}

	/**
	 * Get quiet flag
	 */
	public boolean isQuiet() {
		return quiet;
	}

	/**
	 * Set quiet flag
	 */
	public void setQuiet(boolean theQuiet) {
		quiet = theQuiet;
	}

	/**
	 * Get verbose flag
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * Set verbose flag
	 */
	public void setVerbose(boolean theVerbose) {
		verbose = theVerbose;
	}

	public void setCheckWidthFlag(boolean theCheckWidthFlag) {
		checkWidthFlag = theCheckWidthFlag;
	}

	public void setOtherFlag(boolean theOtherFlag) {
		otherFlag = theOtherFlag;
	}

	public boolean hasPackedWidth() {
		return widthCheckContext != null ? widthCheckContext.isFlag() : false;
	}

	public boolean isCheckWidthFlag() {
		return checkWidthFlag;
	}

	public boolean isOtherFlag() {
		return otherFlag;
	}

	/** Get reportingDisabled flag **/
	public boolean isReportingDisabled() {
		return reportingDisabled;
	}

	/** Set reportingDisabled flag **/
	public void setReportingDisabled(boolean theReportingDisabled) {
		reportingDisabled = theReportingDisabled;
	}

	/** Is the build config enabled ? **/
	public boolean isEnabled() {
		return this.enabled;
	}

	public void setReferenceTracking(boolean theReferenceTracking) {
		this.referenceTracking = theReferenceTracking;
	}

	public void setEnabled(boolean theEnabled) {
		this.enabled = theEnabled;
	}

	/** Option flag related methods **/
	public void setOptionFlag(boolean theOptionFlag) {
		optionFlag = theOptionFlag;
	}

	public boolean isOptionFlag() {
		return optionFlag;
	}
}
