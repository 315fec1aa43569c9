/*
 * Models a parsed SystemVerilog/Verilog data type: its base name, sign, direction, net type,
 * discipline, package scope, packed and unpacked dimensions, parameter assignments, trailing scope
 * segments and the expressions behind parameter values. Parsing code builds instances through the
 * constructors and setters. It then merges neighbouring declarations with combineWithAnother,
 * mergePortDataType and updateImplicit, and splitWithAnother undoes a merge. Display code renders
 * an instance through getScopeAndTypeName, getCompleteTypeName and
 * getTypeNameWithParamAssignments; these may re-read dimension text from the source file through
 * the shared CharBufferCacher, whose buffer must be closed afterwards. Evaluation code turns the
 * type into a BitVectorContext, using fixed per-keyword constants for plain types, evaluating
 * dimension expressions otherwise, and caching results per thread with equals/hashCode as the key.
 */
package ro.evvono.vlogdt.model.reflection;

import antlr.CharBuffer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.OverflowDimensionEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;

/**
 * Builds on IndexType, whose fType, fEscaped and fRangeObject fields hold the base name, its
 * escape flag and its range expression. A DataType can itself sit inside another type's unpacked
 * dimension list; such entries are key types and are printed by type name instead of by index
 * text.
 */
public class DataType extends IndexType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared templates that the keyword tables below return instead of building new vectors. The
	 * first creation argument is the sign flag and the second is the msb, with lsb 0. So BYTE
	 * contexts span bits 7..0, SHORT 15..0, INT and INTEGER 31..0, LONG and TIME 63..0, and BIT
	 * and LOGIC 0..0. STRING_CONTEXT is the only one with the sixth flag set.
	 */
	public static final VlogBitVector STRING_CONTEXT = VlogBitVector.createWithStructAndMask(false, 0, 0, null, false, true, false, false, null,
			null);

	public static final VlogBitVector BIT_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 0, 0, null, false, false, false, false,
			null, null);

	public static final VlogBitVector BIT_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 0, 0, null, false, false, false,
			false, null, null);

	/**
	 * Signed and unsigned twins differ only in their first argument. The LOGIC, INTEGER and TIME
	 * contexts set the fifth flag, which the BIT, BYTE, SHORT, INT and LONG ones leave clear;
	 * is4State groups the same keywords.
	 */
	public static final VlogBitVector LOGIC_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 0, 0, null, true, false, false, false,
			null, null);

	public static final VlogBitVector LOGIC_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 0, 0, null, true, false, false,
			false, null, null);

	public static final VlogBitVector BYTE_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 7, 0, null, false, false, false, false,
			null, null);

	public static final VlogBitVector BYTE_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 7, 0, null, false, false, false,
			false, null, null);

	public static final VlogBitVector SHORT_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 15, 0, null, false, false, false,
			false, null, null);

	public static final VlogBitVector SHORT_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 15, 0, null, false, false, false,
			false, null, null);

	public static final VlogBitVector INT_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 31, 0, null, false, false, false, false,
			null, null);

	public static final VlogBitVector INT_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 31, 0, null, false, false, false,
			false, null, null);

	public static final VlogBitVector INTEGER_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 31, 0, null, true, false, false,
			false, null, null);

	public static final VlogBitVector INTEGER_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 31, 0, null, true, false, false,
			false, null, null);

	public static final VlogBitVector TIME_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 63, 0, null, true, false, false, false,
			null, null);

	public static final VlogBitVector TIME_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 63, 0, null, true, false, false,
			false, null, null);

	public static final VlogBitVector LONG_SIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(true, 63, 0, null, false, false, false,
			false, null, null);

	public static final VlogBitVector LONG_UNSIGNED_CONTEXT = VlogBitVector.createWithStructAndMask(false, 63, 0, null, false, false, false,
			false, null, null);

	/**
	 * When set, getType reports the discipline for an untyped declaration, and isFullyEmpty and
	 * hasOnlyAmsDiscipline take the discipline into account.
	 */
	protected boolean fIsVerilog;
	/**
	 * Sign code: 0 means no sign keyword, 1 signed and 2 unsigned. The keyword tables and
	 * getCompleteTypeName read it this way, and any non-zero value other than 1 prints as
	 * unsigned.
	 */
	protected byte fSign;
	/**
	 * Raw direction code. 0 means unset, and values above 8 count as implicit (see
	 * hasImplicitDirection). The merge methods compare the codes 1, 2 and 3 only after mapping the
	 * raw value through RfElement.getDirection.
	 */
	protected byte fDirection;
	/**
	 * 0 means not virtual, 1 prints the prefix 'virtual ' and 2 prints 'virtual interface '.
	 */
	protected byte fVirtualInterface;

	/**
	 * Bit set that updateParametricDependencyValue grows with OR and
	 * resetParametricDependencyValue sets back to 1. Only the low 8 bits survive the byte cast.
	 */
	protected byte fParametricDependencyValue;

	/**
	 * Interned when set through the full constructor or setNetType. The net type 'interconnect'
	 * suppresses the base name in getCompleteTypeName, and any net type other than trireg makes
	 * initMaskType return Z.
	 */
	protected String fNetType;
	protected String fDiscipline;
	protected String fEnumRange;
	/**
	 * Scope qualifier held as its own DataType. Its getType() is printed before '::', and its
	 * hidForType() is chained in front of this type's expression.
	 */
	protected DataType fPackageScope;
	/**
	 * Each packed entry carries its bracket contents as fType, for example '7:0', and is printed
	 * as '[7:0]'. copy, inheritsFrom and the merge methods assign these lists by reference, so
	 * several instances can hold the same list object.
	 */
	protected List<IndexType> fPackedDimension;
	/**
	 * Unpacked entries that are DataType instances are key types. The others carry text such as
	 * '$', '$:N', '*', an empty string or a range, which the array tests near the end of the class
	 * inspect.
	 */
	protected List<IndexType> fUnpackedDimension;
	/**
	 * Positional and named parameter overrides, both printed as '#(...)'. When both are present
	 * the ordered list is printed and the named map is not. The named map keeps insertion order.
	 */
	protected List<DataType> fOrderedParamAssignments;
	protected Map<String, ArgInfo> fNamedParamAssignments;
	/**
	 * Trailing scope segments, each a DataType of its own, printed as '::Name' after the base name
	 * and searched by name in getOffsetOf.
	 */
	protected List<DataType> fInnerClassesInfo;

	/**
	 * Expressions used by the parameter values. The field is transient, so writeObject hands the
	 * holder to the Persistence separately. Every update method here sets the field back to null
	 * when the holder has no expressions left.
	 */
	protected transient RfHidHolder fParamValuesHolder;

	/**
	 * Source position of the type name. The name-only constructor sets both to -1, and the no-arg
	 * constructor leaves them 0.
	 */
	private int fLine;
	private int fOffset;

	private boolean fIsInsideMacro;
	private boolean fIsInherited;

	/**
	 * Common base for the other constructors. The sign is narrowed to a byte and the dimension
	 * lists are stored as given, not copied.
	 */
	private DataType(String type, int sign, List<IndexType> d, List<IndexType> ud) {
		super(type);

		this.fSign = (byte) sign;
		this.fPackedDimension = d;
		this.fUnpackedDimension = ud;
	}

	/**
	 * Copies another's declared-type fields into this instance, marks it inherited and returns
	 * this so calls can be chained. Direction, net type, enum range, parameter assignments, inner
	 * segments and the parameter holder are left untouched. Unpacked dimensions are taken only
	 * when useUnpackedDimension is true, and the dimension lists are shared with another rather
	 * than copied.
	 */
	public DataType inheritsFrom(DataType another, boolean useUnpackedDimension) {
		this.fIsInherited = true;
		this.fDiscipline = another.fDiscipline;
		this.fIsVerilog = another.fIsVerilog;
		this.fType = another.fType;
		this.fEscaped = another.fEscaped;
		this.fSign = another.fSign;
		this.fPackageScope = another.fPackageScope;
		this.fPackedDimension = another.fPackedDimension;
		if (useUnpackedDimension) {
			this.fUnpackedDimension = another.fUnpackedDimension;
		}
		this.fLine = another.fLine;
		this.fOffset = another.fOffset;
		this.fVirtualInterface = another.fVirtualInterface;

		return this;
	}

	/**
	 * Used by copy before init fills every field. Position and sign stay 0.
	 */
	public DataType() {
		this(null, 0, null, null);
	}

	/**
	 * Name-only type with unknown position (-1, -1) that is not inside a macro.
	 */
	public DataType(String type) {
		this(type, -1, -1, false);
	}

	/**
	 * Records where the type name was found and whether it came from a macro expansion.
	 */
	public DataType(String type, int line, int offset, boolean insideMacro) {
		this(type, 0, null, null);
		this.fLine = line;
		this.fOffset = offset;
		this.fIsInsideMacro = insideMacro;
	}

	public DataType(String type, String netType, String discipline, DataType packageScope,
			List<DataType> innerClassesInfo, List<DataType> orderedParamAssignments,
			Map<String, ArgInfo> namedParamAssignments, int sign, List<IndexType> d, List<IndexType> ud,
			RfHidHolder paramValuesHolder) {
		// All lists, maps and the holder are stored by reference. Only the net type and the
		// discipline are interned.
		this(type, sign, d, ud);

		this.fPackageScope = packageScope;
		this.fNetType = DVTStringUtil.intern(netType);
		this.fDiscipline = DVTStringUtil.intern(discipline);
		this.fOrderedParamAssignments = orderedParamAssignments;
		this.fNamedParamAssignments = namedParamAssignments;
		this.fParamValuesHolder = paramValuesHolder;
		this.fInnerClassesInfo = innerClassesInfo;
	}

	/**
	 * <p>
	 * Combines this DataType with another one, filling in the missing
	 * information from it.
	 * </p>
	 *
	 * @param another
	 *            the DataType whose information is taken over
	 */
	public void combineWithAnother(DataType another) {
		// A null argument has nothing to merge. A self-merge would iterate
		// another.fInnerClassesInfo while adding to that same list, so both cases return at once.
		if (another == null || another == this) {
			return;
		}

		// Missing fields are filled from another. The escape flag travels together with the type
		// name it describes.
		if (this.fType == null && another.fType != null) {
			this.fType = another.fType;
			this.fEscaped = another.fEscaped;
		}

		// Position, inherited and macro flags are overwritten unconditionally, so after the call
		// they describe another, not this.
		this.fLine = another.fLine;
		this.fOffset = another.fOffset;
		this.fIsInherited = another.fIsInherited;

		this.fIsInsideMacro = another.fIsInsideMacro;
		if (this.fRangeObject == null && another.fRangeObject != null) {
			this.fRangeObject = another.fRangeObject;
		}

		// The sign is taken when this has none, and an explicit signed (1) on another always wins.
		// For example, this 2 with another 1 becomes 1, while this 1 with another 2 stays 1.
		if ((this.fSign == 0 && another.fSign != 0) || another.fSign == 1) {
			this.fSign = another.fSign;
		}

		if (this.fEnumRange == null && another.fEnumRange != null) {
			this.fEnumRange = another.fEnumRange;
		}

		if (this.fPackedDimension == null && another.fPackedDimension != null) {
			this.fPackedDimension = another.fPackedDimension;
		}

		if (this.fUnpackedDimension == null && another.fUnpackedDimension != null) {
			this.fUnpackedDimension = another.fUnpackedDimension;
		}

		// The Verilog flag is overwritten, not combined. Net type and discipline below are filled
		// only when missing here.
		this.fIsVerilog = another.fIsVerilog;
		if (this.fNetType == null) {
			this.fNetType = another.fNetType;
		}

		if (this.fDiscipline == null) {
			this.fDiscipline = another.fDiscipline;
		}

		// The conflict rule compares the effective directions dir1 and dir2, while an unset raw
		// code simply copies another's raw code.
		byte dir1 = this.getDirection();
		byte dir2 = another.getDirection();

		// The merged direction counts as implicit if either side's direction was implicit.
		boolean hasImplicitDirection = this.hasImplicitDirection() || another.hasImplicitDirection();
		// Effective directions 1 and 3, in either order, merge into 2. The 2 is passed through
		// RfElement.getImplicitDirection when either side was implicit; for example, this 1 with
		// another 3 gives 2. Any other pair keeps this side's code. splitWithAnother reverses the
		// rule.
		if (this.fDirection == 0) {
			this.fDirection = another.fDirection;
		} else if (dir1 == 1 && dir2 == 3) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 2) : (byte) 2;
		} else if (dir1 == 3 && dir2 == 1) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 2) : (byte) 2;
		}

		// A virtual code of 2 on another overrides any value here; any other code is taken only
		// when this has none.
		if (this.fVirtualInterface == 0 || another.fVirtualInterface == 2) {
			this.fVirtualInterface = another.fVirtualInterface;
		}

		// Named assignments from another replace same-named entries here and add the rest. Ordered
		// assignments are appended after the existing ones.
		if (another.fNamedParamAssignments != null) {
			if (this.fNamedParamAssignments == null) {
				this.fNamedParamAssignments = new LinkedHashMap<String, ArgInfo>();
			}
			this.fNamedParamAssignments.putAll(another.fNamedParamAssignments);
		}
		if (another.fOrderedParamAssignments != null) {
			if (this.fOrderedParamAssignments == null) {
				this.fOrderedParamAssignments = new ArrayList<DataType>();
			}
			this.fOrderedParamAssignments.addAll(another.fOrderedParamAssignments);
		}

		// create a new deep-copy of inner classes list.
		if (another.fInnerClassesInfo != null) {
			if (this.fInnerClassesInfo == null) {
				this.fInnerClassesInfo = new ArrayList<DataType>(another.fInnerClassesInfo.size());
			}
			for (final DataType fInnerClassInfo : another.fInnerClassesInfo) {
				this.fInnerClassesInfo.add(fInnerClassInfo.copy());
			}
		}

		// The package scope is taken only when missing, and the DataType reference is shared.
		if (this.fPackageScope == null) {
			this.fPackageScope = another.fPackageScope;
		}

		// The holders are merged through updateParamValuesHolder, which leaves the field null if
		// nothing results.
		this.updateParamValuesHolder(another.fParamValuesHolder);
	}

	/**
	 * Removes from this DataType the information that is also present in the
	 * given one.
	 *
	 * @param another
	 *            DataType
	 * @param path
	 *            parameter values of the given DataType found at this parser
	 *            path are removed from this DataType's parameter values.
	 */
	public void splitWithAnother(DataType another, final ParserPath path) {
		// Same early return as combineWithAnother: nothing to remove for null, and a self-split
		// would empty everything.
		if (another == null || another == this) {
			return;
		}

		// Type name, both dimension lists, net type and discipline are cleared whenever both sides
		// have them, even if their values differ. Range object, sign, enum range and package scope
		// are cleared only when they are equal.
		if (this.fType != null && another.fType != null) {
			this.fType = null;
			this.fEscaped = false;
		}

		if (this.fRangeObject != null && this.fRangeObject.equals(another.fRangeObject)) {
			this.fRangeObject = null;
		}

		if (this.fSign != 0 && this.fSign == another.fSign) {
			this.fSign = 0;
		}

		if (this.fEnumRange != null && this.fEnumRange.equals(another.fEnumRange)) {
			this.fEnumRange = null;
		}

		if (this.fPackedDimension != null && another.fPackedDimension != null) {
			this.fPackedDimension = null;
		}

		if (this.fUnpackedDimension != null && another.fUnpackedDimension != null) {
			this.fUnpackedDimension = null;
		}

		if (this.fNetType != null && another.fNetType != null) {
			this.fNetType = null;
		}

		if (this.fDiscipline != null && another.fDiscipline != null) {
			this.fDiscipline = null;
		}

		// Reverses the direction rule of combineWithAnother. An equal raw code is cleared to 0, an
		// effective 2 split by 3 leaves 1, and 2 split by 1 leaves 3. Here the result is implicit
		// only when this side is implicit and another is not.
		byte dir1 = this.getDirection();
		byte dir2 = another.getDirection();

		boolean hasImplicitDirection = this.hasImplicitDirection() && !another.hasImplicitDirection();
		if (this.fDirection != 0 && this.fDirection == another.fDirection) {
			this.fDirection = 0;
		} else if (dir1 == 2 && dir2 == 3) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 1) : (byte) 1;
		} else if (dir1 == 2 && dir2 == 1) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 3) : (byte) 3;
		}

		if (this.fVirtualInterface != 0 && this.fVirtualInterface == another.fVirtualInterface) {
			this.fVirtualInterface = 0;
		}

		// Each parameter collection loses the entries another has: named ones by key, ordered ones
		// and inner segments by equals. A collection that becomes empty is set to null, because
		// equals tells a null collection from an empty one.
		if (this.fNamedParamAssignments != null && another.fNamedParamAssignments != null
				&& !another.fNamedParamAssignments.isEmpty()) {
			this.fNamedParamAssignments.keySet().removeAll(another.fNamedParamAssignments.keySet());
			if (this.fNamedParamAssignments.isEmpty()) {
				this.fNamedParamAssignments = null;
			}
		}
		if (this.fOrderedParamAssignments != null && another.fOrderedParamAssignments != null
				&& !another.fOrderedParamAssignments.isEmpty()) {
			this.fOrderedParamAssignments.removeAll(another.fOrderedParamAssignments);
			if (this.fOrderedParamAssignments.isEmpty()) {
				this.fOrderedParamAssignments = null;
			}
		}
		if (this.fInnerClassesInfo != null && another.fInnerClassesInfo != null
				&& !another.fInnerClassesInfo.isEmpty()) {
			this.fInnerClassesInfo.removeAll(another.fInnerClassesInfo);
			if (this.fInnerClassesInfo.isEmpty()) {
				this.fInnerClassesInfo = null;
			}
		}

		if (this.fPackageScope != null && this.fPackageScope.equals(another.fPackageScope)) {
			this.fPackageScope = null;
		}

		// Runs only with a path. Every expression that another's holder keeps at exactly that
		// parser path is removed from this holder, operators and identifiers through their own
		// removal calls. The holder reports the current path through setParserPath, and the
		// visitor stores it for the test in visit.
		if (this.fParamValuesHolder != null && path != null && another.fParamValuesHolder != null
				&& !another.fParamValuesHolder.isHidObjectsEmpty()) {
			another.fParamValuesHolder.visitHidObject(null,
					new IHidVisitor<IHidObject>() {
						private ParserPath currentPath;

						@Override
						public void setParserPath(ParserPath currentPath) {
							this.currentPath = currentPath;
						}

						@Override
						public boolean visit(IHidObject hid) {
							// remove all parameters found at the given parser path
							if (path.equals(currentPath)) {
								if (hid instanceof HidOperator) {
									fParamValuesHolder.removeOpiAtParserPath((HidOperator) hid, currentPath);
								} else if (hid instanceof Hid) {
									fParamValuesHolder.removeHidAtParserPath((Hid) hid, currentPath);
								}
							}

							return true;
						}

						@Override
						public Class<IHidObject> getType() {
							return IHidObject.class;
						}

						@Override
						public boolean enterMethodArguments() {
							return false;
						}
					});

			// Keeps the convention that an empty holder is stored as null.
			if (this.fParamValuesHolder.isHidObjectsEmpty()) {
				this.fParamValuesHolder = null;
			}
		}

	}

	/**
	 * <p>
	 * Method used to merge two dataTypes each corresponding to a port
	 * declaration.
	 *
	 * <pre> ports in function declaration
	 * <--- dataTypeFromNeighbourPort
	 *
	 * function connect(input real a,b,
	 *   input c, d,
	 * 		 input byte e,f,
	 *                      <--- dataTypeFromNeighbourPort
	 *   output g);
	 *
	 *   endfunction
	 * </pre>
	 *
	 * </p>
	 *
	 * @param dataTypeFromNeighbourPort
	 */
	public void mergePortDataType(DataType dataTypeFromNeighbourPort) {
		// Only an untyped port borrows the neighbour's declaration. Dimension lists, package scope
		// and holder are shared by reference, parameter collections become fresh shallow copies
		// and inner segments are deep-copied. fIsVerilog stays true only if both ports have it. A
		// typed port keeps its own type and only goes through the direction merge below. The
		// argument must be non-null, since its fields are read without a check.
		if (this.fType == null) {
			this.fType = dataTypeFromNeighbourPort.fType;
			this.fVirtualInterface = dataTypeFromNeighbourPort.fVirtualInterface;
			this.fSign = dataTypeFromNeighbourPort.fSign;
			this.fNetType = dataTypeFromNeighbourPort.fNetType;
			this.fPackedDimension = dataTypeFromNeighbourPort.fPackedDimension;
			this.fUnpackedDimension = dataTypeFromNeighbourPort.fUnpackedDimension;
			this.fPackageScope = dataTypeFromNeighbourPort.fPackageScope;
			this.fDiscipline = dataTypeFromNeighbourPort.fDiscipline;
			this.fIsVerilog = this.fIsVerilog && dataTypeFromNeighbourPort.fIsVerilog;

			if (dataTypeFromNeighbourPort.fInnerClassesInfo != null) {
				this.fInnerClassesInfo = new ArrayList<DataType>(dataTypeFromNeighbourPort.fInnerClassesInfo.size());
				for (DataType innerDataType : dataTypeFromNeighbourPort.fInnerClassesInfo) {
					this.fInnerClassesInfo.add(innerDataType.copy());
				}
			}
			if (dataTypeFromNeighbourPort.fOrderedParamAssignments != null) {
				this.fOrderedParamAssignments = new ArrayList<DataType>(
						dataTypeFromNeighbourPort.fOrderedParamAssignments);
			}
			if (dataTypeFromNeighbourPort.fNamedParamAssignments != null) {
				this.fNamedParamAssignments = new LinkedHashMap<String, ArgInfo>(
						dataTypeFromNeighbourPort.fNamedParamAssignments);
			}
			this.fParamValuesHolder = dataTypeFromNeighbourPort.fParamValuesHolder;
			this.fRangeObject = dataTypeFromNeighbourPort.fRangeObject;
		}

		// Same direction rule as combineWithAnother: effective 1 and 3 in either order become 2,
		// implicit if either side was.
		byte dir1 = this.getDirection();
		byte dir2 = dataTypeFromNeighbourPort.getDirection();

		boolean hasImplicitDirection = this.hasImplicitDirection() || dataTypeFromNeighbourPort.hasImplicitDirection();
		if (this.fDirection == 0) {
			this.fDirection = dataTypeFromNeighbourPort.fDirection;
		} else if (dir1 == 1 && dir2 == 3) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 2) : (byte) 2;
		} else if (dir1 == 3 && dir2 == 1) {
			this.fDirection = hasImplicitDirection
					? RfElement.getImplicitDirection((byte) 2) : (byte) 2;
		}
	}

	/**
	 * Returns a new plain DataType filled by init; see init for which parts end up shared and
	 * which are duplicated.
	 */
	public DataType copy() {
		DataType result = new DataType();
		result.init(this);
		return result;
	}

	/**
	 * Overwrites every field from another. Dimension lists and the package scope are shared,
	 * parameter lists and maps become new shallow copies, and inner segments are deep-copied
	 * recursively through copy. The holder is merged into this one, which is created when absent.
	 */
	protected void init(DataType another) {
		this.fIsVerilog = another.fIsVerilog;
		this.fType = another.fType;
		this.fEscaped = another.fEscaped;
		this.fDirection = another.fDirection;
		this.fSign = another.fSign;
		this.fLine = another.fLine;
		this.fOffset = another.fOffset;
		this.fIsInsideMacro = another.fIsInsideMacro;
		this.fPackedDimension = another.fPackedDimension;
		this.fUnpackedDimension = another.fUnpackedDimension;
		this.fNetType = another.fNetType;
		this.fDiscipline = another.fDiscipline;
		this.fIsInherited = another.fIsInherited;
		this.fPackageScope = another.fPackageScope;
		this.fOrderedParamAssignments = another.fOrderedParamAssignments != null
				? new ArrayList<DataType>(another.fOrderedParamAssignments) : null;
		this.fNamedParamAssignments = another.fNamedParamAssignments != null
				? new LinkedHashMap<String, ArgInfo>(another.fNamedParamAssignments) : null;
		this.fInnerClassesInfo = null;
		if (another.fInnerClassesInfo != null) {
			this.fInnerClassesInfo = new ArrayList<DataType>(another.fInnerClassesInfo.size());
			for (final DataType fInnerClassInfo : another.fInnerClassesInfo) {
				this.fInnerClassesInfo.add(fInnerClassInfo.copy());
			}
		}
		this.fVirtualInterface = another.fVirtualInterface;
		this.fEnumRange = another.fEnumRange;

		this.updateParamValuesHolder(another.fParamValuesHolder);
		this.fRangeObject = another.fRangeObject;
		this.fParametricDependencyValue = another.fParametricDependencyValue;
	}

	@Override
	public String getType() {
		// An untyped Verilog declaration reports its discipline as its type. Anything else returns
		// the raw name, which may be null.
		return this.fType == null ? (this.fIsVerilog ? this.fDiscipline : null) : this.fType;
	}

	/**
	 * This method returns the raw-type of this DataType, and should be used
	 * only when the implicit/discipline info is not required.
	 *
	 * @return
	 */
	public String getRawType() {
		return this.fType;
	}

	public String getTypeName(String defaultType, String defaultNetType) {
		// Short form: no parser path, no macro text and no unpacked dimensions.
		return getTypeName(defaultType, defaultNetType, null, false);
	}

	public String getTypeName(String defaultType, String defaultNetType, ParserPath parserPath, boolean appendUnpacked) {
		return getTypeName(defaultType, defaultNetType, parserPath, false, appendUnpacked, false);
	}

	public String getTypeName(String defaultType, String defaultNetType, boolean withMacro) {
		return getTypeName(defaultType, defaultNetType, null, withMacro, false, false);
	}

	public String getTypeName(String defaultType, String defaultNetType, ParserPath parserPath, boolean withMacro,
							  boolean withParams, boolean appendUnpacked) {
		// Builds the scope-qualified base name first and then decorates it in getCompleteTypeName.
		return getCompleteTypeName(getScopeAndTypeName(defaultType), defaultNetType, parserPath, withMacro, withParams,
				appendUnpacked);
	}

	public String getCompleteTypeName(String baseType, String defaultNetType, ParserPath parserPath, boolean withMacro,
									  boolean withParams, boolean appendUnpacked) {
		// A null base gives an empty string rather than null.
		if (baseType == null) {
			return "";
		}

		// An 'interconnect' net type prints no base name. Anonymous aggregate names stored as
		// 'struct/...', 'union/...' or 'enum/...' print only their keyword.
		StringBuilder result = new StringBuilder("interconnect".equals(fNetType) ? "" : baseType);
		if (baseType.startsWith("struct/")) {
			result = new StringBuilder("struct");
		} else if (baseType.startsWith("union/")) {
			result = new StringBuilder("union");
		} else if (baseType.startsWith("enum/")) {
			result = new StringBuilder("enum");
		}

		if (getSign() != 0) {
			result.append(getSign() == 1 ? " signed" : " unsigned");
		}

		// withParams selects dimension text re-read from the source file instead of the stored
		// index text. The source reader leaves its CharBufferCacher buffer open for the caller to
		// close.
		if (this.fPackedDimension != null) {
			result.append(withParams ? getPackedDimensionWithMacros(parserPath) : getPackedDimensionString());
		}

		// Unpacked dimensions are added only on request and after ' #'; for example, packed '7:0'
		// and unpacked '4' give 'logic[7:0] #[4]'.
		if (this.fUnpackedDimension != null && appendUnpacked) {
			result.append(" #").append(withParams ? getUnpackedDimensionWithMacros(parserPath) : getUnpackedDimensionString());
		}

		// With withMacro set the result stops here, without net type or virtual prefixes.
		if (withMacro) {
			return result.toString();
		}

		// An explicit net type wins over defaultNetType, and the virtual prefix goes outermost.
		// For example, base 'logic', sign 2, packed '7:0' and net type 'wire' give 'wire logic
		// unsigned[7:0]'.
		if (this.fNetType != null) {
			result = new StringBuilder(this.fNetType).append(" ").append(result);
		} else if (defaultNetType != null && !defaultNetType.isEmpty()) {
			result = new StringBuilder(defaultNetType).append(" ").append(result);
		}
		if (this.fVirtualInterface == 2) {
			result = new StringBuilder("virtual interface ").append(result);
		} else if (this.fVirtualInterface == 1) {
			result = new StringBuilder("virtual ").append(result);
		}
		return result.toString();
	}

	public String getScopeAndTypeName(String defaultType) {
		StringBuilder result = new StringBuilder();
		// Discipline form: the type is printed only when it differs from defaultType, then a space
		// and the discipline. For example, 'logic' with 'electrical' and defaultType 'logic' gives
		// ' electrical', leading space included, and with defaultType null gives 'logic
		// electrical'. This form prints no package scope.
		if (this.fDiscipline != null && !this.fDiscipline.isEmpty()) {
			if (this.fType != null && !this.fType.isEmpty() && (defaultType == null || !this.fType.equals(defaultType))) {
				result.append(this.fType);
			}
			result.append(" ").append(this.fDiscipline);
		} else if (this.fType != null && !this.fType.isEmpty()) {
			// Anonymous aggregates print only their keyword and never get a package prefix.
			if (this.fType.startsWith("struct/")) {
				result.append("struct");
			} else if (this.fType.startsWith("union/")) {
				result.append("union");
			} else if (this.fType.startsWith("enum/")) {
				result.append("enum");
			} else {
				// A named type is prefixed by its package; for example, scope 'pkg' and type 'T'
				// give 'pkg::T'.
				if (this.fPackageScope != null) {
					result.append(this.fPackageScope.getType()).append("::");
				}
				result.append(this.fType);
			}
		} else {
			// An untyped declaration prints defaultType, still scoped. With no default, only the
			// scope and '::' remain, for example 'pkg::'.
			if (defaultType != null) {
				if (this.fPackageScope != null) {
					result.append(this.fPackageScope.getType()).append("::");
				}
				result.append(defaultType);
			} else if (this.fPackageScope != null) {
				result.append(this.fPackageScope.getType()).append("::");
			}
		}

		// Each inner segment is rendered through getTypeName with the same default. For example,
		// 'pkg::C' with inner 'D' gives 'pkg::C::D'.
		if (this.fInnerClassesInfo != null) {
			for (DataType dataType : this.fInnerClassesInfo) {
				result.append("::").append(dataType.getTypeName(defaultType, null));
			}
		}

		return result.toString();
	}

	public String getTypeNameWithParamAssignments() {
		return this.getTypeNameWithParamAssignments(null, false, false);
	}

	public String getTypeNameWithParamAssignments(ParserPath parserPath, boolean appendUnpacked, boolean withMacro) {
		// Uses 'logic' as the base name for untyped entries.
		return this.getTypeNameWithParamAssignments("logic", parserPath, appendUnpacked, withMacro);
	}

	public String getTypeNameWithParamAssignments(String defaultType, boolean withMacro) {
		return getTypeNameWithParamAssignments(defaultType, null, false, withMacro);
	}

	public String getTypeNameWithParamAssignments(String defaultType, ParserPath parserPath, boolean appendUnpacked,
												  boolean withMacro) {
		try {
			StringBuilder result = new StringBuilder(
					getTypeName(defaultType, null, parserPath, false, appendUnpacked, withMacro));
			// The ordered assignments are printed when present, and then the named ones are
			// skipped. Every argument is rendered recursively, so nested overrides appear too, for
			// example 'C#(int, D#(logic))' or, for named ones, 'C#(.W(int))'.
			if (this.fOrderedParamAssignments != null && !this.fOrderedParamAssignments.isEmpty()) {
				result.append("#(");
				int size = this.fOrderedParamAssignments.size();
				for (int i = 0; i < size; i++) {
					result.append(this.fOrderedParamAssignments.get(i).getTypeNameWithParamAssignments(defaultType,
							parserPath, appendUnpacked, withMacro));
					if (i < size - 1) {
						result.append(", ");
					}
				}
				result.append(')');
			} else if (this.fNamedParamAssignments != null && !this.fNamedParamAssignments.isEmpty()) {
				result.append("#(");
				for (Iterator<ArgInfo> iterator = this.fNamedParamAssignments.values()
						.iterator(); iterator.hasNext();) {
					final ArgInfo argInfo = iterator.next();
					DataType argInfoDType = argInfo.getDataType();
					// A named entry without a DataType is left out of the list.
					if (argInfoDType == null) {
						continue;
					}
					result.append('.').append(argInfo.getName()).append('(').append(argInfoDType
							.getTypeNameWithParamAssignments(defaultType, parserPath, appendUnpacked, withMacro))
							.append(')');
					if (iterator.hasNext()) {
						result.append(", ");
					}
				}
				result.append(')');
			}

			return result.toString();
		} finally {
			// Releases the buffer that the source-reading dimension methods leave open in
			// CharBufferCacher. This happens only when appendUnpacked is true.
			if (appendUnpacked) {
				CharBufferCacher.getInstance().close();
			}
		}
	}

	public List<IndexType> getPackedDimension() {
		return this.fPackedDimension;
	}

	/**
	 * Plain text from the stored index names; for example, entries '7:0' and '3:0' give
	 * '[7:0][3:0]'. A null or empty list gives an empty string.
	 */
	public String getPackedDimensionString() {
		if (this.fPackedDimension == null || this.fPackedDimension.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (IndexType itype : this.fPackedDimension) {
			builder.append('[').append(itype.fType).append(']');
		}
		return builder.toString();
	}

	public void setPackedDimension(List<IndexType> fPackedDimension) {
		this.fPackedDimension = fPackedDimension;
	}

	public void appendPackedDimension(IndexType aDimension) {
		// DataTypeDimensions returns the list to keep, so the field is reassigned rather than
		// mutated in place.
		this.fPackedDimension = DataTypeDimensions.appendIndex(this.fPackedDimension, aDimension);
	}

	public void appendPackedDimension(List<IndexType> packedDimension) {
		this.fPackedDimension = DataTypeDimensions.concatIndexes(this.fPackedDimension, packedDimension);
	}

	public List<IndexType> getUnpackedDimension() {
		return this.fUnpackedDimension;
	}

	/**
	 * Key-type entries print their type name, for example '[string]'. The others print their text,
	 * such as '[$]', '[*]' or '[]' for an empty one.
	 */
	public String getUnpackedDimensionString() {
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (IndexType itype : this.fUnpackedDimension) {
			builder.append('[');
			if (itype instanceof DataType) {
				builder.append(((DataType) itype).getTypeName(null, null));
			} else {
				builder.append(itype.fType);
			}
			builder.append(']');
		}
		return builder.toString();
	}

	public static boolean is2State(String type) {
		// Only the five two-state integral keywords count. Null, empty and user-defined names are
		// false.
		if (type == null || type.isEmpty()) {
			return false;
		}
		if ("bit".equals(type)) {
			return true;
		} else if ("byte".equals(type)) {
			return true;
		} else if ("shortint".equals(type)) {
			return true;
		} else if ("int".equals(type)) {
			return true;
		} else if ("longint".equals(type)) {
			return true;
		}
		return false;
	}

	public static boolean is4State(String type) {
		// Unlike is2State, an absent type counts as four-state. The two tests are not complements:
		// 'real' or a user type name is neither.
		if (type == null || type.isEmpty()) {
			return true;
		}
		if ("logic".equals(type)) {
			return true;
		} else if ("reg".equals(type)) {
			return true;
		} else if ("integer".equals(type)) {
			return true;
		} else if ("time".equals(type)) {
			return true;
		}
		return false;
	}

	public static boolean isPredefinedScalar(String type) {
		// Built-in keyword types only; user type names, 'void', null and empty give false.
		if (type == null || type.isEmpty()) {
			return false;
		}
		if ("bit".equals(type)) {
			return true;
		} else if ("byte".equals(type)) {
			return true;
		} else if ("shortint".equals(type)) {
			return true;
		} else if ("int".equals(type)) {
			return true;
		} else if ("longint".equals(type)) {
			return true;
		} else if ("logic".equals(type)) {
			return true;
		} else if ("reg".equals(type)) {
			return true;
		} else if ("integer".equals(type)) {
			return true;
		} else if ("time".equals(type)) {
			return true;
		} else if ("shortreal".equals(type)) {
			return true;
		} else if ("realtime".equals(type)) {
			return true;
		} else if ("real".equals(type)) {
			return true;
		} else if ("string".equals(type)) {
			return true;
		} else if ("chandle".equals(type)) {
			return true;
		}
		return false;
	}

	@Deprecated
	public BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian,
			IRfNamedElement rfElement) {
		// simple types are computed directly, the others go through the cache
		BitVectorContext fastComputedResult = this.internalFastGetBitVectorContext(rfElement);
		// Types with no dimensions and a keyword name never touch the cache.
		if (fastComputedResult != null) {
			return fastComputedResult;
		}
		// Without a manager or a per-thread map, the context is computed on every call.
		ELManager manager = evaluator.getManager();
		if (manager == null) {
			return computeBitVectorContext(evaluator, guardian, rfElement);
		}

		manager.state.countDataTypeCacheLookup();
		// The map belongs to the current thread and is keyed by this DataType. Types equal under
		// equals/hashCode share one entry, and position, macro and holder fields play no part in
		// that key.
		Map map = manager.getBitVectorContexts(Thread.currentThread());
		if (map == null) {
			return computeBitVectorContext(evaluator, guardian, rfElement);
		}
		BitVectorContext context = (BitVectorContext) map.get(this);
		// noDataTypeCache bypasses both the cached read and the write below. A null result is
		// never stored, so a type that fails to evaluate is recomputed on every call.
		if (context != null && !evaluator.noDataTypeCache()) {
			manager.state.countDataTypeCacheHit();
			return context;
		}
		context = computeBitVectorContext(evaluator, guardian, rfElement);

		if (context == null) {
			return null;
		}

		if (!evaluator.noDataTypeCache()) {
			map.put(this, context);
		}

		return context;
	}

	/**
	 * Table used when the sign code is 1. Every integral keyword maps to its signed template,
	 * 'reg' shares logic's, the real kinds return their zero values and unknown names return null.
	 * Callers substitute 'logic' for a null name, so the switch never sees null.
	 */
	private static DVTNumber signedNumberForType(String type) {
		switch (type) {
			case "integer":
				return INTEGER_SIGNED_CONTEXT;
			case "reg":
			case "logic":
				return LOGIC_SIGNED_CONTEXT;
			case "bit":
				return BIT_SIGNED_CONTEXT;
			case "byte":
				return BYTE_SIGNED_CONTEXT;
			case "shortint":
				return SHORT_SIGNED_CONTEXT;
			case "int":
				return INT_SIGNED_CONTEXT;
			case "longint":
				return LONG_SIGNED_CONTEXT;
			case "time":
				return TIME_SIGNED_CONTEXT;
			case "real":
			case "realtime":
				return VlogRealNumber.ZERO;
			case "shortreal":
				return VlogShortrealNumber.ZERO;
			case "string":
				return STRING_CONTEXT;
		}
		return null;
	}

	/**
	 * Table used when the sign code is 2. It matches signedNumberForType except that the integral
	 * entries are unsigned.
	 */
	private static DVTNumber unsignedNumberForType(String type) {
		switch (type) {
			case "integer":
				return INTEGER_UNSIGNED_CONTEXT;
			case "reg":
			case "logic":
				return LOGIC_UNSIGNED_CONTEXT;
			case "bit":
				return BIT_UNSIGNED_CONTEXT;
			case "byte":
				return BYTE_UNSIGNED_CONTEXT;
			case "shortint":
				return SHORT_UNSIGNED_CONTEXT;
			case "int":
				return INT_UNSIGNED_CONTEXT;
			case "longint":
				return LONG_UNSIGNED_CONTEXT;
			case "time":
				return TIME_UNSIGNED_CONTEXT;
			case "real":
			case "realtime":
				return VlogRealNumber.ZERO;
			case "shortreal":
				return VlogShortrealNumber.ZERO;
			case "string":
				return STRING_CONTEXT;
		}
		return null;
	}

	/**
	 * Signedness with no sign keyword: integer, byte, shortint, int and longint are signed, while
	 * logic, reg, bit and time are unsigned. For example, 'byte' with sign 0 gives
	 * BYTE_SIGNED_CONTEXT, while 'time' gives TIME_UNSIGNED_CONTEXT.
	 */
	private static DVTNumber defaultNumberForType(String type) {
		switch (type) {
			case "integer":
				return INTEGER_SIGNED_CONTEXT;
			case "reg":
			case "logic":
				return LOGIC_UNSIGNED_CONTEXT;
			case "bit":
				return BIT_UNSIGNED_CONTEXT;
			case "byte":
				return BYTE_SIGNED_CONTEXT;
			case "shortint":
				return SHORT_SIGNED_CONTEXT;
			case "int":
				return INT_SIGNED_CONTEXT;
			case "longint":
				return LONG_SIGNED_CONTEXT;
			case "time":
				return TIME_UNSIGNED_CONTEXT;
			case "real":
			case "realtime":
				return VlogRealNumber.ZERO;
			case "shortreal":
				return VlogShortrealNumber.ZERO;
			case "string":
				return STRING_CONTEXT;
		}
		return null;
	}

	public BitVectorContext internalFastGetBitVectorContext(IRfNamedElement rfElement) {
		// Handles only types without dimensions whose name is a keyword in the tables. Any
		// dimension or a user type name returns null, so the caller falls back to full evaluation.
		List<IndexType> packedDimension = this.getPackedDimension();
		List<IndexType> unpackedDimension = this.getUnpackedDimension();
		if (packedDimension != null || unpackedDimension != null) {
			return null;
		}

		// A null or empty name is treated as 'logic'. For example, a declaration with only the
		// signed keyword gets LOGIC_SIGNED_CONTEXT.
		String type = this.fType != null && !this.fType.isEmpty() ? this.fType : "logic";
		DVTNumber number = this.fSign == 2 ? unsignedNumberForType(
				type) : (this.fSign == 1 ? signedNumberForType(type) : defaultNumberForType(type));
		if (number == null) {
			return null;
		}

		// The fast path attaches RfProject.getSimpleType(this) to the context; the full evaluation
		// passes null there.
		return BitVectorContext.forNumberWithType(number, RfProject.getSimpleType(this), rfElement);
	}

	@Deprecated
	private BitVectorContext computeBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian,
			IRfNamedElement rfElement) {
		// Same keyword lookup as the fast path, so built-in names start from a template and skip
		// expression evaluation.
		String type = this.fType != null && !this.fType.isEmpty() ? this.fType : "logic";
		DVTNumber number = this.fSign == 2 ? unsignedNumberForType(
				type) : (this.fSign == 1 ? signedNumberForType(type) : defaultNumberForType(type));
		// Other names go through evaluation. chandle, void and '*' have no context. Any other name
		// becomes an expression through hidForType and is evaluated in the declaring element's
		// context, and an empty or undefined value ends the computation with null.
		if (number == null) {
			// chandle, void and * types have no bit vector context
			if ("chandle".equals(type)) {
				return null;
			}
			if ("void".equals(type)) {
				return null;
			}
			if ("*".equals(type)) {
				return null;
			}

			IHidObject hid = this.hidForType();
			BitVectorContext context = BitVectorContext.forElement(rfElement, true);
			IELParamValue resultParam = XUtils
					.getSelectProxy(ELUtils.evaluateHidObject(hid, evaluator, context, guardian));
			if (ELUtils.isEmptyParamValue(resultParam)) {
				return null;
			}
			number = resultParam.getNumber();
			if (DVTNumber.isNullOrUndefined(number)) {
				return null;
			}
		}

		List<IndexType> packedDimension = this.getPackedDimension();
		List<IndexType> unpackedDimension = this.getUnpackedDimension();
		// Without dimensions, the base number is the result.
		if (packedDimension == null && unpackedDimension == null) {
			return BitVectorContext.forNumberWithType(number, null, rfElement);
		}

		IELParamValue resultParam;
		IELParamValue resultParam2;
		// Packed dimensions are applied only to a bit-vector base; any other base keeps its number
		// for the unpacked step. msb starts as the base width and is multiplied by each
		// dimension's size, while D collects each dimension's left and right bounds as consecutive
		// pairs.
		if (number instanceof VlogBitVector && packedDimension != null && !packedDimension.isEmpty()) {
			int msb = number.getWidth();
			int[] D = new int[2 * packedDimension.size()];

			BitVectorContext context = BitVectorContext.forElement(rfElement, true);
			for (int i = 0; i < packedDimension.size(); i++) {
				IHidObject rangeObject = packedDimension.get(i).getRangeObject();
				if (rangeObject == null) {
					return null;
				}
				// A size expression (identifier, implicit or access) gives the pair [0, n-1], and
				// an operator is handled below. A non-positive size fails the whole computation.
				switch (rangeObject.getHidKind()) {
					case ACCESS:
					case IMPLICIT:
					case HID:
						resultParam = XUtils
								.getSelectProxy(ELUtils.evaluateHidObject(rangeObject, evaluator, context, guardian));
						if (ELUtils.isEmptyParamValue(resultParam)) {
							return null;
						} else {
							if (resultParam instanceof ELParamValues.ParamValueNumber) {
								// An unknown size returns a fallback vector with msb and lsb 0 and
								// the eighth creation flag set, instead of a sized one.
								if (resultParam.isUnknown()) {
									return BitVectorContext
											.forNumber(
													VlogBitVector
															.createWithStructAndMask(number.isSigned(), 0, 0, null, number.isRealValued(),
																	((VlogBitVector) number).isSigned(), false, true, null,
																	null),
													rfElement);
								} else {
									int size = resultParam.getIntValue();
									if (size <= 0) {
										return null;
									}
									// For example, '[8]' evaluates to 8, so D gets 0 and 7 and msb
									// is multiplied by 8.
									D[2 * i] = 0;
									D[2 * i + 1] = size - 1;
									msb *= (size);
								}
							} else {
								return null;
							}
						}
						break;
					case OPERATOR:
						// The operator is marked evaluated on the guardian before its operands are
						// read.
						guardian.markEvaluated((RfHidOperator) rangeObject);
						// A range or part-select keeps its bounds as written. For example, '[3:0]'
						// puts 3 and 0 into D and multiplies msb by |3-0|+1 = 4. Any other
						// operator is evaluated as a whole, like a size expression.
						if (((RfHidOperator) rangeObject).isRangeOrPartSelect()) {
							ListContainer rhValues = ((RfHidOperator) rangeObject).getRHValues();
							if (rhValues == null || rhValues.isEmpty()) {
								return null;
							}

							resultParam = XUtils
									.getSelectProxy(ELUtils.evaluateHidObject(((RfHidOperator) rangeObject).getLHValue(),
											evaluator, context, guardian));
							if (ELUtils.isEmptyParamValue(resultParam)) {
								return null;
							} else {
								if (resultParam instanceof ELParamValues.ParamValueNumber) {
									if (resultParam.isUnknown()) {
										return BitVectorContext.forNumber(
												VlogBitVector.createWithStructAndMask(number.isSigned(), 0, 0, null, number.isRealValued(),
														((VlogBitVector) number).isSigned(), false, true, null, null),
												rfElement);
									} else {
										resultParam2 = XUtils.getSelectProxy(
												ELUtils.evaluateHidObject((IHidObject) rhValues.get(0), evaluator, context,
														guardian));
										if (ELUtils.isEmptyParamValue(resultParam2)) {
											return null;
										} else {
											if (resultParam2 instanceof ELParamValues.ParamValueNumber) {
												if (resultParam2.isUnknown()) {
													return BitVectorContext.forNumber(
															VlogBitVector.createWithStructAndMask(number.isSigned(), 0, 0, null,
																	number.isRealValued(),
																	((VlogBitVector) number).isSigned(), false, true, null,
																	null),
															rfElement);
												} else {
													D[2 * i] = resultParam.getIntValue();
													D[2 * i + 1] = resultParam2.getIntValue();

													// A negative width can only come from int
													// wrap-around. For example, bounds 2147483647 and 0
													// give 2147483647+1, which wraps negative. Such a
													// width is reported through reportDimensionOverflow
													// and no context is built.
													int difference = Math.abs(resultParam.getIntValue() - resultParam2.getIntValue()) + 1;
													if (difference < 0) {
														reportDimensionOverflow(rangeObject, rfElement, guardian);
														return null;
													}
													msb *= difference;
												}
											} else {
												return null;
											}
										}
									}
								} else {
									return null;
								}
							}
						} else {
							resultParam = XUtils
									.getSelectProxy(ELUtils.evaluateHidObject(rangeObject, evaluator, context, guardian));
							if (ELUtils.isEmptyParamValue(resultParam)) {
								return null;
							} else {
								if (resultParam instanceof ELParamValues.ParamValueNumber) {
									if (resultParam.isUnknown()) {
										return BitVectorContext.forNumber(
												VlogBitVector.createWithStructAndMask(number.isSigned(), 0, 0, null, number.isRealValued(),
														((VlogBitVector) number).isSigned(), false, true, null, null),
												rfElement);
									} else {
										int size = resultParam.getIntValue();
										if (size <= 0) {
											return null;
										}
										D[2 * i] = 0;
										D[2 * i + 1] = size - 1;
										msb *= (size);
									}
								} else {
									return null;
								}
							}
						}
						break;
					default:
						return null;
				}
			}

			// The struct members of the base, if it has any, are carried into the new vector.
			Map base = null;

			// Realness and the bit-representation flag come from the base, but the sign of the new
			// vector comes from this DataType's isSigned.
			boolean real = number.isRealValued();
			boolean bitRep = number instanceof VlogBitVector && (((VlogBitVector) number).isSigned());

			// A base with members, or with more than one dimension of its own, keeps its
			// dimensions after the new ones. For example, D {3,0} in front of the base's {7,0}
			// gives {3,0,7,0}. Members are carried only in the first case, and each of the three
			// branches gives the range msb-1 down to 0.
			if (number instanceof VlogBitVector && ((VlogBitVector) number).hasFlag(true)) {
				base = ((VlogBitVector) number).getMembers();
				int[] enclosedD = ((VlogBitVector) number).getDimensions();
				int[] newD = new int[D.length + enclosedD.length];
				System.arraycopy(D, 0, newD, 0, D.length);
				System.arraycopy(enclosedD, 0, newD, D.length, enclosedD.length);
				number = (VlogBitVector.createWithStructAndMask(isSigned(), msb - 1, 0, newD, real, bitRep,
						((VlogBitVector) number).isUnsized(), false, base, null));
			} else if (number instanceof VlogBitVector && DVTNumber.totalDimensions(number).intValue2() > 1) {
				int[] enclosedD = ((VlogBitVector) number).getDimensions();
				int[] newD = new int[D.length + enclosedD.length];
				System.arraycopy(D, 0, newD, 0, D.length);
				System.arraycopy(enclosedD, 0, newD, D.length, enclosedD.length);
				number = (VlogBitVector.createWithStructAndMask(isSigned(), msb - 1, 0, newD, real, bitRep, false, false, base, null));
			} else {
				number = (VlogBitVector.createWithStructAndMask(isSigned(), msb - 1, 0, D, real, bitRep, false, false, base, null));
			}
		}

		// Each unpacked dimension becomes a [left, right] pair, where {-1,-1} marks a dimension
		// without a fixed size. DVTUnpackedArray.fromRanges then uses the packed result as the
		// element number.
		if (unpackedDimension != null && !unpackedDimension.isEmpty()) {
			int[][] D = new int[unpackedDimension.size()][2];

			for (int i = 0; i < unpackedDimension.size(); i++) {
				IHidObject rangeObject = unpackedDimension.get(i).getRangeObject();
				if (rangeObject == null) {
					return null;
				}

				BitVectorContext context = BitVectorContext.forElement(rfElement, true);

				switch (rangeObject.getHidKind()) {
					case ACCESS:
					case IMPLICIT:
					case HID:
						// Empty, '$' and '*' implicit entries have no fixed size.
						if (rangeObject instanceof RfHidImplicit
								&& (((RfHidImplicit) rangeObject).isEmptyType()
										|| ((RfHidImplicit) rangeObject).isDollar()
										|| ((RfHidImplicit) rangeObject).isStar())) {
							// dynamic array or queue dimension
							D[i] = new int[] { -1, -1 };
							break;
						}

						// An entry that resolves to a type element is a key type and so has no
						// fixed size.
						IHid fromHidLayer = HidUtils.getHidFrom(rangeObject);
						if (fromHidLayer instanceof Hid
								&& (((Hid) fromHidLayer).getElement() instanceof IRfTypeElement)) {
							// associative arrays case
							D[i] = new int[] { -1, -1 };
							break;
						}

						// For these two implicit kinds, D[i] keeps the zero-initialised {0, 0}
						// that the array was created with.
						if ((rangeObject instanceof RfHidImplicit && ((RfHidImplicit) rangeObject).getType() == 493)
								|| (rangeObject instanceof RfHidImplicit
										&& ((RfHidImplicit) rangeObject).getType() == 244)) {
							// no size is computed for these implicit types
							break;
						}
						// An empty result (for example, a type) or a non-number has no fixed size.
						// A number n gives {0, n-1}, so '[4]' gives {0, 3}, and a non-positive
						// number fails the computation.
						resultParam = XUtils.getSelectProxy(
								ELUtils.evaluateHidObject(rangeObject, evaluator, context, guardian));
						if (ELUtils.isEmptyParamValue(resultParam)) {
							// could be a type (like '[bit[2:-1]]' )
							D[i] = new int[] { -1, -1 };
						} else if (resultParam instanceof ELParamValues.ParamValueNumber
								&& !(resultParam instanceof ELParamValues.ParamValueType)) {
							int size = resultParam.getIntValue();
							if (size <= 0) {
								return null;
							}
							D[i] = new int[] { 0, size - 1 };
						} else {
							// everything else is an associative array
							D[i] = new int[] { -1, -1 };
						}
						break;
					case OPERATOR:
						// Among operators only range selects are accepted; any other operator
						// fails the whole computation.
						if (!((RfHidOperator) rangeObject).isRangeOrPartSelect()) {
							return null;
						}
						ListContainer rhValues = ((RfHidOperator) rangeObject).getRHValues();
						if (rhValues == null || rhValues.isEmpty()) {
							return null;
						}

						// a '$' left bound has no fixed size
						IHidObject lhs = ((RfHidOperator) rangeObject).getLHValue();
						// A '$' on the left bound, as in '[$:7]', gives a dimension without a
						// fixed size.
						if (HidUtils.isHidImplicit(lhs) && ((IRfHidImplicitLayer) lhs).isDollar()) {
							D[i] = new int[] { -1, -1 };
							break;
						}
						resultParam = XUtils.getSelectProxy(ELUtils.evaluateHidObject(lhs, evaluator, context, guardian));
						if (ELUtils.isEmptyParamValue(resultParam)) {
							return null;
						} else {
							if (resultParam instanceof ELParamValues.ParamValueNumber) {
								resultParam2 = XUtils
										.getSelectProxy(ELUtils.evaluateHidObject((IHidObject) rhValues.get(0), evaluator,
												context, guardian));
								if (ELUtils.isEmptyParamValue(resultParam2)) {
									return null;
								} else {
									if (resultParam2 instanceof ELParamValues.ParamValueNumber) {
										// Bounds are kept as written: '[0:7]' gives {0, 7} and
										// '[7:0]' gives {7, 0}. The width is computed only to
										// detect wrap-around, as in the packed case.
										int difference = Math.abs(resultParam.getIntValue() - resultParam2.getIntValue()) + 1;
										if (difference < 0) {
											reportDimensionOverflow(rangeObject, rfElement, guardian);
											return null;
										}
										D[i] = new int[] { resultParam.getIntValue(), resultParam2.getIntValue() };
									} else {
										return null;
									}
								}
							} else {
								return null;
							}
						}
						break;
					default:
						return null;
				}
			}

			// The packed or base number becomes the array's element type.
			return BitVectorContext.forNumberWithType(
					DVTUnpackedArray.fromRanges(D,
							number == null ? LOGIC_UNSIGNED_CONTEXT
									: number),
					null, rfElement);
		}

		return BitVectorContext.forNumberWithType(number, null, rfElement);
	}

	private void reportDimensionOverflow(IHidObject rangeObject, IRfNamedElement rfElement,
			IHidEvaluationGuardian guardian) {
		// Nothing is reported without an element to name.
		if(rfElement == null)
			return;
		// An interpreter guardian gets a formatted error text, while other guardians receive an
		// OverflowDimensionEvaluationException. The doubled single quotes are MessageFormat
		// escapes for literal quotes.
		if (guardian.isInterpreter()) {
			guardian.logError(MessageFormat.format(
					"ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range",
					HidUtils.toStringBuilder(rangeObject, true, true, false, true, true, false), rfElement.getName()));
		} else {
			guardian.report(new OverflowDimensionEvaluationException(rangeObject, rfElement.getName()));
		}
	}

	protected Hid hidForType() {
		// Returns null for a null or empty name, which computeBitVectorContext passes straight to
		// evaluation.
		if (this.fType == null || this.fType.isEmpty()) {
			return null;
		}
		Hid result = null;
		int idx = -1;
		// Anonymous aggregate names are never split at a dot. Any other name is split at its first
		// dot only, so 'a.b.c' becomes 'a' and 'b.c'.
		if (!(this.fType.startsWith("enum/") || this.fType.startsWith("struct/")
				|| this.fType.startsWith("union/"))) {
			idx = this.fType.indexOf('.');
		}
		// A plain name becomes one identifier tagged with TYPE_QUALIFIER.
		if (idx == -1) {
			Hid s = STransformer.BUILDERS.buildHid(this.fType, null, HidOccurrence.DUMMY_OCCURRENCE, 0L);
			s.addQualifier(HidQualifierCache.TYPE_QUALIFIER);

			result = s;
		} else {
			// A dotted name becomes two identifiers joined by buildAccess with argument 0, and the
			// right-hand one is returned; for example, 'a.b' returns 'b', accessed through 'a'.
			Hid s0 = STransformer.BUILDERS.buildHid(this.fType.substring(0, idx), null,
					HidOccurrence.DUMMY_OCCURRENCE, 0L);
			Hid s1 = STransformer.BUILDERS.buildHid(this.fType.substring(idx + 1), null,
					HidOccurrence.DUMMY_OCCURRENCE, 0L);

			STransformer.BUILDERS.buildAccess(s0, s1, 0);

			result = s1;
		}
		// The package scope is built recursively, tagged with TYPE_QUALIFIER and placed in front
		// with buildAccess argument 2.
		if (this.fPackageScope != null) {
			Hid s0 = this.fPackageScope.hidForType();
			if (s0 != null) {
				s0.addQualifier(HidQualifierCache.TYPE_QUALIFIER);
				STransformer.BUILDERS.buildAccess(s0, result, 2);
			}
		}
		return result;
	}

	public String getUnpackedDimensionWithMacros(final ParserPath parserPath) {
		// Re-reads each unpacked dimension's text from the source file named by parserPath instead
		// of using the stored index text. With no parser path or no dimensions, the result is
		// empty.
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty() || parserPath == null) {
			return "";
		}

		CharBuffer cb = null;

		try {
			// The CharBuffer can only move forward: offset records how far it has been consumed.
			// On success the buffer stays open in CharBufferCacher for the caller to close.
			cb = CharBufferCacher.getInstance().open(parserPath.toString());
			StringBuilder result = new StringBuilder();

			int lastOffset = -1;
			int offset = 0;
			for (final IndexType indexType : this.fUnpackedDimension) {
				int[] offsets = indexType.getBoundaries();
				if (offsets == null) {
					result.append("[").append(indexType.fType).append("]");
					continue;
				}

				// Entries without boundaries, or spanning at most one character, use their stored
				// text.
				if ((offsets[1] - offsets[0]) <= 1) {
					result.append("[").append(indexType.fType).append("]");
					continue;
				}

				// For example, after reading [20, 25) the stream sits at 25, and a next dimension
				// at 12 cannot be reached by consuming forward. The buffer is therefore reopened
				// and offset reset to 0.
				if (offsets[0] < lastOffset) {
					CharBufferCacher.getInstance().close();
					cb = CharBufferCacher.getInstance().open(parserPath.toString());

					offset = 0;
				}

				lastOffset = offsets[0];
				offset = readFromFileBetweenOffsetsInclusive(cb, offsets, offset, result);
			}

			return result.toString();
		} catch (Exception e) {
			// release the cached buffer on failure
			CharBufferCacher.getInstance().close();
			// Any failure, including reaching end of input, closes the buffer, logs the error and
			// returns the plain text form.
			DVTLogger.INSTANCE.logError(e);
			return getUnpackedDimensionString();
		}
	}

	public String getPackedDimensionWithMacros(final ParserPath parserPath) {
		// Same algorithm as getUnpackedDimensionWithMacros, applied to the packed list and falling
		// back to getPackedDimensionString.
		if (this.fPackedDimension == null || this.fPackedDimension.isEmpty() || parserPath == null) {
			return "";
		}

		CharBuffer cb = null;

		try {
			cb = CharBufferCacher.getInstance().open(parserPath.toString());
			StringBuilder result = new StringBuilder();

			int lastOffset = -1;
			int offset = 0;
			for (final IndexType indexType : this.fPackedDimension) {
				int[] offsets = indexType.getBoundaries();
				if (offsets == null) {
					result.append("[").append(indexType.fType).append("]");
					continue;
				}

				if ((offsets[1] - offsets[0]) <= 1) {
					result.append("[").append(indexType.fType).append("]");
					continue;
				}

				if (offsets[0] < lastOffset) {
					CharBufferCacher.getInstance().close();
					cb = CharBufferCacher.getInstance().open(parserPath.toString());

					offset = 0;
				}

				lastOffset = offsets[0];
				offset = readFromFileBetweenOffsetsInclusive(cb, offsets, offset, result);
			}

			return result.toString();
		} catch (Exception e) {
			// release the cached buffer on failure
			CharBufferCacher.getInstance().close();
			DVTLogger.INSTANCE.logError(e);
			return getPackedDimensionString();
		}
	}

	public static int readFromFileBetweenOffsetsInclusive(CharBuffer cb, int[] offsets, final int fromIndex,
			StringBuilder buffer) throws Exception {
		// Copies the characters from offsets[0] up to, but not including, offsets[1] into buffer,
		// after consuming cb forward from fromIndex. Unusable arguments return 0 and read nothing.
		// Callers keep fromIndex at or before offsets[0]; otherwise nothing is skipped and reading
		// starts wherever the stream is.
		if (cb != null && buffer != null && offsets != null && offsets.length == 2 && fromIndex >= 0) {

			// An empty or reversed span returns 0, which makes the caller's next read consume from
			// the stream's start count.
			if (offsets[1] <= offsets[0]) {
				// error - invalid expression
				return 0;
			}

			int index = fromIndex;
			while (index < offsets[0]) {
				cb.consume();
				index++;
			}

			index = offsets[0];
			while (index < offsets[1]) {
				// For example, fromIndex 0, offsets {10, 13} and text '7:0' consume ten
				// characters, then append '[', '7', ':', '0' and ']', giving '[7:0]', and return
				// 13.
				char c = cb.LA(1);

				if (c == '\uffff') {
					throw new FileOutOfBoundsException();
				} else if (index == offsets[0] && c != '[') {
					buffer.append('[');
				}

				buffer.append(c);

				// for safety insert ']' at end
				if (index == offsets[1] - 1 && c != ']') {
					buffer.append(']');
				}

				index++;
				cb.consume();
			}

			// The stream now sits at offsets[1], which the caller passes back as fromIndex for the
			// next dimension.
			return offsets[1];
		}

		return 0;
	}

	public void setUnpackedDimension(List<IndexType> fUnpackedDimension) {
		this.fUnpackedDimension = fUnpackedDimension;
	}

	public void appendUnpackedDimension(IndexType aDimension) {
		// As with the packed list, DataTypeDimensions returns the list to store.
		this.fUnpackedDimension = DataTypeDimensions.appendIndex(this.fUnpackedDimension, aDimension);
	}

	public void appendUnpackedDimension(List<IndexType> unpackedDimension) {
		this.fUnpackedDimension = DataTypeDimensions.concatIndexes(this.fUnpackedDimension, unpackedDimension);
	}

	/**
	 * Return default direction if not explicitly set.
	 */
	public byte getDirection() {
		return RfElement.getDirection(this.fDirection);
	}

	/**
	 * Return implicit direction as set in parsing.
	 */
	public byte getRawDirection() {
		return this.fDirection;
	}

	public void setDirection(int direction) {
		// Stores the raw code as given; a value with the implicit encoding above 8 makes
		// hasImplicitDirection true.
		this.fDirection = (byte) direction;
	}

	public void setType(String type, int line, int offset) {
		setType(type);
		this.fLine = line;
		this.fOffset = offset;
	}

	public void setType(String type) {
		// The marker removed by DVTStringUtil.stripMarker is recorded in fEscaped by comparing
		// lengths. setDiscipline writes the same flag, so the later of the two calls decides it.
		this.fType = DVTStringUtil.stripMarker(type, true);
		this.fEscaped = type != null && type.length() != this.fType.length();
	}

	public void setDiscipline(String fDiscipline) {
		this.fDiscipline = DVTStringUtil.stripMarker(fDiscipline, true);
		this.fEscaped = fDiscipline != null && fDiscipline.length() != this.fDiscipline.length();
	}

	public int getLine() {
		return fLine;
	}

	public void setLine(int line) {
		this.fLine = line;
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	public void setOffset(int offset) {
		this.fOffset = offset;
	}

	public boolean isInsideMacro() {
		return fIsInsideMacro;
	}

	public void setIsInsideMacro(boolean isInsideMacro) {
		this.fIsInsideMacro = isInsideMacro;
	}

	public void setEnumRange(String fEnumRange) {
		// Interned like the net type and discipline. splitWithAnother and equals compare it by
		// value.
		this.fEnumRange = DVTStringUtil.intern(fEnumRange);
	}

	public String getEnumRange() {
		return fEnumRange;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Adds this class's declared-type fields to IndexType's hash. Position, macro, inherited
		// and Verilog flags, and the parameter holder, are not included.
		int result = super.hashCode();
		result = prime * result + this.fDirection;
		result = prime * result + ((this.fEnumRange == null) ? 0 : this.fEnumRange.hashCode());
		result = prime * result + (this.fEscaped ? 1231 : 1237);
		result = prime * result + ((this.fInnerClassesInfo == null) ? 0 : this.fInnerClassesInfo.hashCode());
		result = prime * result + ((this.fNamedParamAssignments == null) ? 0 : this.fNamedParamAssignments.hashCode());
		result = prime * result + ((this.fNetType == null) ? 0 : this.fNetType.hashCode());
		result = prime * result + ((this.fDiscipline == null) ? 0 : this.fDiscipline.hashCode());
		result = prime * result + ((this.fOrderedParamAssignments == null) ? 0 : this.fOrderedParamAssignments.hashCode());
		result = prime * result + ((this.fPackedDimension == null) ? 0 : this.fPackedDimension.hashCode());
		result = prime * result + ((this.fPackageScope == null) ? 0 : this.fPackageScope.hashCode());
		result = prime * result + this.fSign;
		result = prime * result + ((this.fUnpackedDimension == null) ? 0 : this.fUnpackedDimension.hashCode());
		result = prime * result + this.fVirtualInterface;

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the declared type field by field. Position, macro, inherited and Verilog flags,
		// the range object and the parameter holder are ignored, which lets the bit-vector cache
		// share entries between declarations of the same type.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		DataType other = (DataType) obj;
		if (this.fDirection != other.fDirection)
			return false;
		if (this.fSign != other.fSign)
			return false;
		if (this.fVirtualInterface != other.fVirtualInterface)
			return false;
		if (this.fType == null) {
			if (other.fType != null)
				return false;
		} else if (!this.fType.equals(other.fType))
			return false;
		if (this.fNetType == null) {
			if (other.fNetType != null)
				return false;
		} else if (!this.fNetType.equals(other.fNetType))
			return false;
		if (this.fDiscipline == null) {
			if (other.fDiscipline != null)
				return false;
		} else if (!this.fDiscipline.equals(other.fDiscipline))
			return false;
		if (this.fPackageScope == null) {
			if (other.fPackageScope != null)
				return false;
		} else if (!this.fPackageScope.equals(other.fPackageScope))
			return false;
		// When this side's dimension list is null, an empty list on the other side still matches.
		// Null and empty parameter collections, however, are different.
		if (this.fUnpackedDimension == null) {
			if (other.fUnpackedDimension != null && !other.fUnpackedDimension.isEmpty())
				return false;
		} else if (!this.fUnpackedDimension.equals(other.fUnpackedDimension)) {
			return false;
		}

		if (this.fEnumRange == null) {
			if (other.fEnumRange != null)
				return false;
		} else if (!this.fEnumRange.equals(other.fEnumRange)) {
			return false;
		}

		// CHECK ELEMENT DimensionS
		if (this.fPackedDimension == null) {
			if (other.fPackedDimension != null && !other.fPackedDimension.isEmpty())
				return false;
		} else if (!this.fPackedDimension.equals(other.fPackedDimension)) {
			return false;
		}

		if (this.fOrderedParamAssignments == null) {
			if (other.fOrderedParamAssignments != null) {
				return false;
			}
		} else if (!this.fOrderedParamAssignments.equals(other.fOrderedParamAssignments)) {
			return false;
		}

		if (this.fNamedParamAssignments == null) {
			if (other.fNamedParamAssignments != null) {
				return false;
			}
		} else if (!this.fNamedParamAssignments.equals(other.fNamedParamAssignments)) {
			return false;
		}

		if (this.fInnerClassesInfo == null) {
			if (other.fInnerClassesInfo != null) {
				return false;
			}
		} else if (!this.fInnerClassesInfo.equals(other.fInnerClassesInfo)) {
			return false;
		}

		return true;
	}

	public boolean equalsChangedFieldAndMethodDataType(Object obj) {
		// Narrower test: sign, base name, package scope and both dimension lists only.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataType other = (DataType) obj;
		if (this.fSign != other.fSign)
			return false;
		if (this.fType == null) {
			if (other.fType != null)
				return false;
		} else if (!this.fType.equals(other.fType))
			return false;
		if (this.fPackageScope == null) {
			if (other.fPackageScope != null)
				return false;
		} else if (!this.fPackageScope.equals(other.fPackageScope))
			return false;
		if (this.fUnpackedDimension == null) {
			if (other.fUnpackedDimension != null && !other.fUnpackedDimension.isEmpty())
				return false;
		} else if (!this.fUnpackedDimension.equals(other.fUnpackedDimension)) {
			return false;
		}
		if (this.fPackedDimension == null) {
			if (other.fPackedDimension != null && !other.fPackedDimension.isEmpty())
				return false;
		} else if (!this.fPackedDimension.equals(other.fPackedDimension)) {
			return false;
		}
		return true;
	}

	public boolean equalsDataTypeClassParent(Object obj) {
		// Compares only the base name, the package scope, both parameter assignment collections
		// and the inner segments.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataType other = (DataType) obj;

		if (this.fType == null) {
			if (other.fType != null)
				return false;
		} else if (!this.fType.equals(other.fType))
			return false;

		if (this.fPackageScope == null) {
			if (other.fPackageScope != null)
				return false;
		} else if (!this.fPackageScope.equals(other.fPackageScope))
			return false;

		if (this.fOrderedParamAssignments == null) {
			if (other.fOrderedParamAssignments != null) {
				return false;
			}
		} else if (!this.fOrderedParamAssignments.equals(other.fOrderedParamAssignments)) {
			return false;
		}

		if (this.fNamedParamAssignments == null) {
			if (other.fNamedParamAssignments != null) {
				return false;
			}
		} else if (!this.fNamedParamAssignments.equals(other.fNamedParamAssignments)) {
			return false;
		}

		if (this.fInnerClassesInfo == null) {
			if (other.fInnerClassesInfo != null) {
				return false;
			}
		} else if (!this.fInnerClassesInfo.equals(other.fInnerClassesInfo)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean equalsDataTypeTypeName(Object obj) {
		// Compares only the spelled name parts: base name, net type and discipline.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataType other = (DataType) obj;

		if (this.fType == null) {
			if (other.fType != null)
				return false;
		} else if (!this.fType.equals(other.fType))
			return false;

		if (this.fNetType == null) {
			if (other.fNetType != null)
				return false;
		} else if (!this.fNetType.equals(other.fNetType))
			return false;

		if (this.fDiscipline == null) {
			if (other.fDiscipline != null)
				return false;
		} else if (!this.fDiscipline.equals(other.fDiscipline))
			return false;

		return true;
	}

	public boolean equalsDataTypeDimension(Object obj, String type) {
		// Each dimension list is compared through the three-argument equalsDataTypeDimension with
		// the given type. A null list here matches a null or empty one there.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataType other = (DataType) obj;

		if (this.fUnpackedDimension == null) {
			if (other.fUnpackedDimension != null && !other.fUnpackedDimension.isEmpty())
				return false;
		} else if (!equalsDataTypeDimension(this.fUnpackedDimension, other.fUnpackedDimension, type)) {
			return false;
		}

		if (this.fPackedDimension == null) {
			if (other.fPackedDimension != null && !other.fPackedDimension.isEmpty())
				return false;
		} else if (!equalsDataTypeDimension(this.fPackedDimension, other.fPackedDimension, type)) {
			return false;
		}

		return true;
	}

	public boolean isInherited() {
		return fIsInherited;
	}

	public boolean hasParameterValues() {
		// Tests the holder with isEmpty, where the update methods use isHidObjectsEmpty.
		if (this.fParamValuesHolder == null || this.fParamValuesHolder.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void setIsInherited(boolean isInherited) {
		this.fIsInherited = isInherited;
	}

	@Override
	public boolean isVirtualInterface() {
		// True for both virtual codes, 1 and 2.
		if (this.fVirtualInterface != 0) {
			return true;
		} else {
			return false;
		}
	}

	public byte getVirtualInterface() {
		return this.fVirtualInterface;
	}

	public void setVirtualInterface(int virtualInterface) {
		this.fVirtualInterface = (byte) virtualInterface;
	}

	public Map<String, ArgInfo> getNamedParamAssignments() {
		return this.fNamedParamAssignments;
	}

	public List<DataType> getOrderedParamAssignments() {
		return this.fOrderedParamAssignments;
	}

	public void addOrderedParamAssignment(DataType aParamAssignment) {
		if (this.fOrderedParamAssignments == null) {
			this.fOrderedParamAssignments = new ArrayList<DataType>(4);
		}
		this.fOrderedParamAssignments.add(aParamAssignment);
	}

	public void addNamedParamAssignment(ArgInfo aParamAssignment) {
		// Keyed by argument name. A second assignment with the same name replaces the first but
		// keeps the first one's position in the LinkedHashMap.
		if (this.fNamedParamAssignments == null) {
			this.fNamedParamAssignments = new LinkedHashMap<String, ArgInfo>(4);
		}
		this.fNamedParamAssignments.put(aParamAssignment.getName(), aParamAssignment);
	}

	public void setParamAssignments(DataType aDataType) {
		// Replaces the contents, not the references, of each collection that aDataType has.
		// Collections it lacks are left unchanged here, so a source with only ordered assignments
		// does not clear the named map.
		if (aDataType == null) {
			return;
		}

		if (aDataType.fNamedParamAssignments != null) {
			if (this.fNamedParamAssignments == null) {
				this.fNamedParamAssignments = new LinkedHashMap<String, ArgInfo>(aDataType.fNamedParamAssignments);
			} else {
				this.fNamedParamAssignments.clear();
				this.fNamedParamAssignments.putAll(aDataType.fNamedParamAssignments);
			}
		}
		if (aDataType.fOrderedParamAssignments != null) {
			if (this.fOrderedParamAssignments == null) {
				this.fOrderedParamAssignments = new ArrayList<DataType>(aDataType.fOrderedParamAssignments);
			} else {
				this.fOrderedParamAssignments.clear();
				this.fOrderedParamAssignments.addAll(aDataType.fOrderedParamAssignments);
			}
		}
	}

	/**
	 * <p>
	 * Adds to the parameter values holder the parameters of the given holder
	 * that are not located at the given parser path. Without a parser path,
	 * the whole holder is taken over.
	 *
	 * Only HidHolder instances are taken into account.
	 * </p>
	 *
	 * @param holder
	 *            the holder whose parameters are added
	 * @param aParserPath
	 *            parameters at this parser path are skipped
	 */
	public void updateParamValuesHolder(final IHidHolder holder, ParserPath aParserPath) {
		// Anything other than a non-empty HidHolder is ignored.
		if (!(holder instanceof HidHolder) || holder.isHidObjectsEmpty()) {
			return;
		}

		if (aParserPath == null) {
			this.updateParamValuesHolder(holder);
			return;
		}

		// Created on demand because the visitor adds into it, and dropped again below if nothing
		// was added.
		if (this.fParamValuesHolder == null) {
			this.fParamValuesHolder = new RfHidHolder(null);
		}

		((HidHolder) holder).visitHidObject(null, new IHidVisitor<IHidObject>() {
			private ParserPath currentPath;

			@Override
			public void setParserPath(ParserPath currentPath) {
				this.currentPath = currentPath;
			}

			@Override
			public boolean visit(IHidObject hid) {
				// keep only the parameters that are not at the given parser path
				if (!aParserPath.equals(currentPath)) {
					if (hid instanceof HidOperator) {
						fParamValuesHolder.addOpi((HidOperator) hid, currentPath);
					} else if (hid instanceof Hid) {
						fParamValuesHolder.addHid((Hid) hid, currentPath);
					}
				}

				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			@Override
			public boolean enterMethodArguments() {
				return false;
			}
		});

		if (this.fParamValuesHolder.isHidObjectsEmpty()) {
			this.fParamValuesHolder = null;
		}
	}

	public void updateParamValuesHolder(IHidHolder holder) {
		// Merges the whole holder through RfHidHolder.updateHolder, creating the target on demand.
		// The field is set back to null when it ends with no expressions, so callers can test for
		// null instead of emptiness.
		if (this.fParamValuesHolder == null) {
			this.fParamValuesHolder = new RfHidHolder(null);
		}
		this.fParamValuesHolder.updateHolder(holder);
		if (this.fParamValuesHolder.isHidObjectsEmpty()) {
			this.fParamValuesHolder = null;
		}
	}

	public void updateParamValuesOperators(IHidHolder holder) {
		// Like updateParamValuesHolder, but only the operators are merged through addOperators.
		if (this.fParamValuesHolder == null) {
			this.fParamValuesHolder = new RfHidHolder(null);
		}
		this.fParamValuesHolder.addOperators(holder);
		if (this.fParamValuesHolder.isHidObjectsEmpty()) {
			this.fParamValuesHolder = null;
		}
	}

	public void updateParamValuesHids(IHidHolder holder) {
		// Like updateParamValuesHolder, but only the identifiers are merged through
		// addIdentifiers.
		if (this.fParamValuesHolder == null) {
			this.fParamValuesHolder = new RfHidHolder(null);
		}
		this.fParamValuesHolder.addIdentifiers(holder);
		if (this.fParamValuesHolder.isHidObjectsEmpty()) {
			this.fParamValuesHolder = null;
		}
	}

	@Override
	public RfHidHolder getParamValuesHolder() {
		return this.fParamValuesHolder;
	}

	public List<DataType> getInnerClassesInfo() {
		return this.fInnerClassesInfo;
	}

	public void addInnerClassInfo(DataType classInfo) {
		if (this.fInnerClassesInfo == null) {
			this.fInnerClassesInfo = new ArrayList<DataType>(4);
		}

		this.fInnerClassesInfo.add(classInfo);
	}

	public IndexType getFirstIndexType() {
		// The first unpacked entry is the one that isQueue, isBoundQueue, isDynamicArray and
		// isAssociativeWildcardArray inspect.
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty()) {
			return null;
		}
		return this.fUnpackedDimension.get(0);
	}

	public IndexType getFirstAssocArrayIndexType() {
		// Returns the first key-type entry, wherever it sits among the unpacked dimensions.
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty()) {
			return null;
		}
		for (IndexType rawIndex : this.fUnpackedDimension) {
			if (rawIndex instanceof DataType) {
				return rawIndex;
			}
		}
		return null;
	}

	public List<DataType> getIndexTypes() {
		// Returns every key-type entry in order, or null (never an empty list) when there are
		// none.
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty()) {
			return null;
		}
		List<DataType> result = null;
		for (IndexType rawIndex : this.fUnpackedDimension) {
			if (rawIndex instanceof DataType) {
				if (result == null) {
					result = new ArrayList<DataType>(this.fUnpackedDimension.size());
				}
				result.add((DataType) rawIndex);
			}
		}
		return result;
	}

	@Override
	public byte getSign() {
		return this.fSign;
	}

	public void setSign(int sign) {
		this.fSign = (byte) sign;
	}

	public boolean isSigned() {
		// An explicit signed code (1) decides at once; otherwise the signedness comes from the
		// name given by getType. Any name outside the listed keywords, including user types, is
		// unsigned.
		if (this.fSign == 1) {
			return true;
		}

		String type = this.getType();
		if (type == null) {
			return false;
		}

		switch (type) {
			case "byte":
			case "int":
			case "longint":
			case "real":
			case "realtime":
			case "shortint":
			case "shortreal":
			case "integer":
				return true;
			case "logic":
			case "time":
			case "reg":
			case "bit":
			default:
				return false;
		}
	}

	public boolean hasUnpackedDimension() {
		if (this.fUnpackedDimension == null || this.fUnpackedDimension.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasPackedDimension() {
		if (this.fPackedDimension == null || this.fPackedDimension.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isEmpty() {
		// Only the base name is tested; dimensions, sign or net type do not make the type
		// non-empty.
		if (this.fType == null || "".equals(this.fType)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFullyEmpty() {
		// Also requires an implicit direction and no net type. The discipline counts only for
		// Verilog types.
		if (hasImplicitDirection() && (this.fType == null || "".equals(this.fType))
				&& (this.fNetType == null || "".equals(this.fNetType))
				&& (!this.fIsVerilog || this.fDiscipline == null || "".equals(this.fDiscipline))) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isArray() {
		// True when either dimension kind has at least one entry.
		if (!hasUnpackedDimension() && !hasPackedDimension()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isQueue() {
		IndexType type = getFirstIndexType();
		// An index with no name (such as an associative key DataType) is never a queue. Any other
		// first dimension starting with $ is.
		if (type == null || type.fType == null) {
			return false;
		} else {
			return type.fType.startsWith("$");
		}
	}

	public boolean isBoundQueue() {
		// For example, '$:15' is a bounded queue and '$' is not; key-type entries never count.
		IndexType type = getFirstIndexType();
		if (type == null || type instanceof DataType || type.fType == null) {
			return false;
		} else {
			return type.fType.startsWith("$:");
		}
	}

	public boolean isDynamicArray() {
		// True when the first entry is not a key type and has null or empty text, as written '[]'.
		IndexType type = getFirstIndexType();
		if (type == null || (type instanceof DataType)) {
			return false;
		} else {
			return (type.fType == null || type.fType.isEmpty());
		}
	}

	public boolean isAssociativeWildcardArray() {
		// Only the first dimension is examined, unlike the compliance variant below, which scans
		// every unpacked entry.
		IndexType type = getFirstIndexType();
		if (type == null || (type instanceof DataType)) {
			return false;
		}
		return "*".equals(type.fType);
	}

	/**
	 * <p>
	 * Checks whether any of the unpacked dimensions is a wildcard [*]
	 * associative array index. Used for compliance checks.
	 * </p>
	 */
	public boolean isAssociativeWildcardArrayForCompliance() {
		if (this.fUnpackedDimension == null) {
			return false;
		}
		for (IndexType type : this.fUnpackedDimension) {
			if (type instanceof DataType) {
				continue;
			}
			if ("*".equals(type.fType)) {
				return true;
			}
		}
		return false;
	}

	public int getParametricDependencyValue() {
		return fParametricDependencyValue;
	}

	public void updateParametricDependencyValue(int bitValues) {
		// Bits are only ever added until a reset, which sets the value to 1 rather than 0. For
		// example, 1 | 4 gives 5.
		this.fParametricDependencyValue = (byte) (this.fParametricDependencyValue | bitValues);
	}

	public void resetParametricDependencyValue() {
		this.fParametricDependencyValue = 1;
	}

	@Override
	public String getNetType() {
		return this.fNetType;
	}

	public void setNetType(String fNetType) {
		// A null argument leaves the current net type in place, so this setter cannot clear it.
		if (fNetType != null) {
			this.fNetType = DVTStringUtil.intern(fNetType);
		}
	}

	public String getDiscipline() {
		return this.fDiscipline;
	}

	public boolean isVerilog() {
		return this.fIsVerilog;
	}

	public void setIsVerilog(boolean isVerilog) {
		this.fIsVerilog = isVerilog;
	}

	public boolean containsTypeName(String type) {
		// Searches the base name and, recursively, the types of the parameter assignments; the
		// package scope and inner segments are not searched. For example, 'C#(D#(T))' contains
		// 'T'.
		if (type == null) {
			return false;
		}

		if (type.equals(this.fType)) {
			return true;
		}

		if (this.fOrderedParamAssignments != null) {
			for (final DataType dataType : this.fOrderedParamAssignments) {
				if (dataType.containsTypeName(type)) {
					return true;
				}
			}
		}

		if (this.fNamedParamAssignments != null) {
			for (ArgInfo aArgInfo : this.fNamedParamAssignments.values()) {
				if (aArgInfo.getDataType() != null && aArgInfo.getDataType().containsTypeName(type)) {
					return true;
				}
			}
		}

		return false;
	}

	public void decreaseUnpackedDimension() {
		// DataTypeDimensions returns the list to store after dropping the first entry or placing a
		// new one first.
		this.fUnpackedDimension = DataTypeDimensions.dropFirstIndex(this.fUnpackedDimension);
	}

	public void increaseUnpackedDimension(IndexType type) {
		this.fUnpackedDimension = DataTypeDimensions.prependIndex(this.fUnpackedDimension, type);
	}

	public void decreasePackedDimension() {
		this.fPackedDimension = DataTypeDimensions.dropFirstIndex(this.fPackedDimension);
	}

	public void increasePackedDimension(IndexType type) {
		this.fPackedDimension = DataTypeDimensions.prependIndex(this.fPackedDimension, type);
	}

	public void updateImplicit(DataType previousIterationDatatype) {
		// Lets a port declared without its own type or direction borrow from the previous one in a
		// list. A port with neither takes the previous type and, if it has none, the previous
		// package scope. A port without a direction takes the implicit form of the previous raw
		// direction, and the first port gets the implicit form of 1. Dimensions and sign are not
		// carried over.
		if (previousIterationDatatype != null) {
			if (this.fType == null && this.fDirection == 0) {
				this.fType = previousIterationDatatype.fType;

				if (this.fPackageScope == null) {
					this.fPackageScope = previousIterationDatatype.fPackageScope;
				}
			}
			if (this.fDirection == 0) {
				this.fDirection = RfElement.getImplicitDirection(previousIterationDatatype.fDirection);
			}
		} else {
			if (this.fDirection == 0) {
				this.fDirection = RfElement.getImplicitDirection((byte) 1);
			}
		}
	}

	/**
	 * <p>
	 * Special update implicit datatype, similar to
	 * {@link DataType#updateImplicit(DataType)}, used for property sequence
	 * declarations such as <i><b>sequence seqQueue(property p);</b></i>
	 * </p>
	 *
	 * @param previousIterationDatatype
	 */
	public void updateImplicitPropertySequence(DataType previousIterationDatatype) {
		// Unlike updateImplicit, the first item (no previous) is left unchanged.
		if (previousIterationDatatype == null) {
			return;
		}

		if (this.fType == null && this.fDirection == 0) {
			this.fType = previousIterationDatatype.fType;

			if (this.fPackageScope == null) {
				this.fPackageScope = previousIterationDatatype.fPackageScope;
			}
		}
		if (this.fDirection == 0) {
			this.fDirection = RfElement.getImplicitDirection(previousIterationDatatype.fDirection);
		}
	}

	public boolean hasImplicitDirection() {
		// A raw code of 0 or any value above 8 counts as implicit. The non-short-circuit | gives
		// the same result as || here.
		return this.fDirection == 0 | this.fDirection > 8;
	}

	@Override
	public boolean hasImplicitType() {
		// Uses getType, so a Verilog declaration with only a discipline does not count as
		// implicit.
		if (this.getType() == null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasOnlyAmsDiscipline() {
		// True for a Verilog declaration that names only a discipline, with no raw type.
		if (this.isVerilog() && this.getDiscipline() != null && this.getRawType() == null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean dependsOnParameters() {
		// Own parameter assignments are checked first, then the inner segments recursively; the
		// package scope is not inspected.
		if ((this.fNamedParamAssignments != null && !this.fNamedParamAssignments.isEmpty())
				|| (this.fOrderedParamAssignments != null && !this.fOrderedParamAssignments.isEmpty())) {
			return true;
		}

		if (this.fInnerClassesInfo != null && !this.fInnerClassesInfo.isEmpty()) {
			for (DataType aInnerClass : this.fInnerClassesInfo) {
				if (aInnerClass.dependsOnParameters()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public String toString() {
		// Renders with 'logic' as the default base and unpacked dimensions after ' #', without
		// re-reading source text.
		return this.getTypeName("logic", null, null, false, false, true);
	}

	/**
	 * <p>
	 * The same as equals() but ignoring direction field
	 * </p>
	 *
	 * @param other
	 * @return
	 */
	public boolean equalsIgnoringDirection(DataType other) {
		// Besides direction, this comparison also ignores the virtual code and the inner segments.
		if (this == other)
			return true;
		if (other == null)
			return false;

		if (this.fUnpackedDimension == null) {
			if (other.fUnpackedDimension != null && !other.fUnpackedDimension.isEmpty())
				return false;
		} else if (!this.fUnpackedDimension.equals(other.fUnpackedDimension)) {
			return false;
		}
		if (this.fNetType == null) {
			if (other.fNetType != null)
				return false;
		} else if (!this.fNetType.equals(other.fNetType))
			return false;
		if (this.fDiscipline == null) {
			if (other.fDiscipline != null)
				return false;
		} else if (!this.fDiscipline.equals(other.fDiscipline))
			return false;

		if (this.fEnumRange == null) {
			if (other.fEnumRange != null)
				return false;
		} else if (!this.fEnumRange.equals(other.fEnumRange)) {
			return false;
		}

		// CHECK ELEMENT DIMESNIONS
		if (this.fPackedDimension == null) {
			if (other.fPackedDimension != null && !other.fPackedDimension.isEmpty())
				return false;
		} else if (!this.fPackedDimension.equals(other.fPackedDimension)) {
			return false;
		}

		if (this.fSign != other.fSign)
			return false;
		if (this.fType == null) {
			if (other.fType != null)
				return false;
		} else if (!this.fType.equals(other.fType))
			return false;
		if (this.fPackageScope == null) {
			if (other.fPackageScope != null)
				return false;
		} else if (!this.fPackageScope.equals(other.fPackageScope))
			return false;

		if (this.fOrderedParamAssignments == null) {
			if (other.fOrderedParamAssignments != null) {
				return false;
			}
		} else if (!this.fOrderedParamAssignments.equals(other.fOrderedParamAssignments)) {
			return false;
		}

		if (this.fNamedParamAssignments == null) {
			if (other.fNamedParamAssignments != null) {
				return false;
			}
		} else if (!this.fNamedParamAssignments.equals(other.fNamedParamAssignments)) {
			return false;
		}

		return true;
	}

	public void setPackageScope(DataType aDataType) {
		this.fPackageScope = aDataType;
	}

	public DataType getPackageScope() {
		return this.fPackageScope;
	}

	public int getOffsetOf(RfAssociatedType.RfUnresolvedTypeInfo unresolvedTypeInfo) {
		// Null info falls back to the package scope's offset when there is one, otherwise this
		// type's offset.
		if (unresolvedTypeInfo == null) {
			return this.getFallbackOffset();
		}

		// A negative stored offset means the position must be found by name: first the package
		// scope, then this type, then each inner segment. For example, name 'pkg' with scope 'pkg'
		// returns the scope's offset. A name matching none of them falls back the same way as null
		// info.
		if (unresolvedTypeInfo.getfOffset() < 0) {
			String typeName = unresolvedTypeInfo.getName();
			if (typeName == null) {
				return this.getFallbackOffset();
			} else if (this.fPackageScope != null && typeName.equals(this.fPackageScope.getType())) {
				return this.fPackageScope.getOffset();
			} else if (typeName.equals(this.getType())) {
				return this.getOffset();
			} else if (this.fInnerClassesInfo != null && !this.fInnerClassesInfo.isEmpty()) {
				for (DataType dataType : this.fInnerClassesInfo) {
					if (typeName.equals(dataType.getType())) {
						return dataType.getOffset();
					}
				}
				return this.getFallbackOffset();
			} else {
				return this.getFallbackOffset();
			}
		}

		return unresolvedTypeInfo.getfOffset();
	}

	private int getFallbackOffset() {
		if (this.fPackageScope != null) {
			// for a scoped type (e.g. pck::type_T) use the package offset
			return this.fPackageScope.getOffset();
		} else {
			return this.getOffset();
		}
	}

	public boolean visitHidObject(IRfSingleLangProject aRefProject, IHidVisitor<?> visitor) {
		// Walks the expressions this type depends on: the holder first, then each positional and
		// named assignment recursively. Build-cancel, operation-cancel and cursor-detection
		// exceptions are rethrown. Any other exception is logged and ends the walk, and the method
		// still returns true, the only value it returns.
		try {
			if (this.fParamValuesHolder != null) {
				this.fParamValuesHolder.visitHidObject(aRefProject, visitor);
			}

			if (this.fOrderedParamAssignments != null) {
				for (final DataType dataType : this.fOrderedParamAssignments) {
					dataType.visitHidObject(aRefProject, visitor);
				}
			}

			if (this.fNamedParamAssignments != null) {
				for (ArgInfo aArgInfo : this.fNamedParamAssignments.values()) {
					if (aArgInfo.getDataType() != null) {
						aArgInfo.getDataType().visitHidObject(aRefProject, visitor);
					}
				}
			}
		} catch (BuildCancelException | OperationCanceledException | ElementFromCursorDetectionException bce) {
			throw bce;
		} catch (Exception ex) {
			// log anything for debug reasons
			DVTLogger.INSTANCE.logError(ex);
		}

		return true;
	}

	public boolean isPredefinedType() {
		// Membership of the raw name in RfVerilog.PREDEFINED_TYPE_NAMES; a null name gives false.
		if (this.fType != null && RfVerilog.PREDEFINED_TYPE_NAMES.contains(this.fType)) {
			return true;
		}

		return false;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// Java serialization hook. The default fields are written first, then the transient holder
		// is registered with the Persistence through addDataTypeEntry when the stream is a
		// PersistenceOutputStream backed by one. On any other stream the holder is not written at
		// all.
		stream.defaultWriteObject();
		PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this);
		if (stream instanceof PersistenceOutputStream) {
			PersistenceBase persistence = ((PersistenceOutputStream) stream).getPersistence();
			if (persistence instanceof Persistence) {
				if (this.fParamValuesHolder != null) {
					((Persistence) persistence).addDataTypeEntry(((PersistenceOutputStream) stream).getModeWrapper(), this,
							this.fParamValuesHolder);
					PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this.fParamValuesHolder);
				}
			}
		}
	}

	public int[] xGetUnpackedIndexes(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// Returns the bounds of the first unpacked dimension only. A range gives its two values as
		// written, and a size n gives {0, n-1}.
		List<IndexType> unpackedArray = this.getUnpackedDimension();
		if (unpackedArray == null) {
			return null;
		}

		// A non-null list is assumed to hold at least one entry, since get(0) is called without a
		// check.
		IHidObject rangeObject = unpackedArray.get(0).getRangeObject();
		if (rangeObject == null) {
			return null;
		}

		IELParamValue resultParam;
		IELParamValue resultParam2;

		// Evaluation uses a context created without an element.
		BitVectorContext context = BitVectorContext.forElement(null, false);
		if (rangeObject instanceof RfHidOperator && ((RfHidOperator) rangeObject).isRangeOrPartSelect()) {
			ListContainer rhValues = ((RfHidOperator) rangeObject).getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return null;
			}

			resultParam = XUtils.getSelectProxy(
					ELUtils.evaluateHidObject(((RfHidOperator) rangeObject).getLHValue(), evaluator, context, guardian));
			if (ELUtils.isEmptyParamValue(resultParam)) {
				return null;
			} else if (resultParam instanceof ELParamValues.ParamValueNumber) {
				resultParam2 = XUtils
						.getSelectProxy(ELUtils.evaluateHidObject((IHidObject) rhValues.get(0), evaluator, context,
								guardian));
				if (ELUtils.isEmptyParamValue(resultParam2)) {
					return null;
				} else if (resultParam2 instanceof ELParamValues.ParamValueNumber) {
					return new int[] { resultParam.getIntValue(), resultParam2.getIntValue() };
				}
			}
		} else {
			// Dynamic, queue and wildcard entries, the same two implicit kinds that
			// computeBitVectorContext skips, and anything that does not evaluate to a number all
			// give null.
			if (rangeObject instanceof RfHidImplicit) {
				if (((RfHidImplicit) rangeObject).isEmptyType() || ((RfHidImplicit) rangeObject).isDollar()
						|| ((RfHidImplicit) rangeObject).isStar()) {
					// empty array, queue or "[0:$]" constructions are
					// nullified
					return null;
				}

				if (((RfHidImplicit) rangeObject).getType() == 493) {
					return null;
				} else if (((RfHidImplicit) rangeObject).getType() == 244) {
					return null;
				}

			}

			resultParam = XUtils
					.getSelectProxy(ELUtils.evaluateHidObject(rangeObject, evaluator, context, guardian));
			if (ELUtils.isEmptyParamValue(resultParam)) {
				// could be a type like '[bit[2:-1]]'
				return null;
			} else if (resultParam instanceof ELParamValues.ParamValueNumber
					&& !(resultParam instanceof ELParamValues.ParamValueType)) {
				int size = resultParam.getIntValue();
				if (size <= 0) {
					return null;
				}
				return new int[] { 0, size - 1 };
			}
		}

		return null;
	}

	/**
	 * Computes the initial mask type for this DataType: nets other than
	 * trireg start as Z, everything else starts as X.
	 */
	public MaskType initMaskType() {
		if (this.fNetType != null && !this.fNetType.equals("trireg")) {
			return MaskType.Z;
		} else {
			return MaskType.X;
		}
	}

	/**
	 * This method will return true when the datatype has at least one fixed size array dimension
	 * @return
	 */
	public boolean isFixedSizeUnpackedArray() {
		// An entry counts as fixed-size only by its class: each entry is mapped to whether it is
		// an IndexTypeWithOffsets, and the result is true if any entry is.
		if(fUnpackedDimension != null && fUnpackedDimension.stream().map(unpackedDim -> unpackedDim instanceof IndexTypeWithOffsets).collect(Collectors.toList()).contains(true)){
			return true;
		}
		return false;
	}

	/**
	 * Thrown when the end of the buffer is reached while reading a dimension.
	 */
	public static class FileOutOfBoundsException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * Returns null instead of filling in a trace, so no stack trace is captured when the
		 * readers throw this exception and their catch blocks handle it.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
}
