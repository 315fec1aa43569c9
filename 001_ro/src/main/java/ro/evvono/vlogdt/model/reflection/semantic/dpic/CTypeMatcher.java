package ro.evvono.vlogdt.model.reflection.semantic.dpic;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.interpreter.IXDVTDPICUtils;
import ro.evvono.dvt.model.cindex.ICArrayType;
import ro.evvono.dvt.model.cindex.ICPointerType;
import ro.evvono.dvt.model.cindex.ICPrimitiveType;
import ro.evvono.dvt.model.cindex.ICStructField;
import ro.evvono.dvt.model.cindex.ICStructType;
import ro.evvono.dvt.model.cindex.ICType;
import ro.evvono.dvt.model.cindex.ICTypedefType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.interpreter.factory.dpi.IXCTypeVisitor;
import ro.evvono.vlogdt.interpreter.factory.dpi.XAbstractCAPIType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIBaseRealScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIBaseType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIBitScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIBitVecValType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIByteScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIIntScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPILogicScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPILogicVecValType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPILongScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIOpenHandlerType;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIRegScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIShortIntScalar;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCAPIStringType;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.methods.XDPICStubMethod;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubArgument;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubStruct;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubStructField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Class that matches a vlog type to a c type. Used both for imports and exports.
 */
class CTypeMatcher {
	/**
	 * Name the C struct must carry for a 4-state vector argument; a struct reached through a
	 * pointer or an array element must match it exactly.
	 */
	private static final String VPI_VECVAL = "t_vpi_vecval";

	/**
	 * This class represents a utility for matching a vlog type to a c type. For each
	 * visit, starting with the limits(ie: the concrete types) to the more abstract types, if the corresponding
	 * c types does not match the vlog type an error is reported.
	 * <em>NOTE!!!</em> This visitor will be responsible for the visiting of members from a structure also!
	 * Only if all fields match, the structs are considered matching.
	 */
	protected class CDTCTypeVisitor implements IXCTypeVisitor {

		enum Mode {ARG_OUTPUT, ARG_INPUT, STRUCT_FIELD, RETURN_TYPE}

		//c type that should match some vlog type(after possible recursion) stub
		private final ICType cType;
		private final String name;
		private final boolean isList;
		private final CProblemReporter reporter;
		private final Mode mode;

		/**
		 * Constructor for testing RfFunction arguments
		 *
		 * @param cType        - the CType that is being checked
		 * @param stubArgument - the argument from the current visited Stub Vlog Argument
		 */
		private CDTCTypeVisitor(ICType cType, XDPIStubArgument stubArgument, CProblemReporter reporter) {
			// Resolution is recursive so that a list hidden behind typedef layers still sets
			// isList.
			IRfNamedElement typeElement = IXDVTDPICUtils.resolveAliasElement(stubArgument.getField().getResolvedType(true));
			this.cType = cType;
			this.mode = stubArgument.isOutput() ? Mode.ARG_OUTPUT : Mode.ARG_INPUT;
			this.isList = typeElement instanceof RfListType;
			this.name = stubArgument.getName();
			this.reporter = reporter;
		}

		/**
		 * Constructor for testing struct fields
		 *
		 * @param cType     - the CType that is being checked
		 * @param stubField - the struct's field from the current visited Stub Vlog Struct Field
		 */
		private CDTCTypeVisitor(String name, ICType cType, XDPIStubStructField stubField, CProblemReporter reporter) {
			IRfNamedElement typeElement = IXDVTDPICUtils.resolveAliasElement(stubField.getField().getResolvedType(true));
			this.cType = cType;
			this.mode = Mode.STRUCT_FIELD;
			this.isList = typeElement instanceof RfListType;
			this.name = name;
			this.reporter = reporter;
		}

		/**
		 * Constructor for testing RfFunction's return type
		 *
		 * @param cType      - type of c function
		 * @param methodStub = the DPIC stub for the method that is being checked
		 */
		private CDTCTypeVisitor(ICType cType, XDPICStubMethod methodStub, CProblemReporter reporter) {
			IRfNamedElement typeElement = IXDVTDPICUtils.resolveAliasElement(methodStub.getRfFunction().getResolvedType(true));
			this.cType = cType;
			this.mode = Mode.RETURN_TYPE;
			this.isList = typeElement instanceof RfListType;
			// Return values have no argument name, so reports for them use an empty name.
			this.name = "";
			this.reporter = reporter;
		}

		@Override
		public void begin() {
			// Runs before each visit so that a cancelled build stops even deep inside struct
			// recursion.
			DPICChecks.checkCanceled(fProgressMonitor);
		}

		@Override
		public void visitBaseRealScalar(XCAPIBaseRealScalar xcapiBaseRealScalar) {
			// Only "shortreal" maps to float; every other real vlog type is expected as double.
			if (xcapiBaseRealScalar.getSvTypeName().equals("shortreal")) {
				testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eFloat, "float");
			} else {
				testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eDouble, "double");
			}
		}

		@Override
		public void visitStringType(XCAPIStringType xcapiStringType) {
			ICType actualType = unpackTypedef(cType);

			if (actualType instanceof ICPointerType) { //const char * or const char **
				ICPointerType pointerType = (ICPointerType) actualType;

				ICType pointedType = unpackTypedef(pointerType.getPointedToType());

				// Input arguments and return values take a single pointer to const char, while
				// output arguments need a pointer to a pointer.
				if (!(mode == Mode.ARG_OUTPUT)) { // IN or RETURN pointer
					//check if the pointed type is a const char
					if (!pointedType.isConst() ||
							!(pointedType instanceof ICPrimitiveType) ||
							((ICPrimitiveType) pointedType).getKind() != ICPrimitiveType.PrimitiveKind.eChar) {
						reporter.basicMismatch(name, "const char*", cType.print(), mode, false);
					}
					return;
				} else {// OUT pointer
					//is a double pointer and is const char**
					if (pointedType instanceof ICPointerType) {
						pointedType = unpackTypedef(((ICPointerType) pointedType).getPointedToType());
						//check if const char
						if (pointedType.isConst()) {
							if (!(pointedType instanceof ICPrimitiveType) ||
									((ICPrimitiveType) pointedType).getKind() != ICPrimitiveType.PrimitiveKind.eChar) {
								reporter.basicMismatch(name, "const char**", cType.print(), mode, false);
							}
							return;
						}
					}
				}
			}

			//not one of the possible cases, report error
			reporter.basicMismatch(name, "const char" + (mode == Mode.ARG_OUTPUT ? "**" : "*"), cType.print(), mode, true);
		}

		@Override
		public void visitOpenHandlerType(XCAPIOpenHandlerType xcapiOpenHandlerType) {
			ICType actualType = unpackTypedef(cType);

			// Any pointer is accepted for an open handle, whatever it points to.
			if (actualType instanceof ICPointerType) {
				return;
			}

			reporter.basicMismatch(name, "void*", cType.print(), mode, true);
		}

		@Override
		public void visitLogicVecValType(XCAPILogicVecValType xcapiLogicVecValType) {
			ICType actualType = unpackTypedef(cType);
			ICType pointedType = null;

			// Pointers and arrays are both accepted; for an array, the element type is checked
			// against the t_vpi_vecval struct.
			if (actualType instanceof ICPointerType) {
				pointedType = ((ICPointerType) actualType).getPointedToType();
			}

			if (actualType instanceof ICArrayType) {
				pointedType = ((ICArrayType) actualType).getElementType();
			}

			if (pointedType != null) {
				//need to check if it is t_vpi_vecval struct
				pointedType = unpackTypedef(pointedType);

				if (!(pointedType instanceof ICStructType) || //not struct type
						!((ICStructType) pointedType).getName().map(s -> s.equals(VPI_VECVAL)).orElse(false)) { //not a struct with the name "t_vpi_vecval"
					reporter.basicMismatch(name, "t_vpi_vecval*", cType.print(), mode, true);
				}
				return;
			}

			//not a pointer or an array, report mismatch
			reporter.basicMismatch(name, "t_vpi_vecval*", cType.print(), mode, true);
		}

		@Override
		public void visitBitVecValType(XCAPIBitVecValType xcapiBitVecValType) {
			ICType actualType = unpackTypedef(cType);
			ICType pointedType = null;

			if (actualType instanceof ICPointerType) {
				pointedType = ((ICPointerType) actualType).getPointedToType();
			}

			if (actualType instanceof ICArrayType) {
				pointedType = ((ICArrayType) actualType).getElementType();
			}

			if (pointedType != null) {
				//need to check if it is an unsigned int
				pointedType = unpackTypedef(pointedType);

				// 2-state bit vectors must have elements that resolve to unsigned int; signed int
				// is reported.
				if (!(pointedType instanceof ICPrimitiveType) ||
						((ICPrimitiveType) pointedType).getKind() != ICPrimitiveType.PrimitiveKind.eInt ||
						!((ICPrimitiveType) pointedType).isUnsigned()) {
					reporter.basicMismatch(name, "unsigned int*", cType.print(), mode, true);
				}
				return;
			}

			//not a pointer or an array, report mismatch
			reporter.basicMismatch(name, "unsigned int*", cType.print(), mode, true);
		}

		@Override
		public void visitBaseType(XCAPIBaseType xcapiBaseType) {
			switch (xcapiBaseType.getSvTypeName()) {
				case "void":
					visitVoid();
					break;
				case "chandle":
					visitChandle();
					break;
				default:
					visitStruct(xcapiBaseType);
			}
		}

		private void visitChandle() {
			ICType actualType = unpackTypedef(cType);

			if (actualType instanceof ICPointerType) {
				ICPointerType pointerType = (ICPointerType) actualType;

				ICType pointedType = unpackTypedef(pointerType.getPointedToType());

				// An output chandle needs void**, but only the pointer-to-pointer shape is
				// checked, not that the innermost type is void. Any single pointer is accepted for
				// input and return.
				if (mode == Mode.ARG_OUTPUT) {
					//first case -> double void pointer
					if (pointedType instanceof ICPointerType) {
						return;
					}
				} else {
					//second case -> simple void pointer (IN or RETURN type)
					return;
				}
			}

			//not one of the possible cases
			reporter.basicMismatch(name, "void" + (mode == Mode.ARG_OUTPUT ? "**" : "*"), cType.print(), mode, true);
		}

		private void visitVoid() {
			// The type is not unpacked here, so a typedef of void is reported as a mismatch.
			if (!(cType instanceof ICPrimitiveType) || ((ICPrimitiveType) cType).getKind() != ICPrimitiveType.PrimitiveKind.eVoid) {
				reporter.basicMismatch(name, "void", cType.print(), mode, false);
			}
		}

		private void visitStruct(XCAPIBaseType xcapiBaseType) {
			// Struct return types are accepted without any check, so no mismatch is ever reported
			// for them.
			if (mode == Mode.RETURN_TYPE) { // struct return types are not checked
				return;
			}

			ICType actualType = unpackTypedef(cType);

			// The API base type may carry a trailing "*"; it is stripped so the name can be used
			// as a key into fStructsMap.
			String structName = xcapiBaseType.getCTypeName().replace("*", "");

			if (actualType instanceof ICPointerType) {
				ICType pointedType = unpackTypedef(((ICPointerType) actualType).getPointedToType());

				//check if it is a pointer to a struct defined in the current import/export
				if (pointedType instanceof ICStructType) {
					// This assumes every struct name seen here has an entry in fStructsMap. A
					// missing entry gives null, and the next line then throws.
					XDPIStubStruct structStub = fStructsMap.get(structName);
					List<XDPIStubStructField> structStubFields = structStub.getFields();

					ICStructType cStructType = (ICStructType) pointedType;
					List<ICStructField> structFields = cStructType.getFields();

					// Fields are compared by position, so a count mismatch is reported once and no
					// field is visited.
					if (structStubFields.size() != structFields.size()) {
						reporter.structFieldsLengthMismatch(name, structStubFields.size(),
								cType.print(), structFields.size(), mode, true);
						return;
					}

					for (int i = 0; i < structFields.size(); i++) {
						ICStructField structField = structFields.get(i);
						XDPIStubStructField structStubField = structStubFields.get(i);

						// Each field gets a child visitor that keeps the argument name and wraps
						// the reporter with the field's name and vlog type, so mismatches point at
						// the offending member. A nested struct pointer recurses the same way.
						structStubField.getType().accept(
								new CDTCTypeVisitor(
										name,
										structField.getType(),
										structStubField,
										CProblemReporter.insideStruct(reporter, structField.getName(), structStubField.getField().getResolvedType(true).toString())
								)
						);
					}

					return;
				}
			}

			//not a pointer or a pointer to a struct
			reporter.basicMismatch(name, xcapiBaseType.getCTypeName(), cType.print(), mode, true);
		}

		@Override
		public void visitShortIntScalar(XCAPIShortIntScalar xcapiShortIntScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eShort, "short");
		}

		@Override
		public void visitRegScalar(XCAPIRegScalar xcapiRegScalar) {
			// reg, logic and bit scalars all map to unsigned char, and plain char is rejected for
			// them. byte maps to char of either signedness.
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eChar && t.isUnsigned(), "unsigned char");
		}

		@Override
		public void visitLongScalar(XCAPILongScalar xcapiLongScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eLong, "long");
		}

		@Override
		public void visitLogicScalar(XCAPILogicScalar xcapiLogicScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eChar && t.isUnsigned(), "unsigned char");
		}

		@Override
		public void visitIntScalar(XCAPIIntScalar xcapiIntScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eInt, "int");
		}

		@Override
		public void visitByteScalar(XCAPIByteScalar xcapiByteScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eChar, "char");
		}

		@Override
		public void visitBitScalar(XCAPIBitScalar xcapiBitScalar) {
			testBasicType(t -> t.getKind() == ICPrimitiveType.PrimitiveKind.eChar && t.isUnsigned(), "unsigned char");
		}

		/**
		 * Utility method to perform the statements that verify the compatibility of one of
		 * the primitive types to the resolved c type
		 *
		 * @param f                  - testing function
		 * @param corespondingType - the c type corresponding to the vlog type that is being
		 *                           compared
		 */
		private void testBasicType(Predicate<ICPrimitiveType> f, String corespondingType) {
			ICType actualType = unpackTypedef(cType);

			// Output and inout arguments, and any argument whose resolved vlog type is a list,
			// must be pointers to the primitive. For example, an output int expects "int*" and an
			// input int expects plain "int".
			if (mode == Mode.ARG_OUTPUT || isList) { // out or inout should have pointer, or this is an list so the parameter should be a pointer
				corespondingType += "*";//pointer expected

				if (actualType instanceof ICPointerType) {
					ICPointerType pointerType = (ICPointerType) actualType;
					ICType pointedType = unpackTypedef(pointerType.getPointedToType());

					if (pointedType instanceof ICPrimitiveType) {
						if (!f.test((ICPrimitiveType) pointedType)) {
							// The pointer shape is right here and only the pointed kind differs,
							// so the reporter is called with false rather than true.
							reporter.basicMismatch(name, corespondingType, cType.print(), mode, false); // report mismatch only with the pointed type
						}
						return;
					}

					//any other cases fall through to the missing pointer error below
				}
			} else { //IN
				if (actualType instanceof ICPrimitiveType) {
					if (!f.test((ICPrimitiveType) actualType)) {
						reporter.basicMismatch(name, corespondingType, cType.print(), mode, false); //report mismatch only with the plain type
					}
					return;
				}
			}

			//neither of the valid types worked
			reporter.basicMismatch(name, corespondingType, cType.print(), mode, true);
		}

		/**
		 * Method that unpacks the typedef type into which the type could have been encapsulated
		 *
		 * @param type - the ICType from which the typedef type will be unpacked
		 * @return the type to which the typedef resolves to
		 */
		private static ICType unpackTypedef(ICType type) {
			// Strips nested typedefs layer by layer until a non-typedef type remains. A cycle of
			// typedefs would recurse without end.
			if (type instanceof ICTypedefType) {
				return unpackTypedef(((ICTypedefType) type).getUnderlyingType());
			}
			return type;
		}
	}

	private final RfProject fRfProject;
	private final RfFunction rfFunction;
	/**
	 * Maps stripped struct names to their stubs. It is used to check struct pointer arguments
	 * field by field.
	 */
	private final Map<String, XDPIStubStruct> fStructsMap;
	private final IProgressMonitor fProgressMonitor;

	public CTypeMatcher(RfProject vlogRfProject, RfFunction rfFunction, Map<String, XDPIStubStruct> structsMap,
			IProgressMonitor progressMonitor) {
		this.fRfProject = vlogRfProject;
		this.rfFunction = rfFunction;
		this.fStructsMap = structsMap;
		this.fProgressMonitor = progressMonitor;
	}

	/**
	 * Match the vlog type to the corresponding c type. Note that this method works for both imports
	 * and exports.
	 *
	 * @param vlogArg - The imported / exported function component
	 * @param cType   - The ICType representing the c part of the imported / exported function
	 */
	public void match(XDPIStubArgument vlogArg, ICType cType) {
		XAbstractCAPIType type = vlogArg.getType();

		// An argument with no C API type has nothing to match against, so it is skipped silently.
		if (type == null) {
			return;
		}

		type.accept(
				new CDTCTypeVisitor(
						cType,
						vlogArg,
						CProblemReporter.argument(fRfProject, rfFunction, vlogArg.getField())
				)
		);
	}

	/**
	 * Match the return of the c function to the vlog one
	 */
	public void match(XDPICStubMethod methodStub, ICType returnType) {
		XAbstractCAPIType capiReturnType = methodStub.getReturnType();

		// A method stub with no C API return type is skipped without a report.
		if (capiReturnType == null) {
			return;
		}

		capiReturnType.accept(
				new CDTCTypeVisitor(
						returnType,
						methodStub,
						CProblemReporter.method(fRfProject, rfFunction)
				)
		);
	}
}
