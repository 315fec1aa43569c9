package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedWalker;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.etools.eparser.EAST;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Layer type for struct extending by method.
 */
public class RfMethodLayer extends RfActionBlockLayer implements IRfStructMemberLayer {

	private String javaCode; // result of Java translation
	private String javaExtendedCode; // result of Java extended code
	private Set<RfType> javaReferences;
	private boolean cvl;
	private boolean finalFlag;

	private AST ast; // for translation
	private String tcmEvent;

	public RfMethodLayer(RfModule m, RfDefElement enclosingScope, boolean cvl,
					boolean finalFlag, String tcmEvent, int startLine,
					LineInfo endLayerLine, LineInfo statementInfoNextLine,
					CommentBlock comment, ReparseElement reparseElement[]) {
		super(m, enclosingScope, startLine, endLayerLine, statementInfoNextLine, ActionKind.OTHER, comment, reparseElement);
		this.cvl = cvl;
		this.finalFlag = finalFlag;
		this.tcmEvent = tcmEvent;
	}

	@Override
	public void deepClean() {
		// Only the collected references are dropped here; the translated code strings are kept.
		javaReferences = null;
		super.deepClean();
	}

	/**
	 * the struct layer containing the method layer (or type method layer)
	 * 
	 * @return the enclosing struct layer
	 */
	@Override
	public RfStructLayer getStructLayer() {
		// The cast assumes the enclosing scope is a struct layer or null; any other scope type
		// throws ClassCastException.
		return (RfStructLayer) getEnclosingScope();
	}

	/**
	 * struct metadata: name of the enclosing struct layer
	 * 
	 * @return the struct layer info, or "" if there is no struct layer
	 */
	@Override
	public String getDefStructLayerName() {
		return getStructLayer() == null? "" : getStructLayer().getInfo();
	}

	/**
	 * get determinant obtained from entity/struct declaration; may be empty
	 * 
	 * @return the struct layer determinant
	 */
	@Override
	public Determinant getDefStructDeterminant() {
		// With no struct layer, a determinant made of one empty string is returned instead of
		// null.
		return getStructLayer() == null? new Determinant(new String[] { "" }) : getStructLayer().getDeterminant();
	}

	/**
	 * start an argument layer
	 * @param project
	 * @return the new argument layer
	 */
	public RfArgLayer startArgLayer(RfProject project, String name,
					WrapperType type) {
		// getMethod() must be non-null here, because its parent struct is read directly.
		RfArgLayer arg = new RfArgLayer(project, this, name, type, getLayerModule(), getMethod(), getMethod().getParentStruct());
		// Arguments are appended in declaration order, and the argument checks and lookups depend
		// on that order.
		layers = OptimizedUtils.listHolderAdd(layers, arg);
		return arg;
	}

	/**
	 * @return true if the layer kind is "is"
	 */
	@Override
	public boolean isIs() {
		if (getLayerKind() == 378)
			return true;
		return false;
	}

	//
	// Checkers
	//
	/**
	 * check args<br>
	 * method args presence, optional args;<br>
	 * 
	 * @return false if an argument without default follows one with default
	 */
	public boolean checkArgDefaults() {
		// Once an argument with a default has been seen, every later argument must have one too;
		// for (a, b=1, c) the check fails at c.
		boolean defaultSkipped = false; // found an argument with a default value
		for (RfDefElement e : layers) {
			if (!(e instanceof RfArgLayer)) {
				continue;
			}
			RfArgLayer arg = (RfArgLayer) e;
			if (!arg.hasDefault()) {
				if (defaultSkipped) {
					return false;
				}
			} else {
				defaultSkipped = true;
			}
		}
		return true;
	}

	/**
	 * get flat (non-wrapper) args list
	 * @return the argument layers
	 */
	public List<RfArgLayer> getArgs() {
		// Builds a new list on each call, so changing it does not change the layer's children.
		List<RfArgLayer> lst = new ArrayList<RfArgLayer>();
		for (RfDefElement e : layers) {
			if (!(e instanceof RfArgLayer)) {
				continue;
			}
			lst.add((RfArgLayer) e);
		}
		return lst;
	}

	/**
	 * check args with an original set of args
	 * 
	 * @param original
	 * @return null if ok or error message
	 */
	public String checkArgListVsOriginal(List<RfArgLayer> original) {
		List<RfArgLayer> currArgs = getArgs();
		// The count check comes first, so the pairwise loop below always walks both lists to the
		// end together.
		if (currArgs.size() != original.size()) {
			return "ARGUMENT_COUNT: Argument number differs from previous declaration\n    at line {0,number,#######} in {1}";
		}
		boolean defaultSkipped = false; // found an argument with a default value
		Iterator<RfArgLayer> itOrig = original.iterator();
		Iterator<RfArgLayer> itCurr = currArgs.iterator();
		while (itOrig.hasNext() && itCurr.hasNext()) {
			RfArgLayer argOrig = itOrig.next();
			RfArgLayer arg = itCurr.next();
			// Only the current declaration's defaults are checked against the original: an
			// original default that is dropped here is not reported, while a default that is added
			// or changed is.
			if (arg.hasDefault()) {
				defaultSkipped = true;
				if (!argOrig.hasDefault()) {
					return "ARGUMENT_DEFAULT: Argument default value differs from previous declaration\n    at line {0,number,#######} in {1}";
				}
				String currDef = arg.getDefaultValue();
				String originalDef = argOrig.getDefaultValue();
				// Default values are compared as exact strings, so texts that differ only in
				// spacing count as different.
				if (!currDef.equals(originalDef)) {
					return "ARGUMENT_DEFAULT: Argument default value differs from previous declaration\n    at line {0,number,#######} in {1}";
				}
			} else if (defaultSkipped) {
				return "ARGUMENT_DEFAULT: Arguments following an argument with default value must also have default values";
			}
		}
		return null;
	}

	public RfMethod getMethod() {
		return (RfMethod) getNamedElement();
	}

	/**
	 * used for method layer (and method) presentation
	 * 
	 * @return method name + () + kind
	 */
	@Override
	public String getInfo() {
		RfMethod m = getMethod();
		if (m == null) {
			return "";
		}
		// TCM methods are shown with "@" after the parentheses, for example "m()@ " followed by
		// the kind.
		if (m.isTCM()) {
			return m.getName() + "()@ " + getKindAsString();
		} else {
			return m.getName() + "() " + getKindAsString();
		}
	}

	protected void appendLayerDescription(StringBuilder b) {
		b.append("Method Layer: ").append(getLayerModule().getName()).append("Line:").append(getStartLine());
	}

	/**
	 * search in method args
	 * 
	 * @param searchName
	 *            search prefix
	 * @return matching arguments, or null if none
	 */
	@Override
	public List<RfArg> getArgumentsWithPrefix(int searchFlags, String searchName) {
		NullProtectedList<RfArg> res = null;
		for (RfDefElement e : layers) {
			if (e instanceof RfArgLayer) {
				RfArg arg = ((RfArgLayer) e).getArgument();
				if (!DVTStringUtil.matchesWithFlags(arg.getName(), searchName,
								searchFlags)) {
					continue;
				}
				// The list is created only on the first match, so callers get null, not an empty
				// list, when nothing matches.
				if (res == null) {
					res = new NullProtectedList<RfArg>();
				}
				res.add(arg);
				// flag bit 1: stop at the first match
				if ((searchFlags & 1) != 0) {
					return res;
				}
			}
		}
		return res;
	}

	@Override
	public RfArg getArgumentWithPrefix(int searchFlags, String name) {
		for (RfDefElement e : layers) {
			if (e instanceof RfArgLayer) {
				RfArg arg = ((RfArgLayer) e).getArgument();
				if (DVTStringUtil.matchesWithFlags(arg.getName(), name,
								searchFlags)) {
					return arg;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param project
	 * @param structName
	 * @param name
	 * @return an item found in a) method args and variables b) enclosing struct; null otherwise
	 */
	@Override
	public RfNamedElement semanticGetMember(RfProject project,
					String structName, String name,
					EnumSet<IRfNamedElement.ElementKind> searchFor, LineInfo currLine,
					int searchFlags, ParserPath path, RfNamedElement stopAt) {
		if (searchFor.contains(IRfNamedElement.ElementKind.E_VARIABLE)) {
			// search in args
			for (RfDefElement e : layers) {
				if (!(e instanceof RfArgLayer)) {
					continue;
				}
				RfArg arg = ((RfArgLayer) e).getArgument();
				// Stops before reaching stopAt so a declaration placed after the searched element
				// with the same name is not returned; the search then goes on in method variables
				// and the enclosing struct.
				if (arg == stopAt) {
					// if found me stop looking (for cases when there are declarations after finding elements with the same name)
					break;
				}
				if (name.equals(arg.getName())) {
					return arg;
				} else {
					continue;
				}
			}
			RfMethod m = getMethod();
			if (m != null) {
				// Method variables are looked up only after all arguments, so an argument hides a
				// variable with the same name.
				RfVar var = m.getVariableWithPrefix(0, 1, name);
				if (var != null)
					return var;
			}
		}
		IRfScope parent = getEnclosingScope();
		// Only a struct layer parent is searched further; with any other enclosing scope the
		// lookup ends with null.
		if (!(parent instanceof RfStructLayer)) {
			return null;
		}
		return ((RfStructLayer) parent).semanticGetMember(project, structName,
						name, searchFor, currLine, searchFlags, path, stopAt);
	}

	// VARIABLES
	/**
	 * for performance reasons!
	 */
	@Override
	public List<RfVar> getVariablesWithPrefix(int flags, int nodeFormType,
					String varNamePrefix) {
		// omit iterating layers; go straight to method
		RfMethod m = getMethod();
		// Returns null, not an empty list, when the layer has no method.
		return m == null? null : m.getVariablesWithPrefix(flags, nodeFormType,
						varNamePrefix);
	}

	@Override
	public RfVar getVariableWithPrefix(int flags, int nodeFormType,
					String varNamePrefix) {
		// omit iterating layers; go straight to method
		RfMethod m = getMethod();
		return m == null	? null
						: m.getVariableWithPrefix(flags, nodeFormType,
										varNamePrefix);
	}

	@Override
	public RfVar getLocalVariable(String varName, LineInfo currLine, RfNamedElement stopAt) {
		// omit iterating layers; go straight to method
		RfMethod m = getMethod();
		// currLine and stopAt are ignored; only the method's own lookup by name is used.
		return m == null? null : m.getLocalVariable(varName);
	}

	// -------------------ATTRIBUTES--------------------

	/**
	 * If present CVL
	 * @return
	 */
	public boolean isCVL() {
		return cvl;
	}

	/**
	 * If present final
	 * @return
	 */
	public boolean isFinal() {
		return finalFlag;
	}

	// ------------------FOR TRANSLATION------------------------

	/**
	 * save method ast for translation
	 * 
	 * @param ast
	 */
	public void setMethodLayerAST(AST ast) {
		this.ast = ast;
	}

	/**
	 * 
	 * @return true if new elements need translation, false otherwise
	 */
	public boolean javaTranslateMethodLayer(RfProject prj,
					IEProject eproject) {
		// javaCode acts as a run-once marker: any non-null value, even the empty string set just
		// below, makes later calls return false without translating again.
		if (javaCode != null) {
			return false;
		}
		// Set before the AST and module checks so that a missing AST, module or module info is not
		// retried on every call; setJavaCode is the only other place that replaces it.
		javaCode = "";
		if (ast == null) {
			return false;
		}
		try {
			RfModule m = getLayerModule();
			if (m == null) {
				return false;
			}
			EModuleInfo mi = prj.getModuleInfo(m.getModuleReference());
			if (mi == null) {
				return false;
			}
			AsComputedWalker treeParser = new AsComputedWalker( prj, mi, m, eproject, false, false);
			// The walker must build EAST nodes before method_struct_member_translate runs, so the
			// factory class is set first.
			treeParser.getASTFactory().setASTNodeClass(EAST.class);
			treeParser.method_struct_member_translate(ast);
			return treeParser.hasNewElementsToTranslate();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return false;
	}

	/**
	 * 
	 * @param basicCode
	 * @param extendedCode
	 * @param collectedTypes
	 */
	public void setJavaCode(String basicCode, String extendedCode, Set<RfType> collectedTypes) {
		javaCode = basicCode;
		javaExtendedCode = extendedCode;
		javaReferences = collectedTypes;
	}

	/**
	 * get translated java code without extensions
	 * @return
	 */
	public String getJavaCode() {
		return javaCode == null ? "" : javaCode;
	}

	/**
	 * collect all types referenced by the current element
	 * @param orig
	 */
	public void collectJavaReferences(Set<RfType> orig) {
		// When no references have been collected yet, the caller's set is left unchanged.
		if (orig == null || javaReferences == null)
			return;
		orig.addAll(javaReferences);
	}

	/**
	 * get translated java code extensions
	 * @return
	 */
	public String getJavaExtendedCode() {
		return javaExtendedCode == null ? "" : javaExtendedCode;
	}

	// --------------DECORATING MODEL-----------------
	/**
	 * CVL method layers sort after non-CVL ones
	 * @param a1
	 *                layer object for comparison
	 * @return rc
	 */
	@Override
	public int compareTo(RfDefElement a1) {
		boolean a1IsCVL =  isCVL();
		// A non-method-layer argument counts as non-CVL, so CVL method layers sort after every
		// other element; when both sides have the same CVL state, the parent ordering decides.
		boolean a2IsCVL = a1 instanceof RfMethodLayer ? ((RfMethodLayer)a1).isCVL() : false;
		if ( a1IsCVL && !a2IsCVL) {
			return 1;
		} else if ( !a1IsCVL && a2IsCVL) {
			return -1;
		} else {
			return super.compareTo(a1);
		}
	}

	public String getTCMEvent() {
		return tcmEvent;
	}

}
