/*
 * Resolves references and gathers code-completion candidates for one position in a document, as
 * the shared base for parser-specific subclasses. A static catalog of cover item options, each
 * with its syntax and help text, is filled once when the class loads. The constructor records the
 * request context: project, module, package path, stop scope, document and offset. resolveScope
 * moves one name along a reference chain, turning a scope container into the container for the
 * next name, and uses the stored module, package and scope to do it. Subclasses supply element
 * lookup, the proposal entry point and the many proposal queries.
 */
package ro.evvono.edt.base.r2lparser;

import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

/**
 * Abstract super-class for parser-specific code.
 */
public abstract class R2LManager {

	/**
	 * Shared, mutable catalog filled by the static initializer below. Being a HashSet, it does not
	 * keep the order in which options are added. Help texts use <br> as the line separator.
	 */
	public static final Set<R2LCoverItemOption> coverItemOptions = new HashSet<R2LCoverItemOption>();

	static {
		// Each entry gives the option keyword, the syntax text shown after the keyword, and its
		// help text, in that order.
		coverItemOptions
				.add(new R2LCoverItemOption("at_least", "= num",
						"A non-negative integer specifying the minimum number of samples for each bucket of each of the transition items.<br>"
								+ "Anything less than num is considered a hole. The default is 1.<br>"
								+ "This option cannot be used with string items or for unconstrained integers (items that have no specified ranges)."));
		coverItemOptions
				.add(new R2LCoverItemOption("first_high_bit", "",
						"Collect power-of-two coverage. The sampled value is the location of the most significant bit, which is set to 1"));
		coverItemOptions
				.add(new R2LCoverItemOption("ignore", "= item-bool-ex",
						"Define values that are to be completely ignored. They do not appear in the statistics at all.<br>"
								+ " The expression is a Boolean expression that can contain a cover item name and constants.<br>"
								+ "The Boolean expression is evaluated in a global context, not in instances of the struct."));
		coverItemOptions
				.add(new R2LCoverItemOption("illegal",
						"= bool-exp [with dut_error[f] (...)[action-block]]",
						"Define values that are illegal. An illegal value causes a DUT error.<br>"
								+ "The Boolean expression is evaluated in a global context, not in instances of the struct."));
		coverItemOptions.add(new R2LCoverItemOption("instance_ignore", "= expr",
				"Define a context-dependent ignore expression on items in per_unit_instance groups."));
		coverItemOptions
				.add(new R2LCoverItemOption("instance_illegal", "= bool-exp [with dut_error[f](...) [action-block]]",
						"Define a context-dependent illegal expression on items in per_unit_instance groups.<br>"
								+ "This option lets you set illegal expressions for an instance, depending on the scope. An illegal value causes a DUT error."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"instance_no_collect",
						"= expr",
						"Define a context-dependent no_collect expression on items in per_unit_instance groups. The expr argument can include an inst field.<br>"
								+ "In the context of an explicit per-unit instance or for cover groups defined under a struct or unit, the inst field contains a pointer to the unit defined by the per_unit_instance option.<br>"
								+ "In the case of an implicit per-unit instance collection of cover groups defined under units, the inst field refers to the enclosing unit."));
		coverItemOptions.add(new R2LCoverItemOption("instance_ranges", "= expr",
				"Create context-dependent buckets for this item's values or ranges of values.<br>"
						+ "Can contain constants and global values."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"no_collect",
						"= bool-exp",
						"The boolean expression can be a constant (FALSE/TRUE), or a global scope expression \u2013 a reference to a field under sys. <br>"
								+ "When no_collect[=TRUE], this cover item is not displayed in coverage reports and is not saved in the coverage files."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"no_trace",
						"= bool",
						"When no_trace[=TRUE], this item is not traced by the simulator. Use this option to collect data for trace event."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"num_of_buckets",
						"= num",
						"Specifies how many buckets are to be created for the cover item. This option overrides the max_int_buckets coverage configuration option for this cover item. <br>"
								+ "It cannot be used for string items or items that have ranges specified with the ranges cover item option. <br>"
								+ "It can be set to any value, including greater than max_int_buckets. For items greater than 32 bits, size of each bucket can exceed the 2^32 limit."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"per_instance",
						"= bool",
						"When per_instance[=TRUE], coverage data is collected and graded for all the other items in a separate sub-group for each bucket of this item.<br>"
								+ "This option can only be used for gradeable items."));
		coverItemOptions.add(new R2LCoverItemOption("radix", "=DEC|HEX|BIN",
				"Legal values are DEC (decimal), HEX (hexadecimal), and BIN (binary). The value must be in upper case letters.<br>"
						+ "If the radix is not used, int or uint bucket names are displayed in decimal."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"ranges",
						"= {range(parameters);...}",
						"Create buckets for this item\u2019s values or ranges of values. <br>This option cannot be used for string items. The range() has up to four parameters that specify how the values are separated into buckets.<br> The syntax is: range( range : range, name : string, every-count : int, at_least-num : int)<br>"
								+ "The first parameter, range , is required. The other three are optional."));
		coverItemOptions.add(new R2LCoverItemOption("text", "= string",
				"A text description for this cover item. This can only be a quoted string, not a variable or expression.<br>"));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"weight",
						"= int",
						"Specifies the weight of the current item relative to other items in the same cover group.<br>It is a non-negative integer with a default of 1."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"when",
						"= bool-exp",
						"The item is sampled only when bool-exp is TRUE. The bool-exp is evaluated in the context of the parent struct.<br>The sampling is done at run time."));
		coverItemOptions
				.add(new R2LCoverItemOption(
						"name",
						"= label",
						"Specifies a name for a cross or transition cover item. No white spaces are allowed in the label."));
	}

	/**
	 * Names of the predefined port structs. resolveScope drops the determinant of any scope whose
	 * struct, or template struct, has one of these names.
	 */
	private static final Set<String> portStructNames = RfPredefinedStruct.PORT_STRUCT_NAMES;

	/**
	 * Marker for no value; resolveScope passes it as the third LineInfo argument in both of its
	 * lookups.
	 */
	public static final int NONE = -1;
	public static final int KIND_PLAIN = 0;
	public static final int KIND_LIST = 1;
	public static final int KIND_STRUCT = 2;
	public static final int LEVEL_FIRST = 1;
	public static final int LEVEL_SECOND = 2;
	public static final int LEVEL_THIRD = 3;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALT = 1;
	/**
	 * Stop scope given to the constructor; resolveScope finds the struct being edited from this,
	 * not from the container it walks.
	 */
	protected IRfScope scope;
	protected IDocument document;
	protected int offset;
	/**
	 * Holds the constructor's len argument.
	 */
	protected int variableFlags;
	protected RfProject project;
	protected RfModule module;
	protected String currentPackage;
	protected R2LTokenizer tokenizer;
	protected boolean suppressErrors;
	protected boolean wasCancelled;

	/**
	 * getModule runs first, so if it throws, the error is only logged and none of the fields are
	 * assigned, leaving every field at null, zero or false.
	 */
	protected R2LManager(RfProject proj, IRfScope stopScope, String path, ParserPath parser, IDocument doc, int off,
			int len) {
		try {
			module = proj.getModule(parser);
			currentPackage = path;
			variableFlags = len;
			scope = stopScope;
			document = doc;
			offset = off;
			project = proj;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Subclasses return the element at the stored offset, together with its scope.
	 */
	public abstract RfWNamedElementAndScope computeElement();

	/**
	 * Subclasses build the full completion result for the stored position.
	 */
	public abstract R2LResultContainer computeProposals();

	/**
	 * Resolves one name (feature) of a chain against cont and returns a new container holding the
	 * found element and the scope to resolve the next name in, or null if cont, its scope or
	 * feature is null. genericTypes carries a type argument for the unit queries and port
	 * callbacks; resolveMode decides whether list types are unwrapped to their element type;
	 * before chooses a list wrapper over a struct layer in the hierarchical case; scopeIdx
	 * positions the module and local lookups.
	 */
	public R2LScopeContainer resolveScope(R2LScopeContainer cont, String feature, String[] genericTypes,
			boolean callback, int resolveMode, boolean hierarchical, boolean before, int scopeIdx) {
		RfNamedElement element = null;
		if (cont == null || cont.scope == null || feature == null) {
			return null;
		}
		R2LScopeContainer result = new R2LScopeContainer(cont);
		// Literals end the chain: the result keeps the incoming scope and is only marked as a number
		// literal.
		if (isBlankLiteral(feature)) {
			result.isNumber = true;
			return result;
		}
		IRfScope scop = cont.scope;
		// This struct is passed to the RfStruct member lookup further down.
		RfStruct struct = getEnclosingStruct(scope);
		IRfScope resolved = null;

		// With exactly one type argument, a hierarchical step or a try/get_enclosing_unit call
		// resolves to that type argument directly, and the member lookup is skipped.
		if ((hierarchical || "try_enclosing_unit".equals(feature) || "get_enclosing_unit".equals(feature))
				&& genericTypes != null && genericTypes.length == 1) {
			String type = genericTypes[0];
			// For "a::b", extractPrefix gives "a" as the package and the type is looked up as
			// qualified; an unqualified name is searched in the current package.
			boolean qualified = type.contains("::");
			String str = null;
			if (qualified) {
				str = extractPrefix(type);
			} else {
				str = currentPackage;
			}
			Determinant d = new Determinant(type);
			int i;
			// Cuts the type text before a standalone "of" that comes after whitespace. "foo of
			// bar" has "of" at 4, a space at 3 and a space at 6, so the determinant becomes "foo".
			// In "profile of x" the first "of" is at 2 with 'r' before it, so nothing is cut.
			if ((i = type.indexOf("of")) > 0 && (i + 2) < type.length()
					&& Character.isWhitespace(type.charAt(i - 1))
					&& !Character.isJavaIdentifierPart(type.charAt(i + 2))) {
				d = new Determinant(type.substring(0, i).trim());
			}
			// If the type is not found, the whole step fails with null rather than falling back.
			RfType rfType = project.getType(str, qualified, 1, d.getName(), -1);
			if (rfType == null) {
				return null;
			}
			if (before) {
				// When before is set, the step's scope is a list of the found type, not the type
				// itself.
				result.scope = new RfListType(project, rfType, type, null, 1);
				result.element = rfType;

			} else {
				// A struct layer is made without a source position, just to carry the determinant
				// text and link to the found type as its named element.
				LineInfo lineInfo = new LineInfo(0, 0, R2LManager.NONE);
				RfStructLayer layer = new RfStructLayer(d.toString(), null, 1,
						lineInfo, lineInfo, null, null, null);
				layer.setNamedElement(rfType);
				result.scope = layer;
				result.element = rfType;
			}
			return result;
		}

		// A trailing '$' is removed before lookup but remembered, because it selects the
		// port-to-method step further down. "soft" inside an action block is looked up as "it".
		boolean endsWithDollar = feature.endsWith("$");
		if (endsWithDollar) {
			feature = feature.substring(0, feature.length() - 1);
		} else if ("soft".equals(feature) && scop instanceof RfActionBlockLayer) {
			feature = "it";
		}

		// && binds tighter than ||, so "enabled" counts only in SLN mode, while value, read_only
		// and deep_copy always count. These callbacks are found by identifier position in the
		// module, and callback is then cleared so the port step below does not run.
		if (callback
				&& (feature.equals("value") || feature.equals("read_only") || feature.equals("deep_copy") || project
						.isInSLNMode()
						&& feature.equals("enabled")) && genericTypes != null && genericTypes.length == 1) {
			RfModule.IdentifierPosition identifier = module.getIdentifier(feature, scopeIdx);
			element = identifier == null ? null : identifier.getNamedElement();
			callback = false;
		} else if (scop instanceof RfDefElement) {
			element = ((RfDefElement) scop).semanticGetMember(project, currentPackage, feature,
					EnumSet.of(IRfNamedElement.ElementKind.E_FIELD, IRfNamedElement.ElementKind.E_METHOD,
							IRfNamedElement.ElementKind.E_EVENT, IRfNamedElement.ElementKind.E_TYPE,
							IRfNamedElement.ElementKind.E_VARIABLE), new LineInfo(Integer.MAX_VALUE, scopeIdx,
							R2LManager.NONE), module.getMaxModuleIndex(), module.getParserPath(), null);
		} else if (scop instanceof RfStruct) {
			element = ((RfStruct) scop).semanticGetMember(project, null, currentPackage, struct, feature,
					EnumSet.of(IRfNamedElement.ElementKind.E_FIELD, IRfNamedElement.ElementKind.E_METHOD,
							IRfNamedElement.ElementKind.E_EVENT, IRfNamedElement.ElementKind.E_TYPE,
							IRfNamedElement.ElementKind.E_VARIABLE), 31, module.getMaxModuleIndex(),
							(module.getParserPath()), null);
		}

		// A method port referenced with a trailing '$' resolves to the method attached to it
		if (callback && element instanceof IRfAssociatedType && endsWithDollar) {
			IRfNamedElement associatedType = ((IRfAssociatedType) element).getAssociatedType();
			if (associatedType instanceof RfTemplateStructInstance
					&& "any_method_port".equals(associatedType.getName())) {
				// The port type must have exactly one type parameter, whose associated type must
				// be a method type with an attached method; otherwise the port element itself is
				// kept.
				List<?> any_method_struct_type_parameters = ((RfTemplateStructInstance) associatedType).getParameters();
				if (any_method_struct_type_parameters != null && any_method_struct_type_parameters.size() == 1) {
					IRfNamedElement theRealAttachedMethodType = ((IRfAssociatedType) any_method_struct_type_parameters.get(0)).getAssociatedType();
					if (theRealAttachedMethodType instanceof RfMethodType) {
						RfMethod attachedMethod = ((RfMethodType) theRealAttachedMethodType).getAssociatedMethod();
						if (attachedMethod != null) {
							element = attachedMethod;
						}
					}
				}
			}
		}

		// An unresolved "apply" leaves the chain where it was: both the element and the scope are
		// copied from cont.
		if (element == null && feature.equals("apply")) {
			result.element = cont.element;
			result.scope = scop;
			return result;
		}

		// Falls back first to a type of that name in the current package, then to a preprocessor
		// entry.
		if (element == null) {
			element = project.getType(currentPackage, false, -1, feature,
					module.getMaxModuleIndex());
		}

		if (element == null) {
			element = project.getPreproc(feature);
		}

		result.element = element;
		// In this mode only list-typed elements set a determinant: the scope becomes the list's
		// element type, carrying the list's determinant. Other associated types become the scope
		// with their determinant untouched, and a plain RfType element resolves to no scope here.
		if (resolveMode > 0) {
			if (element instanceof IRfAssociatedType) {
				resolved = (IRfScope) ((IRfAssociatedType) element).getAssociatedType();
				if (resolved instanceof RfListType) {
					Determinant detminant = ((RfListType) resolved).getAssociatedTypeDeterminant();
					resolved = (IRfScope) ((RfListType) resolved).getAssociatedType();
					IRfScope sc = resolved;
					if (sc instanceof RfTemplateStructInstance) {
						sc = (IRfScope) ((RfTemplateStructInstance) sc).getTemplateStruct();
					}
					if (sc instanceof RfStruct && portStructNames.contains(sc.getName())) {
						detminant = null;
					}
					if (resolved != null) {
						resolved.setTransientDeterminant(detminant);
					}
				}
			}
		} else if (element instanceof IRfAssociatedType) {
			Determinant dminant = ((IRfAssociatedType) element).getAssociatedTypeDeterminant();
			resolved = (IRfScope) ((IRfAssociatedType) element).getAssociatedType();
			IRfScope sc = resolved;
			if (sc instanceof RfListType) {
				sc = (IRfScope) ((IRfAssociatedType) resolved).getAssociatedType();
			}
			if (sc instanceof RfTemplateStructInstance) {
				sc = (IRfScope) ((RfTemplateStructInstance) sc).getTemplateStruct();
			}
			if (sc instanceof RfStruct && portStructNames.contains(sc.getName())) {
				dminant = null;
			}
			if (resolved != null) {
				resolved.setTransientDeterminant(dminant);
			}
		} else if (element instanceof RfType) {
			resolved = (((RfType) element));
			((RfType) resolved).setTransientDeterminant(null);
		}
		// With nothing resolved inside a struct, the chain stays on that struct, and a determinant
		// built from the feature and the struct name is set on the struct object itself.
		if (resolved == null && cont.scope instanceof RfStruct) {
			resolved = cont.scope;
			resolved.setTransientDeterminant(new Determinant(new String[] { feature,
					((RfStruct) resolved).getName() }));
		}
		result.scope = resolved;
		// Only struct scopes expose their determinant in the result; every other scope gets null.
		result.scopeDeterminant = ((resolved instanceof RfStruct ? resolved.getTransientDeterminant() : null));
		return result;
	}

	/**
	 * Returns the element type of "list of T", for example "list  of (foo)" gives "foo". Returns
	 * null on null input, on input that does not start with "list", and on anything other than
	 * whitespace between "list" and "of". When "of" ends the input, null is returned.
	 */
	public static String parseListType(String input) {
		if (input == null) {
			return null;
		}
		input = input.trim();
		if (input.indexOf("list") != 0) {
			return null;
		}
		int on;
		if ((on = input.indexOf("of")) < 0) {
			return null;
		}
		// The text between "list" and "of" must be whitespace only. An empty gap passes too, so
		// "listof x" gives "x".
		for (int i = 4; i < on; i++) {
			if (!Character.isWhitespace(input.charAt(i))) {
				return null;
			}
		}
		// "of" must be followed by a non-identifier character, so "list offset" gives null, and so
		// does "list of" at the very end.
		if (on + 2 >= input.length() || Character.isJavaIdentifierPart(input.charAt(on + 2))) {
			return null;
		}
		input = input.substring(on + 2).trim();
		// The input was trimmed, so the remainder after "of" is non-empty here. Exactly one
		// enclosing pair of parentheses is removed.
		if (input.charAt(0) == '(' && input.charAt(input.length() - 1) == ')') {
			input = input.substring(1, input.length() - 1).trim();
		}
		return input;
	}

	/**
	 * Returns the last whitespace-separated word before the first ':'. "x foo::bar" gives "foo"
	 * and "foo::bar" gives "foo". It returns null when there is no ':' or when whitespace comes
	 * right before the colon, as in "foo ::bar", and an empty string for ":bar".
	 */
	protected String extractPrefix(String type) {
		int idx;
		if ((idx = type.indexOf(":")) == -1) {
			return null;
		}
		String prefix = type.substring(0, idx);
		for (int i = prefix.length() - 1; i >= 0; i--) {
			if (Character.isWhitespace(prefix.charAt(i))) {
				if (i == prefix.length() - 1) {
					return null;
				}
				return prefix.substring(i + 1, prefix.length());
			}
		}
		return prefix;
	}

	/**
	 * Text longer than two characters that starts with a quote has its first two characters
	 * dropped before the literal check, so a five-character quoted input is judged on its last
	 * three characters.
	 */
	protected boolean isBlankLiteral(String feature) {
		if (feature.length() > 2 && feature.charAt(0) == '\'') {
			feature = feature.substring(2);
		}
		return DVTStringUtil.isLiteral(feature);
	}

	/**
	 * Climbs through any nested action-block layers to the first scope that is not one. It returns
	 * that scope's struct if it is a struct layer, and null otherwise, including for a null
	 * argument.
	 */
	public RfStruct getEnclosingStruct(IRfScope sc) {
		IRfScope scope = sc;
		if (scope instanceof RfActionBlockLayer) {
			do {
				scope = ((RfActionBlockLayer) scope).getEnclosingScope();
			} while (scope instanceof RfActionBlockLayer);
		}
		if (scope instanceof RfStructLayer) {
			return ((RfStructLayer) scope).getStruct();
		}
		return null;
	}

	/**
	 * The proposal queries below are left to subclasses; each returns the candidate elements for
	 * one kind of completion context.
	 */
	public abstract RfNamedElement[] getStructProposals(String refName, String path, String scopeType, String fromContent,
			String chainKind);

	public abstract RfNamedElement[] getPackageProposals(String position);

	public abstract RfNamedElement[] getMacroArgumentProposals(String positionType, String content);

	public abstract File[] getFileProposals(String closestPath);

	public abstract RfNamedElement[] getEmptyProposalsWithFlag(String positionType, String content, boolean findAll);

	public abstract RfNamedElement[] getFieldAndMethodProposals(R2LScopeContainer scopeCont, String posPattern,
			R2LScopeContainer parent, final String content);

	public abstract RfNamedElement[] getEnumProposals(R2LScopeContainer scopeCont, List<String> path, String scopeType);

	public abstract RfNamedElement[] getPreprocessingProposals(String content);

	public abstract RfNamedElement[] getFieldProposals(R2LScopeContainer scopeCont, final String name, String parentPattern);

	public abstract RfNamedElement[] getPackageOrFieldProposals(R2LScopeContainer scopeCont, final String name, String parentPattern);

	public abstract RfNamedElement[] getSequenceFieldProposals(R2LScopeContainer scopeCont, final String name, String parentPattern);

	public abstract RfNamedElement[] getMemberProposals(R2LScopeContainer scopeCont, final String name,
			String parentPattern, String scopeType, boolean specific, boolean overriding);

	public abstract RfNamedElement[] getCoverVariableProposals(R2LScopeContainer scopeCont, List<String> path, String scopeType);

	public abstract RfNamedElement[] getCoverItemOptionProposals(String scopeType);

	public abstract RfNamedElement[] getTypeMemberProposals(R2LScopeContainer scopeCont, final String name, String path,
			String scopeType, boolean direct);

	public abstract RfNamedElement[] getPreprocessingOnly(String content);

	public abstract RfNamedElement[] getMethodArgumentProposals(R2LScopeContainer scopeCont, final String name,
			String fromContent, String scopeType, final int idx, final int idx1);

	public abstract RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> nodes, final String refQualifier,
			String fromContent, String scopeType, final int idx);

	public abstract RfNamedElement[] getSubtypeProposalsForStruct(final String scopType, String content, String path, final int idx);

	public abstract RfNamedElement[] getStructOrSubtypeProposals(List<R2LTreeNode> nodes, R2LScopeContainer scopeCont,
			String posPattern, String path, String scopeType, final int idx);

	public abstract RfNamedElement[] getSubtypeProposalsInContext(R2LScopeContainer scopeCont, final String name,
			String fromContent, String scopeType, final int idx);

	public abstract RfNamedElement[] getBitListProposals(String content);

	public abstract RfNamedElement[] getEnumProposalsForType(R2LScopeContainer scopeCont, String time, String path, String scopeType);

	public abstract RfNamedElement[] getSubtypeProposals(R2LScopeContainer scopeCont, final String name,
			String fromContent, final int start, final int end);

	public abstract RfNamedElement[] getChainProposals(R2LScopeContainer scopeCont, final String name, String filter,
			final boolean resolveHierarchy, final int idx);

	public abstract RfNamedElement[] combineProposals(R2LScopeContainer scopeCont1, R2LScopeContainer scopeCont2,
			R2LScopeContainer parent, final String origin, final String target);

	public abstract RfNamedElement[] getSequenceTypeProposals(R2LScopeContainer scopeCont, final String name,
			String fromContent, String path);

	public abstract RfNamedElement[] getNoProposals(R2LScopeContainer scopeCont, final String parentPattern);

	public abstract RfNamedElement[] getEmptyProposals(String parent);

	public abstract RfNamedElement[] getSdlScenarioProposals(R2LScopeContainer scopeCont, final boolean result,
			final int scanDepth, String rootPath);

	public abstract RfNamedElement[] getSdlParamProposals(R2LScopeContainer scopeCont, final boolean scan,
			String className, R2LScopeContainer parent, final boolean reverse, final String relationType,
			String chainType, final boolean resolve, List<String> processed);

	/**
	 * Delegates to the project, so a manager whose constructor failed has a null project here.
	 */
	public boolean isSlnMode() {
		return project.isInSLNMode();
	}

	/**
	 * Same delegation as isSlnMode, for SDL mode.
	 */
	public boolean isSdlMode() {
		return project.isInSDLMode();
	}
}
