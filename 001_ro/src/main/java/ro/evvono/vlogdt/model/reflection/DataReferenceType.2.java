package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Specialized class for storing {@link IHidOperator type references} when the type is not related with any known resolved elements
 */
public class DataReferenceType extends DataType implements Serializable {

	private static final long serialVersionUID = 1L;

	IHidOperator typeReference;

	public DataReferenceType(IHidOperator theTypeRef) {
		super();
		// The setters below are no-ops, so the base sets line and offset through super, leaving
		// the stored position from the occurrence ignored.
		typeReference = theTypeRef;

		HidOperatorOccurrence occurrence = theTypeRef.getOccurrence();
		// These calls go to this class's empty overrides and so change nothing.
		setOffset(occurrence.getOffset());
		setLine(occurrence.getLine());
	}

	/** During the parsing process, a clone may be required. Note: a clone of a datatype may be a different kind of datatype */
	@Override
	public DataType copy() {
		// The copy shares the same type reference object.
		return new DataReferenceType(this.typeReference);
	}

	@Override
	public boolean hasImplicitType() {
		// All type, position and implicit mutators are no-ops; the type is fully given by the
		// reference.
		return false;
	}
	@Override
	public void setType(String theTypeName) {
		return;
	}

	@Override
	public void setType(String theTypeName, int theTypeLine, int theTypeOffset) {
		return;
	}
	@Override
	public void setLine(int theLine) {
		return;
	}
	@Override
	public void setOffset(int theOffset) {
		return;
	}
	@Override
	public void updateImplicit(DataType theDataType) {
		return;
	}

	@Override
	public String getCompleteTypeName(String theActiveScopeType, String theActiveId, ParserPath thePath, boolean theAddArraySize, boolean isHTML,
			boolean theKeepTicks) {
		return HidUtils.toNiceString(typeReference);
	}

	@Override
	public String toString() {
		return HidUtils.toNiceString(typeReference);
	}

	/** Copy in current data type the type reference from received data type if not set in current dt */
	@Override
	public void combineWithAnother(DataType type) {
		super.combineWithAnother(type);

		if ( type instanceof DataReferenceType ) {
			if ( null == typeReference ) {
				typeReference = ((DataReferenceType)type).typeReference;
			}
		}
	}

	/** If current data type shares the same type reference with the received type then reset the type reference of current dt */
	@Override
	public void splitWithAnother(DataType type, ParserPath forcedIncludeUp) {
		super.splitWithAnother(type, forcedIncludeUp);

		if ( type instanceof DataReferenceType ) {
			// Cleared only when both hold the very same reference object.
			if ( null != typeReference && typeReference == ((DataReferenceType)type).typeReference ) {
				typeReference = null;
			}
		}
	}
}
