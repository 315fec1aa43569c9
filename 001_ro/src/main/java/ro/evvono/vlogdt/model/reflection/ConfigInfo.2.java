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
 * Class providing support for all options, flags and language probe info of a configuration.
 */
public class ConfigInfo extends BaseConfigInfo {

	/**
	 * References to the element which uses this {@link ConfigInfo}.
	 */
	public IRfNamedElement namedElement;

	/**
	 * Store references for this configuration specific library.
	 */
	public IRfLibraryElement library;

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

	/** Elaboration related fields as follows **/
	private ELWidthCheckContext widthCheckContext;

	private boolean checkWidthFlag;

	private boolean otherFlag;

	/**
	 * Create a configuration info for the mixed language parent of the given project.
	 * 
	 * @param incremental
	 * @param rfProject
	 * @param theLibrary
	 * @param theDisableRTLChecks
	 * @param theToolCmp
	 * @param theEncryptedCodeFilter
	 */
	public ConfigInfo(boolean incremental, IRfSingleLangProject rfProject, IRfLibraryElement theLibrary, boolean theDisableRTLChecks,
			IBuildConfigParserConstants.ToolCompat theToolCmp,
			EncryptedCodeAutoFilter theEncryptedCodeFilter) {
		// The base is built for the mixed language parent of the project, not the project itself.
		super(incremental, rfProject.getMixedLangProjectParent(), theDisableRTLChecks, theToolCmp);
		library = theLibrary;
		encryptedCodeFilter = theEncryptedCodeFilter;
	}
	
	/**
	 * Create a configuration info using the encrypted code filter of the given project.
	 * 
	 * @param incremental
	 * @param rfProject
	 * @param theLibrary
	 * @param theDisableRTLChecks
	 * @param theToolCmp
	 */
	public ConfigInfo(boolean incremental, IRfSingleLangProject rfProject, IRfLibraryElement theLibrary, boolean theDisableRTLChecks,
			IBuildConfigParserConstants.ToolCompat theToolCmp) {
		// Looks up the encrypted code filter from the project's build config when none is passed.
		this(incremental, rfProject, theLibrary, theDisableRTLChecks, theToolCmp, 
				BuildConfigManager.getEncryptedCodeAutoFilter(rfProject.getProject()));
	}

	/**
	 * Create an instance of ConfigInfo from another configuration info.
	 */
	public ConfigInfo(BaseConfigInfo theBase) {
		// Fields of this subclass are copied only when the source is a ConfigInfo; otherwise they
		// keep defaults, with enabled and reference tracking true.
		super(theBase.incremental, theBase.rfMixedProject, theBase.disableRTLChecks, theBase.toolCompat);
		if (theBase instanceof ConfigInfo) {
			ConfigInfo ci = (ConfigInfo) theBase;
			library = ci.library;
			quiet = ci.quiet;
			verbose = ci.verbose;
			reportingDisabled = ci.reportingDisabled;
			encryptedCodeFilter = ci.encryptedCodeFilter;
			widthCheckContext = ci.widthCheckContext;
			checkWidthFlag = ci.checkWidthFlag;
			otherFlag = ci.otherFlag;
			optionFlag = ci.optionFlag;
			referenceTracking = ci.referenceTracking;
		}
	}

	/**
	 * Add an identifier reference.
	 */
	public void addIdentifierReference(String theRef) {
		// Disabled reporting wins over every other check, in all four reference methods.
		if (reportingDisabled) {
			return;
		}
		// Only identifier name references obey reference tracking; type and library references
		// ignore it.
		if (!referenceTracking) {
			return;
		}
		// Requires both an owning element and a library even though only the element is used.
		if (namedElement != null && library != null) {
			namedElement.addReferenceToIdentifierName(theRef);
		}
	}

	/**
	 * Add an identifier reference based on its datatype
	 */
	public void addIdentifierTypeReference(DataType theRef) {
		if (reportingDisabled) {
			return;
		}
		// Assumes namedElement is an RfNamedElement; any other implementation throws
		// ClassCastException.
		if (namedElement != null && library != null) {
			((RfNamedElement) namedElement).addReferenceToIdentifierName(theRef);
		}
	}

	/**
	 * Add a library element reference.
	 */
	public void addLibraryReference(String theRef) {
		if (reportingDisabled) {
			return;
		}
		// namedElement may be null here and is passed on as is.
		if (library != null)
			library.addReference(theRef, namedElement);
	}

	/**
	 * Add a library element reference based on its datatype
	 */
	public void addLibraryTypeReference(DataType theRef) {
		if (reportingDisabled) {
			return;
		}
		// Assumes library is an RfLibrary.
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

	public void setWidthCheckContext(ELWidthCheckContext theWidthCheckContext) {
		widthCheckContext = theWidthCheckContext;
	}

	public void setCheckWidthFlag(boolean theCheckWidthFlag) {
		checkWidthFlag = theCheckWidthFlag;
	}

	public void setOtherFlag(boolean theOtherFlag) {
		otherFlag = theOtherFlag;
	}

	public ELWidthCheckContext getWidthCheckContext() {
		return widthCheckContext;
	}

	public boolean hasPackedWidth() {
		// False when no width check context has been set.
		return widthCheckContext != null ? widthCheckContext.getOptions().hasPackedWidth() : false;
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
	
	/** Get the encrypted code filter **/
	public EncryptedCodeAutoFilter getEncryptedCodeFilter() {
		return encryptedCodeFilter;
	}
	
	/** Returns true if the Verilog project uses the IRUN RNM technology **/
	public boolean isIrunRnmTech() {
		// False when the configuration has no project with the Verilog nature.
		IRfSingleLangProject vlogProject = getRfProject("ro.evvono.vlogdt.VlogNature");
		if ( vlogProject != null ) {
			if ( vlogProject.isIrunRNMTech() == true ) {
				return true;
			}
		}
		
		return false;
	}

}
