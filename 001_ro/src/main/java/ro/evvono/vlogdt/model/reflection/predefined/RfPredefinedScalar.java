/*
 * Base for predefined scalar types. makePredefinedScalar maps nine vector type names to cached
 * RfBitVectorScalar instances with fixed widths and builds a plain instance for any other name.
 * Predefined scalars report themselves as never dirty, carry a fixed comment and show the outline
 * type image. Their bit-vector context comes from looking up the project's simple DataType for the
 * name and evaluating it with a simulation guardian, taken from the hierarchy object or newly
 * created.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfScalarTypeElement;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;

/**
 * Base type for predefined scalar data types
 * 
 */
public class RfPredefinedScalar extends RfScalarType implements IRfScalarTypeElement {

	private static final long serialVersionUID = 1L;

	private String fPredefinedComment;

	public static RfPredefinedScalar makePredefinedScalar(String name) {

		// With a null comment, vector names are unaffected because they ignore it, and for other
		// names getComment then reads "PREDEFINED: null".
		return makePredefinedScalar(name, null);
	}

	public static RfPredefinedScalar makePredefinedScalar(String name, String predefinedComment) {

		// Switching on a String needs a non-null name. Widths are logic, reg and bit 1; byte 8;
		// shortint 16; int and integer 32; longint and time 64. Each uses implicit value -1 and a
		// fixed size, and the predefinedComment argument is used only in the default branch.
		switch (name) {
		case "logic":
			return RfBitVectorScalar.makeBitVectorScalar("logic", "Logic type - 4-state SystemVerilog data type", 1,
					-1, true);
		case "reg":
			return RfBitVectorScalar.makeBitVectorScalar("reg", "Reg type - 4-state SystemVerilog data type", 1, -1,
					true);
		case "bit":
			return RfBitVectorScalar.makeBitVectorScalar("bit", "Bit type - 2-state SystemVerilog data type", 1, -1,
					true);
		case "int":
			return RfBitVectorScalar.makeBitVectorScalar("int", "Integer type - 2-state SystemVerilog data type", 32,
					-1, true);
		case "shortint":
			return RfBitVectorScalar.makeBitVectorScalar("shortint", "Shortint type - 2-state SystemVerilog data type",
					16, -1, true);
		case "integer":
			return RfBitVectorScalar.makeBitVectorScalar("integer", "Integer type - 4-state SystemVerilog data type",
					32, -1, true);
		case "byte":
			return RfBitVectorScalar.makeBitVectorScalar("byte", "Byte type - 2-state SystemVerilog data type", 8, -1,
					true);
		case "longint":
			return RfBitVectorScalar.makeBitVectorScalar("longint", "Longint type - 2-state SystemVerilog data type",
					64, -1, true);
		case "time":
			return RfBitVectorScalar.makeBitVectorScalar("time", "Time type - 4-state SystemVerilog data type", 64, -1,
					true);
		default:
			return new RfPredefinedScalar(name, predefinedComment);
		}
	}

	protected RfPredefinedScalar(String name, String predefinedComment) {

		super(name, false);
		fPredefinedComment = predefinedComment;
	}

	/**
	 * Unprefixed comment; the complement built in RfBitVectorScalar copies it so both carry the
	 * same text.
	 */
	protected String getCommentRaw() {

		return fPredefinedComment;
	}

	@Override
	public String getComment() {

		return "PREDEFINED: " + fPredefinedComment;
	}

	@Override
	public boolean isPredefined() {

		return true;
	}

	@Override
	public Image getImage() {

		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	@Override
	public boolean isDirtyElement() {

		return false;
	}

	/**
	 * No-op, in line with isDirtyElement always returning false.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> it, ParserPath parserPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> createdClassFragments) {}

	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hierarchyObject, ElementPath parserPath,
			ELManager linkingManager) {

		// Returns null when the project has no simple data type for this name, or when that data
		// type has no type.
		DataType dataType = RfProject.getSimpleDataType(getName());
		if (dataType == null)
			return null;

		if (dataType.getType() == null)
			return null;

		// The cached guardian is reused unless it is absent or in linter static analysis mode;
		// otherwise a RANGE-zone guardian is built for this element and path. hierarchyObject must
		// not be null.
		IHidEvaluationGuardian guardian = hierarchyObject.getCachedSimGuardian(true);
		if (guardian == null || guardian.isLinterStaticAnalysisMode()) {
			guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, parserPath, false,
					linkingManager);
		}

		return dataType.getBitVectorContext(hierarchyObject, guardian, this);
	}

	public static boolean isRealPredefined(String name) {

		// Matches exactly real, shortreal and realtime, none of which makePredefinedScalar maps to
		// a vector scalar.
		if (("real".equals(name)) || ("shortreal".equals(name)) || ("realtime".equals(name)))
			return true;

		return false;
	}

	public boolean xIsNullableXValueHolder() {

		// Only chandle counts; any other name, null included, gives false.
		if ("chandle".equals(getName()))
			return true;

		return false;
	}

}
