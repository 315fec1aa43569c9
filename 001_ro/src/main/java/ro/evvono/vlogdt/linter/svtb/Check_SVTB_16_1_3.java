/*
 * Reports each coverpoint, excluding covercross elements, that has no bins, ignore_bins or
 * illegal_bins clause and whose expression type is not in the allowedAutobinTypes parameter.
 * runCheck walks the project's named elements. For each coverpoint in a file that is not waived,
 * it sends a fresh CoverpointVisitor through the coverpoint's hid objects. The visitor sets its
 * sticky hasUserBins flag on either a bins-style operator or a coverpoint expression whose left
 * value resolves to an allowed type name. Type names come from resolvers that reduce references,
 * literals, accesses and operators to a short name such as "bit", "int" or "enum". If the flag
 * stays false, one hit is added.
 */
package ro.evvono.vlogdt.linter.svtb;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SDataType;

@CheckVersion("3.1")
@CheckID("SVTB.16.1.3")
@CheckName("SVTB.16.1.3")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE,
		RuleLabel.COVERPOINT, RuleLabel.VERIFICATION })
@CheckTitle("Do not auto_bin coverage points")
@CheckDescription("Always define and name bins. Coverpoint autobinning creates strangely named coverage points.\n\nIf you are defining a coverage group for a vector or integer type - then specify bins as a set of desirable value ranges.\nFor values: be sure to cover minimum, maximum, along with any key intermediate ranges.For values used for mode selection: cover each mode value.\nAutobinning creates coverage data not information. When a bin is named you know what is/isn't covered directly by reading the report.Autobinning is a lazy way to break a set (of numbers) down into manageable subsets.\nTake for example an autobinned register. What does it mean when auto[10] is covered? A named set of bins provides information.You can immediately see that the register was configured for mode ABCD when you read the report.\nAutobinning moves the 'work' from the coverage bin generation to the report analysis.When the work is done up-front by naming the bins there is little effort required to analyze the resulting coverage report.\n\nNot Allowed:\n   coverpoint pixel_offset;// no bins specified - autobins w/bins named 'auto'\nAllowed:\n   offset: coverpoint pixel_offset {\n      bins low = { [0:20] }; // name ranges that you care about\n      bins address[] = { [0:$] }; // not as clear - but allowed named bin array - allowed because address is directly mapped to the binned value\n   }\n\nCheck supports pre-waiving.")
public class Check_SVTB_16_1_3 extends OVMComplianceCheck {

	// The names produced by the visitor are looked up here by exact string equality. With the
	// default, a coverpoint whose expression resolves to "bit" or "enum" counts as binned and is
	// not reported. A multi-bit vector such as bit[7:0] resolves to null and is never allowed.
	@CheckParameter(required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, name = "allowedAutobinTypes", defaultValue = "bit, enum", description = "Comma separated list of allowed autobin types.")
	private HashSet<String> allowedAutobinTypes;

	// Holds per-coverpoint state, so checkCoverpoint creates a new instance for every coverpoint.
	private class CoverpointVisitor implements IHidVisitor {

		private static final String TYPE_STRING = "string";
		private static final String TYPE_INT = "int";
		private static final String TYPE_STRUCT = "struct";
		private static final String TYPE_UNION = "union";
		private static final String TYPE_ENUM = "enum";

		/**
		 * Set once a bins operator or an allowed-type coverpoint expression is seen, and never
		 * cleared afterwards.
		 */
		private boolean hasUserBins;

		/**
		 * Supplied through setScope and setParserPath. resolveAccessType passes both to the root
		 * hid's resolve call.
		 */
		private IRfNamedElement scope;
		private ParserPath parserPath;

		public CoverpointVisitor() {
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		public boolean hasUserBins() {
			return hasUserBins;
		}

		/**
		 * Once any operator matches, the flag stays true, so the return value is false for that
		 * operator and for every later one.
		 */
		public boolean scanOperator(RfHidOperator op) {
			if (isBinsOperator(op) || isBinnedCoverpointExpression(op)) {
				hasUserBins = true;
			}
			return !hasUserBins;
		}

		private boolean isBinsOperator(RfHidOperator op) {
			if (op.isBins() || op.isIgnoreBins() || op.isIllegalBins()) {
				return true;
			}
			return false;
		}

		/**
		 * Only the coverpoint's own expression counts here. When its left value resolves to an
		 * allowed type name, for example an enum variable, it is treated as if bins were written.
		 */
		private boolean isBinnedCoverpointExpression(RfHidOperator op) {
			if (!op.isCoverpointExpression()) {
				return false;
			}
			IHidObject lhValue = op.getLHValue();
			String typeStr = resolveTypeName(lhValue);
			return isAutobinAllowed(typeStr);
		}

		/**
		 * A null or empty name is never allowed. Such names arise whenever a type cannot be
		 * resolved or spans a multi-bit range.
		 */
		private boolean isAutobinAllowed(String typeStr) {
			if (typeStr != null && !typeStr.isEmpty()
					&& allowedAutobinTypes.contains(typeStr)) {
				return true;
			}
			return false;
		}

		/**
		 * Dispatches on the hid kind. A null reference, or any kind not listed, yields null, which
		 * isAutobinAllowed rejects.
		 */
		private String resolveTypeName(IHidObject ref) {
			if (ref == null) {
				return null;
			}

			IHidObject.HidKind kind = ref.getHidKind();
			switch (kind) {
			case HID:
				return resolveHidType((RfHid) ref);
			case IMPLICIT:
				return resolveImplicitType((RfHidImplicit) ref);
			case ACCESS:
				return resolveAccessType((RfHidAccess) ref);
			case OPERATOR:
				return resolveOperatorType((RfHidOperator) ref);
			default:
				return null;
			}
		}

		private String resolveOperatorType(RfHidOperator ref) {
			// For an iff expression the type comes from the left operand alone, so the guard
			// condition never affects the result.
			if (ref.isIffExpression()) {
				IHidObject lhValue = ref.getLHValue();
				return resolveTypeName(lhValue);
			}

			IRfNamedElement resolvedType = null;
			// The operator's resolved type is either a variable, whose declared type is used, or a
			// type. Any other result leaves resolvedType null, so the method returns null.
			ISDataAbstract sData = ref.getOperatorResolvedType();
			if (sData instanceof SDataVariable) {
				SDataVariable sDataVar = (SDataVariable) sData;
				resolvedType = sDataVar.type.getType();
			} else if (sData instanceof SDataType) {
				SDataType sDataType = (SDataType) sData;
				resolvedType = sDataType.getType();
			}

			return resolveElementType(resolvedType);
		}

		private String resolveAccessType(RfHidAccess ref) {
			// Makes an upward copy of the access and resolves the whole chain from its root hid,
			// which the cast requires to be an RfHid. Resolution runs in the visitor's scope and
			// parser path. The method then reads the type associated with the copied access.
			RfHidAccess absoluteRef = ref.upwardsCopy(false);
			RfHid rootHid = (RfHid) absoluteRef.getParentHid().getAncestorHid();
			rootHid.resolve(
					new ConfigInfo(false,
							project.getRfProject(), null, true, null),
					(Object2ObjectMap) new Object2ObjectOpenHashMap(), scope, scope, parserPath,
					RfTypesResolver.forProject(scope,
							project.getRfProject(),
							14), null,
					(byte) 3, true, false);
			IRfNamedElement resolvedType = absoluteRef.getAssociatedType();
			return resolveElementType(resolvedType);
		}

		private String resolveImplicitType(RfHidImplicit ref) {
			// Numeric literals map to "int" and string literals to "string". Any other implicit
			// value has no type name.
			if (ref.isNumber()) {
				return TYPE_INT;
			}

			if (ref.isStringLiteral()) {
				return TYPE_STRING;
			}

			return null;
		}

		/**
		 * Only references to fields yield a type. Unresolved references and references to any
		 * other element return null.
		 */
		private String resolveHidType(RfHid ref) {
			IRfNamedElement element = ref.getElement();
			if (element == null) {
				return null;
			}
			if (!(element instanceof RfField)) {
				return null;
			}
			RfField field = (RfField) element;
			IRfNamedElement resolvedType = field.getResolvedType(true);
			return resolveElementType(resolvedType);
		}

		/**
		 * Reduces a type element to a short name. Aliases expand through their translated data
		 * type with the packed dimension appended, and enum, struct and union collapse to their
		 * keyword. Fields are followed to their resolved type, and bit-vector scalars use their
		 * default-sign scalar. Everything else falls back to the element name passed through
		 * stripRange.
		 */
		private String resolveElementType(IRfNamedElement element) {
			if (element == null) {
				return null;
			}

			if (element instanceof RfTypeAlias) {
				RfTypeAlias alias = (RfTypeAlias) element;
				DataType fullType = alias.getTranslatedDataType();
				if (fullType == null) {
					return null;
				}
				// If the combined text is "bit[7:0]", stripRange returns null because the bounds
				// differ; "bit[0:0]" gives "bit".
				String elementCodeType = fullType.getType();
				String packedDim = fullType.getPackedDimensionString();
				if (packedDim != null) {
					elementCodeType += packedDim;
				}
				// The prefix test runs on the combined text, so any enum, struct or union alias
				// collapses to its keyword whatever dimensions follow.
				if (elementCodeType.startsWith(TYPE_ENUM)) {
					return TYPE_ENUM;
				}
				if (elementCodeType.startsWith(TYPE_STRUCT)) {
					return TYPE_STRUCT;
				}
				if (elementCodeType.startsWith(TYPE_UNION)) {
					return TYPE_UNION;
				}
				return stripRange(elementCodeType);
			}

			if (element instanceof RfStruct) {
				RfStruct struct = (RfStruct) element;
				if (struct.isEnum()) {
					return TYPE_ENUM;
				}
				if (struct.isUnion()) {
					return TYPE_UNION;
				}
				return TYPE_STRUCT;
			}

			// A field whose resolved type is an alias recurses on that alias. Any other resolved
			// type falls through to the scalar and name steps below.
			if (element instanceof RfField) {
				RfField field = (RfField) element;
				element = field.getResolvedType(true);
				if (element instanceof RfTypeAlias) {
					return resolveElementType(element);
				}
			}

			if (element instanceof RfBitVectorScalarType) {
				element = ((RfBitVectorScalarType) element)
						.getScalarWithDefaultSign();
			}

			String elementBaseTypeName = element == null ? null : element.getName();
			return stripRange(elementBaseTypeName);
		}

		/**
		 * Examines only the first "[" and the first "]". The base name is kept when the bracket
		 * holds no colon, or when both bounds are equal as text once spaces are removed. Examples:
		 * "bit[3]" and "bit[0:0]" give "bit", "bit[7:0]" gives null, and "[3]" gives null because
		 * the base is empty.
		 */
		private String stripRange(String elementBaseTypeName) {
			if (elementBaseTypeName == null) {
				return null;
			}
			if (elementBaseTypeName.contains(BRACKET_OPEN)
					&& elementBaseTypeName.contains(BRACKET_CLOSE)) {
				int startIndex = elementBaseTypeName.indexOf(BRACKET_OPEN);
				String range = elementBaseTypeName.substring(
						startIndex + 1,
						elementBaseTypeName.indexOf(BRACKET_CLOSE));
				elementBaseTypeName = elementBaseTypeName.substring(0,
						startIndex);
				int rangeSepratorIndex = range.indexOf(RANGE_SEPARATOR);
				if (range.length() < 2 || rangeSepratorIndex == -1) {
					if (elementBaseTypeName.isEmpty()) {
						return null;
					}
					return elementBaseTypeName;
				}
				String left = range.substring(0, rangeSepratorIndex);
				String right = range.substring(rangeSepratorIndex + 1);
				left = removeSpaces(left);
				right = removeSpaces(right);
				// Bounds are compared as text, not as numbers. Differing bounds mean a multi-bit
				// range and give null.
				if (!left.equals(right)) {
					return null;
				}
			}
			// Reached either for a name without both brackets, which is returned unchanged, or for
			// a range whose bounds are equal.
			return elementBaseTypeName;
		}

		private String removeSpaces(String str) {
			return str.replace(" ", "");
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		/**
		 * Casts without a check, relying on receiving only the RfHidOperator objects announced by
		 * getType.
		 */
		@Override
		public boolean visit(IHidObject obj) {
			return scanOperator((RfHidOperator) obj);
		}
	}

	// Tokens that the inner visitor's stripRange uses to locate and split a bracketed range.
	private static final String BRACKET_OPEN = "[";
	private static final String BRACKET_CLOSE = "]";
	private static final String RANGE_SEPARATOR = ":";

	public Check_SVTB_16_1_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().accept(new IRfNamedElementVisitor() {

			@Override
			public boolean visit(RfNamedElement n) {
				// Covercross elements also pass the RfCoverpoint test, so they are excluded
				// explicitly. The visitor returns true for every element, and a waiver only skips
				// the coverpoint itself.
				if (n instanceof RfCoverpoint && !(n instanceof RfCovercross)) {
					if (isFileExcluded(n.getFile())) {
						return true;
					}
					checkCoverpoint((RfCoverpoint) n);
				}
				return true;
			}

			private void checkCoverpoint(RfCoverpoint cp) {
				checkTimeout();

				// A new visitor is needed for each coverpoint because its hasUserBins flag is
				// never reset.
				CoverpointVisitor visitor = new CoverpointVisitor();
				cp.visitHidObject(null, visitor);
				if (!visitor.hasUserBins()) {
					addHit(cp, buildMessage(cp));
				}
			}

			// Falls back to a generic message when the coverpoint's full name is null or empty.
			private String buildMessage(RfCoverpoint cp) {
				String cpName = cp.getFullName();
				if (cpName == null || cpName.isEmpty()) {
					return "Coverpoint doesn't have user-defined bins!";
				}
				return "Coverpoint '" + cpName
						+ "' doesn't have user-defined bins!";
			}

		});
	}

	// An element without a file is never treated as waived. Otherwise the project's waivers
	// decide, based on the file's parser path.
	private boolean isFileExcluded(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
