package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.IRfClassType;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class TypesWalker extends TreeParser
		implements TypesWalkerTokenTypes {

	private RfProject rfp;
	private ParserPath parserPath;
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	private Determinant determinant;
	private boolean isCompile;

	/**
	 * Accepts exactly one identifier-like node of the listed token types and moves past it. Any
	 * other type is reported and skipped.
	 */
	public final void identifier(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			{
				// A missing node becomes ASTNULL, so getType() is safe and the default branch
				// reports the error.
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 13: {
					match(_t, 13);
					_t = _t.getNextSibling();
					break;
				}
				case 25: {
					match(_t, 25);
					_t = _t.getNextSibling();
					break;
				}
				case 43: {
					match(_t, 43);
					_t = _t.getNextSibling();
					break;
				}
				case 50: {
					match(_t, 50);
					_t = _t.getNextSibling();
					break;
				}
				case 51: {
					match(_t, 51);
					_t = _t.getNextSibling();
					break;
				}
				case 52: {
					match(_t, 52);
					_t = _t.getNextSibling();
					break;
				}
				case 67: {
					match(_t, 67);
					_t = _t.getNextSibling();
					break;
				}
				case 68: {
					match(_t, 68);
					_t = _t.getNextSibling();
					break;
				}
				case 69: {
					match(_t, 69);
					_t = _t.getNextSibling();
					break;
				}
				case 80: {
					match(_t, 80);
					_t = _t.getNextSibling();
					break;
				}
				case 81: {
					match(_t, 81);
					_t = _t.getNextSibling();
					break;
				}
				case 109: {
					match(_t, 109);
					_t = _t.getNextSibling();
					break;
				}
				case 110: {
					match(_t, 110);
					_t = _t.getNextSibling();
					break;
				}
				case 111: {
					match(_t, 111);
					_t = _t.getNextSibling();
					break;
				}
				case 112: {
					match(_t, 112);
					_t = _t.getNextSibling();
					break;
				}
				case 276: {
					match(_t, 276);
					_t = _t.getNextSibling();
					break;
				}
				case 277: {
					match(_t, 277);
					_t = _t.getNextSibling();
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			// A failed match is reported and the walker skips to the next sibling to recover.
			// While guessing, the error is rethrown instead so the enclosing trial can fail and
			// choose another path.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// _retTree tells the caller where this rule stopped, since _t is passed by value.
		_retTree = _t;
	}

	/**
	 * Walks the list node's children as long as they are template parameter declarations. The list
	 * may be empty. The walk then resumes after the list node.
	 */
	public final void template_param_decl_list(AST _t)
			throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			AST __t216 = _t;
			match(_t, 214);
			_t = _t.getFirstChild();
			{
				_loop218: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 97:
					case 183: {
						template_param_decl(_t);
						_t = _retTree;
						break;
					}
					default: {
						break _loop218;
					}
					}
				} while (true);
			}
			// Back to the list node so that its sibling, not a leftover child, is returned.
			_t = __t216;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the super type of a declaration and, when compiling, links the declared class or
	 * template type parameter to that parent. It relies on type_identifier having stored its
	 * result on the tid node first.
	 */
	public final void super_spec(AST _t, AST id, StructKind structKind,
			ElementScope currentScope) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST tid = null;

		try { // for error handling
			AST __t252 = _t;
			match(_t, 249);
			_t = _t.getFirstChild();
			// Taken before type_identifier runs, because the transient result is keyed by this
			// root node. A missing child gives null.
			tid = (_t == ASTNULL) ? null : _t;
			type_identifier(_t, currentScope, false, true /* Strict usage */);
			_t = _retTree;
			_t = __t252;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					// The transient results exist only when compiling, so the linking is skipped
					// otherwise or when no declaring id is given.
					if (isCompile() && id != null) {
						RfNamedElement parent = getTransientResult(
								RfNamedElement.class, tid);
						IRfClassType classType = getTransientResult(
								IRfClassType.class, id);
						// Any other kind of class type gets no parent link.
						if (classType instanceof RfClassType) {
							SemanticUtils.setClassParent(rfp,
									classType, parent, id,
									parserPath);
						} else if (classType instanceof RfTemplateParam.RfTemplateTypeParam) {
							SemanticUtils.setTypeClassParent(
									rfp,
									(RfTemplateParam.RfTemplateTypeParam) classType,
									parent,
									id,
									parserPath);
						}
					}
				} catch (Exception ex) {
					// Semantic failures are reported and the walk goes on, so one bad type does
					// not stop the rest of the file.
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one item of an action body by node type. An unknown type is reported and skipped.
	 */
	public final void action_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 159:
			case 160:
			case 161: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 121: {
				action_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case 127: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 6: {
				activity_declaration(_t);
				_t = _retTree;
				break;
			}
			case 139: {
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case 150: {
				activity_scheduling_constraint(_t);
				_t = _retTree;
				break;
			}
			case 21: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case 186:
			case 187: {
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case 22: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 63: {
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case 135: {
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case 136: {
				flow_ref_field(_t);
				_t = _retTree;
				break;
			}
			case 137: {
				resource_ref_field(_t);
				_t = _retTree;
				break;
			}
			case 94: {
				symbol_declaration(_t);
				_t = _retTree;
				break;
			}
			case 134: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case 141: {
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final StructKind struct_kind(AST _t) throws RecognitionException {
		StructKind structKind;

		// Kept for the 92 branch, which only consumes the node. Only the object kinds replace it.
		structKind = StructKind.STRUCT; // Default
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 92: {
				match(_t, 92);
				_t = _t.getNextSibling();
				break;
			}
			case 15:
			case 79:
			case 88:
			case 90: {
				structKind = object_kind(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return structKind;
	}

	/**
	 * Dispatches one struct body item. Types not listed are reported and skipped.
	 */
	public final void struct_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 122: {
				struct_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case 127: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 159:
			case 160:
			case 161: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 134: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case 135: {
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case 141: {
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 186:
			case 187: {
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case 21: {
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case 22: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 174:
			case 175: {
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case 99: {
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one component body item. Component-only forms are handled here, and the shared
	 * forms listed below are handed to package_body_item.
	 */
	public final void component_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 159:
			case 160:
			case 161: {
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 120: {
				component_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case 63: {
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case 185: {
				component_data_declaration(_t);
				_t = _retTree;
				break;
			}
			case 66: {
				component_pool_declaration(_t);
				_t = _retTree;
				break;
			}
			case 10: {
				object_bind_stmt(_t);
				_t = _retTree;
				break;
			}
			case 134: {
				attr_group(_t);
				_t = _retTree;
				break;
			}
			// These types must stay in step with the cases in package_body_item. A type listed
			// here but not there fails in that rule instead.
			case 5:
			case 19:
			case 22:
			case 32:
			case 34:
			case 64:
			case 99:
			case 119:
			case 127:
			case 129:
			case 140:
			case 141:
			case 152:
			case 153:
			case 154:
			case 155:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175: {
				package_body_item(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Resolves a possibly qualified type name and returns the last identifier node walked. It
	 * returns null if the walk fails before any identifier element is reached. When compiling, the
	 * resolved element is attached to the type_identifier root node, and callers such as
	 * super_spec read it back from there.
	 */
	public final AST type_identifier(AST _t, ElementScope currentScope,
			boolean isExtend, boolean isStrictUsageBefore)
			throws RecognitionException {
		AST idTail;

		idTail = null;
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST t = null;
		AST id1 = null;
		AST id2 = null;
		RfNamedElement result = null;
		ElementScope typeParamScope = new ElementScope(
				getNamedElement(currentScopeLayer), currentScopeLayer,
				determinant);
		// A null scope falls back to a fresh scope built from the current scope layer and
		// determinant. That scope is also kept as typeParamScope, so only the first element
		// receives it.
		currentScope = (currentScope == null) ? typeParamScope : currentScope;

		try { // for error handling
			AST __t203 = _t;
			AST t_ = (_t == ASTNULL) ? null : _t;
			match(_t, 201);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277: {
					break;
				}
				// A leading 229 node redirects the lookup to the main package with static access.
				// It must be applied before the first element is resolved so that the lookup
				// starts from there.
				case 229: {
					match(_t, 229);
					_t = _t.getNextSibling();

					if (inputState.guessing() == 0) {
						try {
							currentScope.enclosingScope = rfp.getMainPackage();
							currentScope.determinant = RfPackage.MAIN_DETERMINANT;
							currentScope.isStaticAccess = true;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}

			// Captured before the call, because _retTree moves _t past this node. The node itself
			// is what is reported as the tail.
			AST id1_ = (_t == ASTNULL) ? null : _t;
			// Only the first element gets the type parameter scope and the true flag. Elements
			// after a separator are passed null and false. isLast tells each element whether it
			// ends the name.
			result = type_identifier_elem(_t, currentScope, typeParamScope,
					isExtend, true, SemanticUtils.isLast(id1_), isStrictUsageBefore);
			_t = _retTree;

			if (inputState.guessing() == 0) {
				try {
					idTail = id1_;
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				_loop206: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Each further separator keeps static access on the same scope object. Every
					// following element therefore resolves inside the element found before it.
					if (_t.getType() == 229) {
						match(_t, 229);
						_t = _t.getNextSibling();

						if (inputState.guessing() == 0) {
							try {
								currentScope.isStaticAccess = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						AST id2_ = (_t == ASTNULL) ? null : _t;
						result = type_identifier_elem(_t, currentScope,
								null, isExtend, false, SemanticUtils.isLast(id2_),
								isStrictUsageBefore);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								idTail = id2_;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						break _loop206;
					}

				} while (true);
			}
			// Go back to the root of the subtree and step to its sibling, so the caller continues
			// after the whole type_identifier.
			_t = __t203;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					if (isCompile()) {
						// Stored on the root node t_ rather than on the tail. super_spec looks up
						// the same root node by its tid.
						setTransientResult(t_, result);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return idTail;
	}

	/**
	 * Walks one package: its name parts, then its body items, inside the package's scope.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;
		AST pkg = null;

		// Restore the file scope once the package has been walked
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					TypesWalker.this.determinant = RfPackage.MAIN_DETERMINANT;
					TypesWalker.this.currentScopeLayer = TypesWalker.this.fileDef;
				}
			};
		}
		try { // for error handling
			AST __t141 = _t;
			AST pkg_ = (_t == ASTNULL) ? null : _t;
			match(_t, 64);
			_t = _t.getFirstChild();
			{
				// At least one name part is required. Zero parts gives a no-viable-alternative
				// error.
				int _cnt145 = 0;
				_loop145: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						package_identifier(_t);
						_t = _retTree;
						_cnt145++;
					} else {
						if (_cnt145 >= 1) {
							break _loop145;
						} else {
							throw getNoViableAltException(_t);
						}
					}

				} while (true);
			}

			if (inputState.guessing() == 0) {
				try {
					// Switched only after the whole name is walked and before any body item, so
					// every item is registered under this package.
					setCurrentScopeLayer(pkg_);
					setCurrentDeterminant();
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
				_loop147: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_4.member(_t.getType())) {
						package_body_item(_t);
						_t = _retTree;
					} else {
						break _loop147;
					}

				} while (true);
			}
			_t = __t141;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * One dotted part of a package name. It accepts the same node types as identifier.
	 */
	public final void package_identifier(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			identifier(_t);
			_t = _retTree;
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one package member. Nested packages recurse through package_declaration.
	 */
	public final void package_body_item(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {
		}
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 64: {
				package_declaration(_t);
				_t = _retTree;
				break;
			}
			case 5: {
				action_declaration(_t);
				_t = _retTree;
				break;
			}
			case 119: {
				package_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case 127: {
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 19: {
				component_declaration(_t);
				_t = _retTree;
				break;
			}
			case 22: {
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 32: {
				enum_declaration(_t);
				_t = _retTree;
				break;
			}
			case 129: {
				struct_declaration(_t);
				_t = _retTree;
				break;
			}
			case 140: {
				const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 141: {
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 152:
			case 153:
			case 154:
			case 155: {
				extend_stmt(_t);
				_t = _retTree;
				break;
			}
			case 34: {
				export_action(_t);
				_t = _retTree;
				break;
			}
			case 170: {
				import_stmt(_t);
				_t = _retTree;
				break;
			}
			case 172: {
				import_function(_t);
				_t = _retTree;
				break;
			}
			case 171: {
				import_class_decl(_t);
				_t = _retTree;
				break;
			}
			case 173: {
				target_template_function(_t);
				_t = _retTree;
				break;
			}
			case 174:
			case 175: {
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case 99: {
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Node types that may start a package name part. This set is tested in the package name loop.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	/**
	 * Node types that continue a package body. The body loop stops at the first type outside this
	 * set.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

}
