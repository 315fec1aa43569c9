/*
 * Stands in for a field named "[dummy field]" that holds a data type, an associated element, a
 * name for error messages and an initial value. It returns null for its image, signature, context
 * type and duplicate error code.
 */
package ro.evvono.pssdt.parser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public class RfDummyField extends RfField {
	
	private String nameForError;
	
	private BitVectorInt initValue;

	/**
	 * Constructor for an instance with no data type.
	 */
	public RfDummyField(RfProject project, RfNamedElement assocType) {
		super("[dummy field]", null);
		
		setAssociatedType(assocType);
	}
	
	/**
	 * Unlike the constructor above, this one records the type, error name and initial value; the
	 * other leaves all three null.
	 */
	public RfDummyField(RfProject project, DataType type, RfNamedElement assocType, String nameForError, BitVectorInt initValue) {
		super("[dummy field]", type);
		
		setAssociatedType(assocType);
		this.nameForError = nameForError;
		this.initValue = initValue;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return null;
	}

	public String getNameForErrorReporting() {
		return nameForError;
	}

	/**
	 * Returns the value given to the constructor, whatever the offset, or null after the first
	 * constructor.
	 */
	@Override
	public BitVectorInt getInitialValue(int fieldNameOffset) {
		return initValue;
	}

}
