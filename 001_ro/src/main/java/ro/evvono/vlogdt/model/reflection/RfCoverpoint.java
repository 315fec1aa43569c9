/*
 * Models a coverpoint as a field-like scope element whose member table is filled at construction
 * with predefined type_option and option structs, their type aliases, and the coverage-control
 * functions. The lookup overrides (getMembers, getLocalMembers, getLocalMember,
 * internalGetMembersWithPrefix) do not store some members: each call builds new zero-argument
 * get_coverage and get_inst_coverage functions and, while hasAutomaticCoverbin holds, a new "auto"
 * coverbin. removeDef clears both the coverpoint expression and the cached max-auto-bins
 * expression, so the cache is rebuilt after a definition changes. Name lookup leans on the
 * enclosing covergroup: arguments come from the enclosing scope, and field names are first
 * searched among the covergroup's sample function members. Both type-lookup methods return null.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

public class RfCoverpoint extends RfField implements IRfCoverpoint {
	private static final long serialVersionUID = 1L;

	/**
	 * Member table that the superclass reads and writes only through internalGetMembers and
	 * internalSetMembers.
	 */
	private DVTLinkedHashMap<String, RfNamedElement> fMembers;

	/**
	 * Names cache kept for the superclass through internalGetNamesCache and internalSetNamesCache.
	 */
	private RfNamedElement.NamesCache fNamesCache;

	/**
	 * Starts true and is changed only in addMember, which clears it for good once a coverbin named
	 * "auto" or with kind 0 is added; while it is true, the lookups build an RfAutomaticCoverbin.
	 * removeDef does not reset it.
	 */
	private boolean hasAutomaticCoverbin = true;

	/**
	 * Transient, so it is null after deserialization until internalSetHidHolder runs;
	 * getMaxAutoBinsOptionExpression checks it before asking the covergroup.
	 */
	private transient RfHidHolder hidHolder;

	/**
	 * Set only by setExpression and cleared by removeDef; getCoverpointExpr and checkEquals read
	 * it through its printed form.
	 */
	private IHidObject expression;

	// cached max auto bins expression, cleared when a definition is removed
	private transient IHidObject maxAutoBinsExpression;

	/**
	 * Passes the fixed values 2048, 0 and null to the field constructor, then calls init so each
	 * coverpoint starts with its predefined members.
	 */
	public RfCoverpoint(String name, boolean isEventVersion, DataType dataType) {
		super(name, isEventVersion, dataType, 2048, 0, null);
		init();
	}

	/**
	 * Every member added here goes through the overridden addMember, but none is an RfCoverbin, so
	 * hasAutomaticCoverbin is still true afterwards.
	 */
	protected void init() {
		// Return and field types are looked up by simple name; "void" serves only as the return
		// type of start and stop.
		DataType coverageDataType = RfProject.getSimpleDataType("void");
		DataType realDataType = RfProject.getSimpleDataType("real");
		DataType bitDataType = RfProject.getSimpleDataType("bit");
		DataType stringDataType = RfProject.getSimpleDataType("string");
		DataType intDataType = RfProject.getSimpleDataType("int");

		// add type_option and option structure
		RfPredefinedStruct type_optionStruct = new RfPredefinedStruct(this, "struct/covergroup/type_option", "");
		// Each struct is added before the alias that maps its name to the DataType
		// "struct/covergroup/type_option" or "struct/covergroup/option", so the alias points at a
		// struct already in the table.
		type_optionStruct.setAliasName("type_option");
		addMember(type_optionStruct);
		addMember(new RfPredefinedTypeAlias("type_option", new DataType("struct/covergroup/type_option"), type_optionStruct, "Options of covergroup type as a whole specified at coverpoint level"));
		type_optionStruct.addMember(new RfPredefinedField("weight", intDataType, 1, 1, "1", "Specifies the weight of the coverpoint for computing the cumulative (or type) coverage of the saved database"));
		type_optionStruct.addMember(new RfPredefinedField("goal", intDataType, 1, 1, "100", "Specifies the target goal for a coverpoint of a covergroup type"));
		type_optionStruct.addMember(new RfNonStandardField("real_interval", realDataType, 1, 1, null, "NA"));
		type_optionStruct.addMember(new RfPredefinedField("comment", stringDataType, 1, 1, "\"\"", "A comment that appears with the coverpoint of the covergroup type. The comment is saved in the coverage database and included in the coverage report"));

		// The instance option struct has goal default "90" where type_option has "100", and it
		// adds at_least, auto_bin_max and detect_overlap, which type_option lacks.
		RfPredefinedStruct option_Struct = new RfPredefinedStruct(this, "struct/covergroup/option", "");
		option_Struct.setAliasName("option");
		addMember(option_Struct);
		addMember(new RfPredefinedTypeAlias("option", new DataType("struct/covergroup/option"), option_Struct, "Options of a covergroup instance specified at coverpoint level"));
		option_Struct.addMember(new RfPredefinedField("weight", intDataType, 1, 1, "1", "Specifies the weight of the coverpoint for computing the instance coverage of the enclosing covergroup"));
		option_Struct.addMember(new RfPredefinedField("goal", intDataType, 1, 1, "90", "Specifies the target goal for a coverpoint"));
		option_Struct.addMember(new RfPredefinedField("comment", stringDataType, 1, 1, "\"\"", "A comment that appears with the instance of a coverpoint. The comment is saved in the coverage database and included in the coverage report"));
		option_Struct.addMember(new RfPredefinedField("at_least", intDataType, 1, 1, "1", "Minimum number of hits for each bin. A bin with a hit count that is less than the number is not considered covered"));
		option_Struct.addMember(new RfPredefinedField("auto_bin_max", intDataType, 1, 1, "64", "Maximum number of automatically created bins when no bins are explicitely defined for a coverpoint"));
		option_Struct.addMember(new RfPredefinedField("detect_overlap", bitDataType, 1, 1, "0", "When true, a warning is issued if there is an overlap between the range list (or transition list) of two bins of a coverpoint"));

		// This one list object is passed to both coverage functions below, each taking two int
		// arguments with direction code 4.
		List<ArgInfo> argsList = new ArrayList<ArgInfo>();
		DataType argType = new DataType("int");
		argType.setDirection(4);
		argsList.add(new ArgInfo("arg0", argType, null));
		argsList.add(new ArgInfo("arg1", argType, null));
		// These stored versions take two arguments; the lookup overrides add zero-argument
		// versions of the same names alongside them.
		addMember(new RfPredefinedFunction("get_coverage", realDataType, argsList, 0, "Calculates type coverage number (0..100)"));
		addMember(new RfPredefinedFunction("get_inst_coverage", realDataType, argsList, 0, "Calculates the coverage number (0..100)"));

		// A null argument list is given here, and the return type is void.
		addMember(new RfPredefinedFunction("start", coverageDataType, null, 0, "Starts collecting coverage information"));
		addMember(new RfPredefinedFunction("stop", coverageDataType, null, 0, "Stops collecting coverage information"));
	}

	@Override
	protected void addMember(RfNamedElement member) {
		super.addMember(member);
		// Example: adding a coverbin named "auto" gives !true || !(true) = false, clearing the
		// flag; a coverbin "b1" with a kind other than 0 gives !true || !(false || false) = true;
		// any non-coverbin gives true. Because of &=, once false the flag stays false.
		hasAutomaticCoverbin &= !(member instanceof RfCoverbin) || !("auto".equals(((RfCoverbin) member).getName()) || (((RfCoverbin) member).getKind() == 0));
	}

	@Override
	public void removeDef(IncrementalDeltaContainer deltaContainer, RfDefElement def) {
		// The superclass removal runs first, then both expressions are dropped; the expression
		// stays null until setExpression is called again, and the cache is recomputed on the next
		// getMaxAutoBinsOptionExpression call.
		super.removeDef(deltaContainer, def);
		expression = null;
		maxAutoBinsExpression = null;
	}

	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency paramsMap) {
		// coverpoints shall not be used as types
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
		// coverpoints shall not be used as types
		return null;
	}

	@Override
	public IHidObject getMaxAutoBinsOptionExpression() {
		if(maxAutoBinsExpression == null) {
			if(hidHolder != null)
				maxAutoBinsExpression = RfCovergroup.getMaxAutoBinsOptionExpression(hidHolder, getRfProject());
			if(maxAutoBinsExpression == null) {
				// The enclosing scope must be an RfCovergroup at this point; any other scope makes
				// the cast throw, and a null scope makes the next call throw.
				RfCovergroup cvg = ((RfCovergroup) getEnclosingScope());
				maxAutoBinsExpression = cvg.getMaxAutoBinsOptionExpression();
			}
		}
		return maxAutoBinsExpression;
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String argPrefix, int maxNumberOfArgs) {
		// Argument lookups are delegated to the enclosing scope; with no enclosing scope the
		// result is null.
		RfNamedElement scope = getEnclosingScope();
		if(scope == null)
			return null;
		return scope.getArgumentsWithPrefix(argPrefix, maxNumberOfArgs);
	}

	@Override
	public RfField getArgumentWithPrefix(String argumentPrefix, int argIndex) {
		RfNamedElement scope = getEnclosingScope();
		if(scope == null)
			return null;
		return scope.getArgumentWithPrefix(argumentPrefix, argIndex);
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// In MessageFormat syntax, ''{0}'' prints the name inside single quotes,
		// {1,number,#######} prints the line number without grouping separators, and {2} is the
		// file.
		return "DUPLICATE_COVERPOINT: Duplicate coverpoint ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return super.getSemanticErrorSeverityForDuplicate();
	}

	/**
	 * Returns null when no expression is set, which keeps checkEquals from matching on the name.
	 */
	public String getCoverpointExpr() {
		return expression != null ? HidUtils.toNiceString(expression) : null;
	}

	@Override
	public IHidObject getExpression() {
		return expression;
	}

	public void setExpression(IHidObject expression) {
		this.expression = expression;
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean includeInherited, boolean includeInjected) {
		// With includeInherited true, the superclass collection is returned unchanged and has no
		// extra functions. Otherwise a copy gets two new zero-argument functions, so the
		// superclass collection is not modified.
		Collection<RfNamedElement> members = super.getMembers(includeInherited, includeInjected);
		if(includeInherited)
			return members;
		else {
			Collection<RfNamedElement> res = new ArrayList<RfNamedElement>(members);
			RfPredefinedFunction getCoverageFunction = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates type coverage number (0..100)", 32768);
			getCoverageFunction.setEnclosingScope(this);
			// The "_2" names set them apart from the two-argument functions stored by init, which
			// have the same plain names.
			getCoverageFunction.setNameForNoDuplicateList("get_coverage_2");
			res.add(getCoverageFunction);
			RfPredefinedFunction getInstCoverageFunction = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates the coverage number (0..100)", 32768);
			getInstCoverageFunction.setEnclosingScope(this);
			getInstCoverageFunction.setNameForNoDuplicateList("get_inst_coverage_2");
			res.add(getInstCoverageFunction);
			return res;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> clazz) {
		// The checks compare clazz by identity, so asking with a subclass of RfFunction or
		// RfCoverbin adds nothing. In both branches, a non-null list from the superclass is
		// changed in place and must accept add.
		List<T> localMembers = super.getLocalMembers(clazz);
		if (clazz == RfFunction.class) {
			if (localMembers == null)
				localMembers = new ArrayList<T>(2);

			RfPredefinedFunction getCoverageFunction = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates type coverage number (0..100)", 32768);
			getCoverageFunction.setEnclosingScope(this);
			getCoverageFunction.setNameForNoDuplicateList("get_coverage_2");

			localMembers.add((T) getCoverageFunction);

			RfPredefinedFunction getInstCoverageFunction = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates the coverage number (0..100)", 32768);
			getInstCoverageFunction.setEnclosingScope(this);
			getInstCoverageFunction.setNameForNoDuplicateList("get_inst_coverage_2");
			localMembers.add((T) getInstCoverageFunction);
		}
		else if (hasAutomaticCoverbin && clazz == RfCoverbin.class) {
			if(localMembers == null)
				localMembers = Arrays.asList((T) new RfCoverbin.RfAutomaticCoverbin(this));
			else
				localMembers.add((T) new RfCoverbin.RfAutomaticCoverbin(this));
		}
		return localMembers;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfNamedElement> T getLocalMember(Class<T> clazz, String name, boolean forceIfInjectedOfOtherScope) {
		// Stored members come first, so a function built here is returned only when the superclass
		// finds nothing under that name and class.
		T el = super.getLocalMember(clazz, name, forceIfInjectedOfOtherScope);
		if (el != null)
			return el;
		if (clazz == RfFunction.class) {
			if (name.equals("get_coverage")) {
				RfPredefinedFunction rf = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates type coverage number (0..100)", 32768);
				rf.setNameForNoDuplicateList("get_coverage_2");
				rf.setEnclosingScope(this);
				return (T) rf;
			}
			if (name.equals("get_inst_coverage")) {
				RfPredefinedFunction rf = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates the coverage number (0..100)", 32768);
				rf.setNameForNoDuplicateList("get_inst_coverage_2");
				rf.setEnclosingScope(this);
				return (T) rf;
			}
			return el;
		}
		// The match is an exact, case-sensitive "auto"; each hit returns a new instance.
		if (hasAutomaticCoverbin && clazz == RfCoverbin.class && "auto".equals(name))
			return (T) new RfCoverbin.RfAutomaticCoverbin(this);
		return el;
	}

	/*
	 * Adds the automatic coverbin and the predefined coverage functions which match the required prefix
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> visitedSet, Map<String, Z> res, Class<T> clazz, int maxNumberOfArgs, IElementValidator childValidator, boolean isScopeResolution, int caseSensitive, String prefix, int parentFileType, int fileScopeType, IRfNamedElement.AccessModifier firstAccess, boolean checkAccessModifier) {
		super.internalGetMembersWithPrefix(visitedSet, res, clazz, maxNumberOfArgs, childValidator, isScopeResolution, caseSensitive, prefix, parentFileType, fileScopeType, firstAccess, checkAccessModifier);
		// Runs after the superclass has filled res, so the put calls below replace any entry the
		// superclass stored under the same key. Functions are offered only when maxNumberOfArgs is
		// exactly 3, and their keys carry "()", as in "get_coverage()".
		if (clazz == RfCoverbin.class && hasAutomaticCoverbin && DVTStringUtil.matchesWithFlags("auto", prefix, caseSensitive)) {
			RfCoverbin.RfAutomaticCoverbin automaticCoverbin = new RfCoverbin.RfAutomaticCoverbin(this);
			// A null validator accepts the element; otherwise it must pass both the property and
			// the access checks before it is put.
			if (((childValidator == null) || childValidator.validateProperty(automaticCoverbin, parentFileType)) 
					&& ((childValidator == null) || childValidator.validateAccess(automaticCoverbin, firstAccess)))
				res.put("auto", (Z) automaticCoverbin);
		}
		else if (clazz == RfFunction.class && maxNumberOfArgs == 3) {
			if (DVTStringUtil.matchesWithFlags("get_coverage", prefix, caseSensitive)) {
				RfPredefinedFunction rf = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates type coverage number (0..100)");
				rf.setNameForNoDuplicateList("get_coverage_2");
				rf.setEnclosingScope(this);
				if (((childValidator == null) || childValidator.validateProperty(rf, parentFileType)) 
						&& ((childValidator == null) || childValidator.validateAccess(rf, firstAccess)))
					res.put("get_coverage()", (Z) rf);
			}
			if (DVTStringUtil.matchesWithFlags("get_inst_coverage", prefix, caseSensitive)) {
				RfPredefinedFunction rf = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0, "Calculates the coverage number (0..100)");
				rf.setNameForNoDuplicateList("get_inst_coverage_2");
				rf.setEnclosingScope(this);
				if (((childValidator == null) || childValidator.validateProperty(rf, parentFileType)) 
						&& ((childValidator == null) || childValidator.validateAccess(rf, firstAccess)))
					res.put("get_inst_coverage()", (Z) rf);
			}
		}
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> interestedKinds, IRfNamedElement parent, Set<IRfNamedElement> visitedSet, List<String> parametersList, boolean searchInSuperclass, boolean searchNonPublic, boolean searchInnerScopes, boolean caseSensitive) {
		// search for arg name in the covergroup's sample function
		if(searchInSuperclass && (interestedKinds == null || interestedKinds.contains(RfField.class))) {
			RfCovergroup cvgr = getEnclosingScope(RfCovergroup.class);
			if(cvgr != null) {
				RfFunction sampleFunc = cvgr.getLocalFunction("sample");
				if(sampleFunc != null) {
					RfField imp = sampleFunc.getLocalMember(RfField.class, name, true);
					if(imp != null && imp != parent)
						return imp;
				}
			}
		}
		return super.getVisibleMemberInScope(name, interestedKinds, parent, visitedSet, parametersList, searchInSuperclass, searchNonPublic, searchInnerScopes, caseSensitive);
	}

	@Override
	public boolean checkEquals(Object other) {
		// a coverpoint named after its expression equals the field of the same name
		// declared in the covergroup's enclosing class or in one of its superclasses
		if (getName().equals(getCoverpointExpr()) && other instanceof RfField) {
			RfNamedElement scope1 = ((RfField) other).getEnclosingScope();
			RfNamedElement scope2 = getEnclosingScope();
			if (scope1 != null && scope2 != null) {
				scope2 = scope2.getEnclosingScope();
				if (scope1 == scope2)
					return getName().equals(((RfField) other).getName());
				else if (scope1 instanceof RfClass && scope2 instanceof RfClass && ((RfClass) scope2).isSubClass((RfClass) scope1))
					return getName().equals(((RfField) other).getName());
			}
		}
		return super.checkEquals(other);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
	}

	/**
	 * These accessors give the superclass its storage slots in this class's own fields.
	 */
	@Override
	protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
		return fMembers;
	}

	@Override
	protected final void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
		fMembers = members;
	}

	@Override
	protected final NamesCache internalGetNamesCache() {
		return fNamesCache;
	}

	@Override
	protected final void internalSetNamesCache(NamesCache namesCache) {
		fNamesCache = namesCache;
	}

	@Override
	protected final RfHidHolder internalGetHidHolder() {
		return hidHolder;
	}

	@Override
	protected final void internalSetHidHolder(RfHidHolder hidHolder) {
		this.hidHolder = hidHolder;
	}

	@Override
	public String getAssociatedTypeName(IRfScopeElement forScope, RfTypesResolver resolver, int maxIdsSize, boolean limitOutputSize, boolean showParams, boolean showDirection) {
		// Every parameter is ignored; the type name is the fixed text "coverpoint".
		return "coverpoint";
	}
}
