/*
 * Models a built-in scalar type in the package "main", with a bit width and a documentation
 * comment. A copy constructor and the create factory make variants of a base scalar with a
 * different bit width. Those variants are cached per project, so each width of a non-enum scalar
 * is built once. Signedness is decided by name only, and checkEquals matches by name and parent
 * enum type name.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import java.util.Iterator;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class RfPredefinedScalar extends RfScalarType {


	public RfPredefinedScalar(RfProject project, String name, int nofBits, String comment) {
		super(project, name);

		setPackageName("main");
		this.comment = comment;

		if ((comment != null) && comment.contains("@non_standard")) {
			setNonStandard(true);
		}

		setNofBits(nofBits);
	}

	/**
	 * Only for cloning
	 */
	public RfPredefinedScalar(RfPredefinedScalar rpps) {
		// The copy also takes the enum flag, the layer container and the associated type, the last
		// one passed through an RfDummyField wrapper.
		this(rpps.getRfProject(), rpps.getName(), rpps.getNofBits(), rpps.getComment());
		setIsEnumType(rpps.isEnumType());
		setLayerContainer(rpps.getLayerContainer());

		RfProject rfp = rpps.getRfProject();
		setAssociatedTypeFrom(rfp, new RfDummyField(rfp, rpps.getAssociatedType()));
	}

	@Override
	public int getMaxNofBits() {
		return getNofBits();
	}

	@Override
	public boolean isJavaNotEnum() {
		String myName = getName();
		// Names in NOT_ENUMS_FOR_AS_COMPUTED are reported as plain Java values, not enums.
		if (NOT_ENUMS_FOR_AS_COMPUTED.contains(myName)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSigned() {
		String myName = getName();
		// Only the names "int" and "longint" are signed; every other predefined scalar reports
		// unsigned.
		if (("int".equals(myName)) || ("longint".equals(myName))) {
			return true;
		}
		return false;
	}


	@Override
	public boolean isPredefined() {
		return true;
	}

	private boolean ePredefined;

	@Override
	public boolean isEPredefined() {
		return ePredefined;
	}

	public void setEPredefined(boolean ePredefined) {
		this.ePredefined = ePredefined;
	}

	private String comment;

	@Override
	public String getComment(boolean removeHTMLTags) {
		String commFinal = "<i>PREDEFINED: </i>" + ((comment == null) ? "[Description not available]" : comment);
		if (removeHTMLTags) {
			return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) commFinal, "");
		}
		return commFinal;
	}

	/**
	 * Left empty, so dirty-member removal does nothing for predefined scalars.
	 */
	@Override
	public void removeDirty(RfProject rfProject, RfStruct currentParent, Iterator dirtyMembersIterator) {
	}

	@Override
	public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement previousElement, LineInfo lineInfo,
			ParserPath pp) {
		super.performAdditionalSemanticChecks(rfProject, previousElement, lineInfo, pp);
	}

	@Override
	public void deepClean() {
		try {
			compactLayers();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}


	// ! COPY-PASTE
	@Override
	public boolean checkEquals(Object otherSIag) {
		// since all instances of the same predefined entity refer to the same actual entity, we also compare the parent
		// structs

		if (!(otherSIag instanceof RfPredefinedScalar)) {
			return super.checkEquals(otherSIag);
		}

		RfPredefinedScalar other = (RfPredefinedScalar) otherSIag;

		if (this.getName() != null && !this.getName().equals(other.getName())) {
			return false; // since we dealing with predefined sls, the name should not be null
		}

		if (this.getName() == null) {
			return false;
		}

		// Scalars with the same name match when their parent enum types share a name; otherwise
		// the base comparison decides.
		RfScalarType myParent = this.getParentEnumType();
		RfScalarType otherParent = other.getParentEnumType();

		if (myParent != null && otherParent != null && myParent.getName() != null
				&& myParent.getName().equals(otherParent.getName())) {
			return true;
		}

		return super.checkEquals(otherSIag);
	}

	public static RfPredefinedScalar create(RfPredefinedScalar baseScalar, int nofBits) {
		RfProject rfp = baseScalar.getRfProject();
		// The cache key is package, name and width, for example "main.uint__8" for an 8-bit uint
		// in main; enum types use a null key for both the lookup and the store.
		String sKey = baseScalar.isEnumType() ? null : DVTStringUtil.concat(baseScalar.getPackageName(), ".", baseScalar.getName(), "__",
				nofBits);
		RfPredefinedScalar existingScalar = rfp.getCachedScalarType(sKey);
		if (existingScalar != null) {
			return existingScalar;
		}

		RfPredefinedScalar newScalar = new RfPredefinedScalar(baseScalar);
		// The copy constructor keeps the base width, so the requested width is set afterwards,
		// before the scalar is cached.
		newScalar.setNofBits(nofBits);
		rfp.setCachedScalarType(sKey, newScalar);

		return newScalar;

	}
}
