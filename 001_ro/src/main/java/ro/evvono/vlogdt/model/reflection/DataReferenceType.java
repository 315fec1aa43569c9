package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Keeps a data type structure intact in order to enable 
 * recovering it later for propagation / re-resolution purposes.
 * 
 * Reference type extended data type for parsing purposes.
 */
public class DataReferenceType extends DataType implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * May become null after a split; copy and the string methods then pass null along.
	 */
	IHidOperator typeReference;
	
	/**
	 * The occurrence position is applied through super, because this class's own setLine and
	 * setOffset overrides do nothing.
	 */
	public DataReferenceType(IHidOperator typeReference) {
		this.typeReference = typeReference;
		
		if (typeReference != null) {
			HidOperatorOccurrence hidOperatorOccurrence = typeReference.getOccurrence();
			
			// These calls go through super, because the overridden setters here do
			// nothing.
			super.setOffset(hidOperatorOccurrence.getOffset());
			super.setLine(hidOperatorOccurrence.getLine());
		}
	}

	@Override
	public DataType copy() {
		// Only the reference is carried over; base class state such as dimensions is not copied.
		return new DataReferenceType(typeReference);
	}

	@Override
	public boolean hasImplicitType() {
		return false;
	}

	// type, position and implicit type updates from the base class are ignored
	
	@Override
	public void setType(String type) {
	}

	@Override
	public void setType(String type, int line, int offset) {
	}

	@Override
	public void setLine(int line) {
	}
	
	@Override
	public void setOffset(int offset) {
	}
	
	@Override
	public void updateImplicit(DataType implicitType) {
	}


	@Override
	public String getCompleteTypeName(String indentation, String indentStyle, ParserPath filename, boolean usePort,
			boolean useCopyCount, boolean useLine) {
		return HidUtils.toNiceString(typeReference);
	}
	
	@Override
	public String toString() {
		return HidUtils.toNiceString(typeReference);
	}

	@Override
	public void combineWithAnother(DataType dataType) {
		super.combineWithAnother(dataType);
		
		if (dataType instanceof DataReferenceType && typeReference == null) {
			typeReference = ((DataReferenceType)dataType).typeReference;
		}
	}

	@Override
	public void splitWithAnother(DataType dataType, ParserPath path) {
		super.splitWithAnother(dataType, path);
		
		if (dataType instanceof DataReferenceType && typeReference != null && typeReference == ((DataReferenceType)dataType).typeReference) {
			typeReference = null;
		}
	}
}
