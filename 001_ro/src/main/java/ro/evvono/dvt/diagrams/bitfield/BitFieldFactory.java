/*
 * Turns a named element into a BitFieldModel, returning null when the element has no bit-field
 * register, when its diagram size falls outside 1 to the size limit, or when no fields are found.
 * Each rejection after the register lookup is logged at debug level together with the element
 * name.
 */
package ro.evvono.dvt.diagrams.bitfield;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum BitFieldFactory {
	INSTANCE;

	/**
	 * Upper bound in bits on a drawable diagram, read once at class load from the
	 * DVT_BITFIELD_SIZE_LIMIT environment variable, or 4096 when it is absent; a non-numeric value
	 * makes parseInt throw during class initialisation.
	 */
	private static final int sizeLimit;

	static {
		sizeLimit = System.getenv("DVT_BITFIELD_SIZE_LIMIT") != null ? Integer.parseInt(System.getenv("DVT_BITFIELD_SIZE_LIMIT")) : 4096;
	}

	public static BitFieldModel getModel(IRfNamedElement linkReferenceElement, ElementPath selectedPath) {
		IBitFieldRegister bitFieldRegisterElement = BitFieldUtils.getBitFieldRegisterElement(linkReferenceElement);
		if (bitFieldRegisterElement == null)
			return null;

		// A null selection is treated as the empty path, so the register queries below always
		// receive a path.
		if (selectedPath == null) {
			selectedPath = ElementPath.EMPTY_PATH;
		}
		int bitFieldDiagramSize = bitFieldRegisterElement.getBitFieldDiagramSize(selectedPath);

		// Accepted sizes run from 1 to sizeLimit inclusive; with the default limit, 4096 passes
		// and 4097 is rejected.
		if (bitFieldDiagramSize < 1) {
			DVTLogger.INSTANCE.logDebug(new StringBuilder()
													.append("[BitField Diagram Generator]: ")
													.append(linkReferenceElement.getName())
													.append("(")
													.append(bitFieldDiagramSize)
													.append(") invalid size!")
													.toString());
			return null;
		} else if (bitFieldDiagramSize > sizeLimit) {
			DVTLogger.INSTANCE.logDebug(new StringBuilder()
													.append("[BitField Diagram Generator]: ")
													.append(linkReferenceElement.getName())
													.append("(")
													.append(bitFieldDiagramSize)
													.append(") exceeds the size limit of ")
													.append(sizeLimit)
													.append(" bits!")
													.toString());
			return null;
		}

		// Fields are fetched only after the size check, with the validated size passed along.
		Map<Integer, List<BitField>> bitFields = bitFieldRegisterElement.getBitFields(selectedPath, bitFieldDiagramSize);
		if (bitFields.isEmpty()) {
			DVTLogger.INSTANCE.logDebug(new StringBuilder()
													.append("[BitField Diagram Generator]: ")
													.append(linkReferenceElement.getName())
													.append(" no bitfields found!")
													.toString());

			return null;
		}

		return new BitFieldModel(bitFieldRegisterElement, linkReferenceElement, bitFieldDiagramSize, bitFields);
	}
}
