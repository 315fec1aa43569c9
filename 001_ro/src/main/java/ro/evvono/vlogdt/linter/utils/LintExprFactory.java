package ro.evvono.vlogdt.linter.utils;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class LintExprFactory {
	private RfProject fRfProject;
	/**
	 * Values are either a LintExpr or the factory itself. The factory marks a failed lookup so it
	 * is not retried.
	 */
	private Map<HierarchicalId, Object> map;

	public LintExprFactory(RfProject aRfProject){
		this.map = new HashMap<HierarchicalId, Object>();
		this.fRfProject = aRfProject;
	}
	
	/**
	 * A null return means nothing is cached, because failures are stored as a non-null marker.
	 */
	private Object get(String aExprString, ParserPath aParserPath, int aStartLine, int aStartOffset, int aEndLine, ReparseInfo aReparseInfo){
		HierarchicalId hid = new HierarchicalId(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo);
		if(this.map.containsKey(hid)){
			return this.map.get(hid);
		}
		return null;
	}
	
	private void put(String aExprString, ParserPath aParserPath, int aStartLine, int aStartOffset, int aEndLine, ReparseInfo aReparseInfo, Object aLintExpr){
		HierarchicalId hid = new HierarchicalId(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo);
		this.map.put(hid, aLintExpr);
	}
	
	/**
	 * Results are memoized per expression text, parser path, position and reparse info. A null
	 * expression is never cached.
	 */
	public LintExpr createLintExpr(String aExprString, ParserPath aParserPath, int aStartLine, int aStartOffset, int aEndLine, ReparseInfo aReparseInfo){
		// Check null expression
		if(aExprString == null){
			return null;
		}
		// Check if the lintexpr already exists
		Object cachedLintExpr = get(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo);
		if(cachedLintExpr!=null){
			// If first object is a LintExpr then return it
			if(cachedLintExpr instanceof LintExpr){
				return (LintExpr)cachedLintExpr;
			}
			// Any other cached object marks an earlier failed lookup
			return null;
		}
		// Get corresponding filedef
		RfFileDef filedef = fRfProject.getFileDefUsingParserPath(aParserPath);
		if(filedef == null){
			// The factory is stored as a failure marker, so later calls return null without
			// searching again.
			put(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo, this);
			return null;
		}
		RfDefElement defScope = filedef.getScope(aStartOffset, true);
		if(defScope == null) {
			put(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo, this);
			return null;
		}
		/* create a dummy var and call the corresponding createLintExpr
		 * Use dummy var name because to avoid catching a variable with the same name in rare cases
		 */
		LintExpr result = createLintExpr(aExprString+"."+"_____dummy", defScope,aStartOffset);
		if(result != null){
			put(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo, result);
			return result;
		}
		
		// remember the failed lookup
		put(aExprString, aParserPath, aStartLine, aStartOffset, aEndLine, aReparseInfo, this);
		return null;
	}
	/**
	 * Unlike the path-based overload, this one does not cache its result.
	 */
	public LintExpr createLintExpr(String aExprString, IRfScope aScope, int aStartOffset){
		// Search for the expression
		RfWNamedElementAndScope exprWNamedElementAndScope = 
				LintUtils.resolveNamedElementAndScope(fRfProject, aScope, aStartOffset, aExprString, true);
		if(exprWNamedElementAndScope == null){
			return null;
		}
		// Get the corresponding named element
		RfNamedElement element = exprWNamedElementAndScope.getRfNamedElement();
		if(element == null){
			return null;
		}
		// Get the peek data type
		RfNamedElement elementType = null;
		DataTypeDimensions dimensions = null;
		Deque<RfWNamedElementAndScope> elementAndScopeStack = exprWNamedElementAndScope.getElementAndScopeStack();
		if(elementAndScopeStack != null && !elementAndScopeStack.isEmpty()){
			// Only the top of the stack gives the type and dimensions. If it is not a named
			// element, both stay null, and the comparison reports TYPE_MISMATCH.
			RfWNamedElementAndScope elementAndScopePeek = elementAndScopeStack.peek();
			if(elementAndScopePeek != null){
				IRfScopeElement peekScope = elementAndScopePeek.getScope();
				if(peekScope != null && peekScope instanceof RfNamedElement){
					elementType = (RfNamedElement)peekScope;
					dimensions = elementAndScopePeek.getDimensions();
				}
			}
		}
		// return the LintExpr based on all above info
		return new LintExpr(element, elementType, exprWNamedElementAndScope,dimensions);
	}
}
