package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEvent;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class SemanticWalker extends TreeParser       implements SemanticWalkerTokenTypes
 {

	/**
	 * Types of an expression, split into multiplied and divided operands.
	 */
	public class RfExpressionResult {
		public List<RfNamedElement> mul = new ArrayList<>();
		public List<RfNamedElement> div = new ArrayList<>();

		/**
		 * Returns the single multiplied element, if there is exactly one and no divider.
		 */
		public RfNamedElement getEnumScope() {
			// A value only counts as an enum scope when it is a single plain operand. Any division
			// or product disqualifies it and null is returned.
			return mul.size() == 1 && div.isEmpty() ? mul.get(0) : null;
		}

		public void addMultiplier(RfNamedElement elem) {
			// A null entry is stored as the unresolved marker, so list sizes still match the
			// operand count and callers never meet a null.
			if (elem == null)
				elem = SemanticWalker.UNRESOLVED_ELEMENT;
			mul.add(elem);
		}

		public void addDivider(RfNamedElement elem) {
			if (elem == null)
				elem = SemanticWalker.UNRESOLVED_ELEMENT;
			div.add(elem);
		}
	}

	private RfProject rfp;
	private ParserPath parserPath;
	private int fileIndex;
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	private Determinant determinant;
	private boolean isCoverageDecl;
	private RfPredefinedType BOOL_TYPE;

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public final RfNamedElement identifier_expr(AST _t,
		HierarchicalScope scope, boolean reportError
	) throws RecognitionException {
		RfNamedElement result = null;
		
		AST id = null;
		
		try {      // for error handling
			AST __t53 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			id = (_t == ASTNULL) ? null : (AST)_t;
			identifier(_t);
			_t = _retTree;
			_t = __t53;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// With a scope, resolution continues from the previous path element and its
					// determinant. Without one, it starts from the current scope layer. A null
					// parserPath suppresses error reporting during resolution.
					if (scope != null)
						result = SemanticUtils.resolveHierarchicalId(rfp, scope.determinant, scope.element,
								currentScopeLayer, id, true, null, null, isCoverageDecl, fileIndex,
								reportError ? parserPath : null, fileDef);
					else
						result = SemanticUtils.resolveHierarchicalId(rfp, determinant, currentScopeLayer,
								currentScopeLayer, id, true, null, null, isCoverageDecl, fileIndex,
								reportError ? parserPath : null, fileDef);
				}
				catch (Exception ex) {
					// Semantic failures are routed to the handler so that the tree walk continues
					// past this node.
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			// Outside a guess, a recognition error is reported and the walker skips to the next
			// sibling so the walk continues. While guessing, the error is rethrown so the
			// alternative can be rejected.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final HierarchicalScope  hierarchical_expr_element(AST _t,
		RfField exclude, HierarchicalScope currScope, boolean isFirst, StructKind structKind
	) throws RecognitionException {
		HierarchicalScope nextScope = new HierarchicalScope(null,null,null);
		
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			// This branch does not look at the data type node: it yields a scope with no element
			// whose type is the boolean type, in the main determinant.
			case 29:
			{
				match(_t,29);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						nextScope.element = null;
						nextScope.determinant = RfPackage.MAIN_DETERMINANT;
						nextScope.scope = BOOL_TYPE;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 89:
			{
				AST __t89 = _t;
				match(_t,89);
				_t = _t.getFirstChild();
				type = data_type(_t);
				_t = _retTree;
				_t = __t89;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A cast yields the cast method as the element and the target data type as
						// the scope, so further path steps resolve on that type.
						nextScope.element = rfp.castMethod();
						nextScope.determinant = type.getDeterminant();
						nextScope.scope = type;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 95:
			{
				AST __t95 = _t;
				match(_t,95);
				_t = _t.getFirstChild();
				nextScope = label_path_expr(_t,currScope);
				_t = _retTree;
				_t = __t95;
				_t = _t.getNextSibling();
				break;
			}
			case 144:
			{
				id = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// The identifier is resolved within the previous element's scope and
						// determinant. isFirst lets the first path element be looked up outside
						// that scope.
						if (id != null) {
							nextScope.element = SemanticUtils.resolveHierarchicalId(rfp, currScope.determinant,
									currScope.scope, currentScopeLayer, id, isFirst, structKind, exclude,
									isCoverageDecl, fileIndex, parserPath, fileDef);
							nextScope.scope = getAssociatedType(nextScope.element);
							nextScope.determinant = getAssociatedTypeDeterminant(nextScope.element);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 85:
				case 88:
				case 140:
				{
					break;
				}
				case 115:
				{
					arguments(_t,nextScope,id);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				{
				_loop88:
				do {
					if (_t==null) _t=ASTNULL;
					if (_t.getType() == 85 || _t.getType() == 88) {
						range_expr(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								// indexing an array yields an element of its associated type
								if (nextScope.scope instanceof RfArrayType) {
									nextScope.scope = getAssociatedType(nextScope.scope);
									// A fresh field keeps the original name but carries the
									// element type, so further member lookup resolves against the
									// element and not the array.
									nextScope.element = new RfField(nextScope.element.getName(),
											new DataType(nextScope.scope.getName()));
									((RfField)nextScope.element).setAssociatedType(nextScope.scope);
								}
							}
							catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					}
					else {
						break _loop88;
					}
					
				} while (true);
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return nextScope;
	}
	
	public final void arguments(AST _t,
		HierarchicalScope scope, AST id
	) throws RecognitionException {
		
		int i = 0;
		List<RfNamedElement> args = null;
		// A null scope or an element with no argument list falls through to an empty list, so the
		// loop below never indexes a null list.
		if (scope != null && scope.element instanceof RfEvent) {
			args = ((RfEvent)scope.element).getArguments();
		}
		else if (scope != null && scope.element instanceof RfMethod) {
			args = ((RfMethod)scope.element).getArguments();
		}
		else if (scope != null && scope.element instanceof RfStruct) {
			if (((RfStruct)scope.element).getStructKind() == StructKind.MODIFIER
					||
				((RfStruct)scope.element).getStructKind() == StructKind.SCENARIO)
				args = ((RfStruct)scope.element).getArguments(determinant);
		}
		if (args == null)
			args = Collections.emptyList();
		
		try {      // for error handling
			AST __t115 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			{
			_loop115:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==102)) {
					// Arguments past the declared count are resolved with no expected parameter
					// (null), so extra arguments do not throw here. The mismatch is reported after
					// the loop.
					argument(_t,scope,args.size() > i ? args.get(i) : null);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							i++;
						}
						catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
				else {
					break _loop115;
				}
				
			} while (true);
			}
			_t = __t115;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (scope != null)
						SemanticUtils.checkNofArgsMismatch(rfp, scope.element, id, args.size(), i, parserPath);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final RfExpressionResult  range_expr(AST _t,
		RfExpressionResult scope
	) throws RecognitionException {
		RfExpressionResult result = null;
		
		// if scope is an array, convert it to associated type
		if (scope != null && !scope.mul.isEmpty() && scope.mul.get(0) instanceof RfArrayType) {
			RfExpressionResult rer = new RfExpressionResult();
			rer.addMultiplier(((RfArrayType)scope.mul.get(0)).getAssociatedType());
			scope = rer;
		}
		
		try {      // for error handling
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 85:
			{
				AST __t138 = _t;
				match(_t,85);
				_t = _t.getFirstChild();
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 86:
				case 87:
				{
					break;
				}
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case 74:
				case 75:
				case 82:
				case 83:
				case 84:
				case 85:
				case 88:
				case 90:
				case 122:
				case 123:
				case 130:
				case 131:
				case 132:
				case 133:
				case 134:
				case 135:
				case 136:
				case 137:
				case 138:
				case 139:
				case 143:
				case 152:
				{
					result = enum_item_or_expression(_t,scope);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 87:
				{
					break;
				}
				case 86:
				{
					AST __t86 = _t;
					match(_t,86);
					_t = _t.getFirstChild();
					// When the range has a second bound, its result overwrites the first bound's
					// result. The same happens for the third child below, so the last bound
					// present decides the returned type.
					result = enum_item_or_expression(_t,scope);
					_t = _retTree;
					_t = __t86;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 87:
				{
					AST __t87 = _t;
					match(_t,87);
					_t = _t.getFirstChild();
					result = enum_item_or_expression(_t,scope);
					_t = _retTree;
					_t = __t87;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t138;
				_t = _t.getNextSibling();
				break;
			}
			case 88:
			{
				AST __t139 = _t;
				match(_t,88);
				_t = _t.getFirstChild();
				{
				int _cnt141=0;
				_loop141:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == 85 || _t.getType() == 88)) {
						// Each nested range overwrites result, so only the last range in the list
						// decides the element type.
						result = range_expr(_t,scope);
						_t = _retTree;
					}
					else {
						// At least one nested range must be present; an empty bracket list is a
						// recognition error.
						if ( _cnt141>=1 ) { break _loop141; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt141++;
				} while (true);
				}
				_t = __t139;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if (result != null && result.mul != null && !result.mul.isEmpty()) {
							// A bracketed list turns the type of its last inner range into a list
							// type, named by prefixing "list of " to the element type name, e.g.
							// an element type "uint" gives "list of uint". Only mul[0] is
							// replaced.
							result.mul.set(0, new RfArrayType(rfp, result.mul.get(0), new DataType("list of " + result.mul.get(0).getName())));
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return result;
	}
	
	public final void with_block(AST _t,
		AST id
	) throws RecognitionException {
		
		AST w = null;
		Runnable finalRunnable = null;
		
		AST wt = null;
		// The scope layer and determinant are captured before the block changes them. The finally
		// clause restores them even when a recognition error escapes, so following siblings are
		// not resolved inside this block's scope.
		final Determinant   prevDeterminant = determinant;
		final RfDefElement prevScopeLayer = currentScopeLayer;
		// No restorer is built while guessing, because the semantic actions that change scope also
		// run only when not guessing.
		if ( inputState.guessing()==0 ) {
			//restore the previous scope layer and determinant on exit
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
		}
		RfField scopeObj = null;
		
		try {      // for error handling
			AST __t67 = _t;
			w = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,67);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					setCurrentScopeLayer(w);
					RfBlock b = getTransientResult(RfBlock.class, w);
					scopeObj = getTransientResult(RfField.class, id);
					if (b != null && scopeObj != null) {
						// The block's implicit "it" member is bound to the invoked field only when
						// both transient results exist. Either may be null after an earlier failed
						// resolution.
						b.setItMember(scopeObj);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 8:
			case 23:
			case 27:
			case 30:
			case 40:
			case 48:
			case 59:
			case 64:
			case 70:
			case 100:
			{
				break;
			}
			case 115:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// The "it" type is set after the optional arguments and before the members are
					// walked, so member lookups can already see it.
					if (id != null)
						SemanticUtils.setItAssociatedType(rfp, currentScopeLayer, id);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			_loop120:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					with_member(_t);
					_t = _retTree;
				}
				else {
					break _loop120;
				}
				
			} while (true);
			}
			_t = __t67;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void user_modifier_invocation(AST _t) throws RecognitionException {
		
		AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		AST sc = null;
		AST label_AST_in = null;
		HierarchicalScope scope = null;
		
		try {      // for error handling
			AST __t110 = _t;
			match(_t,100);
			_t = _t.getFirstChild();
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
			{
				label_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// The optional label's field is passed as the element to exclude from resolution, and
			// StructKind.MODIFIER restricts the lookup to modifiers.
			scope = hierarchical_expr(_t,getTransientResult(RfField.class, label_AST_in),StructKind.MODIFIER);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (user_modifier_invocation_AST_in != null && scope != null)
					{
						RfField sinvo = getTransientResult(RfField.class, user_modifier_invocation_AST_in );
						// The invocation node's transient field takes the resolved modifier as its
						// associated type. scope.element may itself be null when resolution
						// failed.
						sinvo.setAssociatedType(scope.element);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				// The one-argument overload is used here, so no invocation node is passed for
				// binding the "it" member.
				with_block(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t110;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void user_scenario_invocation(AST _t) throws RecognitionException {
		
		AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		AST sc = null;
		AST label_AST_in = null;
		HierarchicalScope scope = null;
		
		try {      // for error handling
			AST __t103 = _t;
			match(_t,99);
			_t = _t.getFirstChild();
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 90:
			{
				break;
			}
			case 94:
			{
				label_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Same as the modifier invocation, but resolution is restricted to scenarios.
			scope = hierarchical_expr(_t,getTransientResult(RfField.class, label_AST_in),StructKind.SCENARIO);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					if (user_scenario_invocation_AST_in != null && scope != null)
					{
						RfField sinvo = getTransientResult(RfField.class, user_scenario_invocation_AST_in );
						sinvo.setAssociatedType(scope.element);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				// The invocation node is passed so the with-block can bind its "it" member to this
				// scenario's field.
				with_block(_t,user_scenario_invocation_AST_in);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t103;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void label(AST _t) throws RecognitionException {
		
		try {      // for error handling
			match(_t,94);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	}
