package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * 
 * This class is a context for resolving various aspects of elements. If the
 * field enclosingLibrary is not null, it can provide further information to
 * the user of this class about the enclosing library.
 */
public class ConfigInfo extends BaseConfigInfo {
	/** if this context is in a library, the field points to that library */
	public IRfLibraryElement enclosingLibrary;

	/** typically used for retrieving the type of attributes. */
	public IRfNamedElement closestTypeContainer;

	/**
	 * Stays null unless set through setElabContext or inherited from a parent ConfigInfo.
	 */
	private ELWidthCheckContext elabContext;
	
	public boolean keepGenericMap = true;

	public ConfigInfo(boolean resolveAll, IRfSingleLangProject rfSingleLangProj,
			IRfLibraryElement enclosingLibrary, boolean disableRTLChecks,
			IBuildConfigParserConstants.ToolCompat toolCompat) {
		super(resolveAll, rfSingleLangProj.getMixedLangProjectParent(), disableRTLChecks, toolCompat);
		this.enclosingLibrary = enclosingLibrary;
	}

	/**
	 * Copies the shared settings of any parent context; the library, elaboration context and
	 * generic-map flag are inherited only when the parent is itself a ConfigInfo, otherwise they
	 * keep their defaults (null, null, true).
	 */
	public ConfigInfo(BaseConfigInfo parent) {
		super(parent.incremental, parent.rfMixedProject, parent.disableRTLChecks, parent.toolCompat);
		if (parent instanceof ConfigInfo) {
			ConfigInfo ciParent = (ConfigInfo) parent;
			this.enclosingLibrary = ciParent.enclosingLibrary;
			this.elabContext = ciParent.elabContext;
			this.keepGenericMap = ciParent.keepGenericMap;
		}
	}

	/**
	 * Records the reference only when both a type container and an enclosing library are set;
	 * otherwise the call is silently ignored.
	 */
	public void addReferenceToIdentifierName(String s) {
		if (this.closestTypeContainer != null && this.enclosingLibrary != null) {
			this.closestTypeContainer.addReferenceToIdentifierName(s);
		}
	}

	public void addReferenceToIdentifierName(DataType s) {
		if (this.closestTypeContainer != null && this.enclosingLibrary != null) {
			((RfNamedElement) this.closestTypeContainer).addReferenceToIdentifierName(s);
		}
	}

	/**
	 * Needs only the enclosing library; the type container may be null and is passed through to
	 * the library as is.
	 */
	public void addReference(String s) {
		if (this.enclosingLibrary != null) {
			this.enclosingLibrary.addReference(s, this.closestTypeContainer);
		}
	}

	public void addReference(DataType s) {
		if (this.enclosingLibrary != null) {
			((RfLibrary) this.enclosingLibrary).addReference(s, this.closestTypeContainer);
		}
	}

	public void setElabContext(ELWidthCheckContext elabContext) {
		this.elabContext = elabContext;
	}

	public ELWidthCheckContext getElabContext() {
		return elabContext;
	}

}
