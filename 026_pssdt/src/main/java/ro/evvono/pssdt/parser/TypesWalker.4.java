package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Walks through the parsed AST and performs semantic checks.
 */
public class TypesWalker extends antlr.TreeParser implements TypesWalkerTokenTypes
 {

	private RfProject rfp;
	private ParserPath parserPath;
	private int fileIndex;
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	private Determinant determinant;
	private boolean isCompile;

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	
	/**
	 * Processes an enum item and its value.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		
		try {      // for error handling
			
			AST __t417 = _t;
			
			match(_t, 151);
			_t = _t.getFirstChild();
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				// A missing child is replaced by ASTNULL so the switch can dispatch on its type;
				// case 3 is the type ASTNULL reports, meaning no optional part follows.
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 236:
					{
						enum_item_value(_t);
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
			}
			// Returning to the saved node and taking its next sibling leaves _t after the whole
			// subtree whatever the children consumed.
			_t = __t417;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// The check runs after the optional value has been walked and the walker has
					// moved past the item, so a recognition error in the value skips it.
					performAdditionalSemanticChecks(id);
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
		// Callers read the position after this rule from _retTree rather than from a return value.
		_retTree = _t;
	}
	
	
	public final void enum_item_value(AST _t) throws RecognitionException {
		
		AST enum_item_value_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t437 = _t;
			match(_t, 236);
			_t = _t.getFirstChild();
			
			constant_expression(_t);
			_t = _retTree;
			
			_t = __t437;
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
	 * Process import statement.
	 */
	public final void import_stmt(AST _t) throws RecognitionException {
		
		AST import_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST tid = null;
		
		boolean isWildcard = false;
		boolean isPackageAlias = false;
		
		try {      // for error handling
			
			AST __t312 = _t;
			
			match(_t, 170);
			_t = _t.getFirstChild();
			
			tid = (_t == ASTNULL) ? null : _t;
			type_identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 228:
					{
						match(_t, 228);
						_t = _t.getNextSibling();
						
						// The flag is only set outside guessing, so during a syntactic predicate
						// the import is walked without triggering semantic checks.
						if (inputState.guessing() == 0) {
							try {
								isWildcard = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
					case 7:
					{
						package_import_alias(_t);
						_t = _retTree;
						
						if (inputState.guessing() == 0) {
							try {
								isPackageAlias = true;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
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
			}
			_t = __t312;
			_t = _t.getNextSibling();
			
			if (inputState.guessing() == 0) {
				try {
					// An aliased package import is skipped here; its identifier is checked instead
					// by performAdditionalSemanticChecks in package_import_alias.
					if (isCompile() && tid != null && !isPackageAlias) {
						// The imported element is looked up from the transient result attached to
						// the identifier node; it may be null, and the check receives it as is.
						RfNamedElement importedType = getTransientResult(RfNamedElement.class, tid);
						
						SemanticUtils.checkAllowedImportedElement(rfp, tid, importedType, isWildcard,
								parserPath);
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
	}
	
	
	public final void package_import_alias(AST _t) throws RecognitionException {
		
		AST package_import_alias_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		
		try {      // for error handling
			
			AST __t70 = _t;
			
			match(_t, 7);
			_t = _t.getFirstChild();
			
			id = (_t == ASTNULL) ? null : _t;
			package_identifier(_t);
			_t = _retTree;
			
			_t = __t70;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					performAdditionalSemanticChecks(id);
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
	}
	
	
	/**
	 * Parameter decl for a value - trait.
	 */
	public final void value_param_decl(AST _t) throws RecognitionException {
		
		AST value_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		RfNamedElement type = null;
		
		try {      // for error handling
			
			type = data_type(_t);
			_t = _retTree;
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 3:
					case 97:
					case 183:
					{
						break;
					}
					case 236:
					{
						data_instantiation_value(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			
			if (inputState.guessing() == 0) {
				
				try {
					if (isCompile() && id != null) {
						RfTemplateParam.RfTemplateValueParam parameterMessage =
								getTransientResult(RfTemplateParam.RfTemplateValueParam.class, id);
						
						// A null transient result means no value parameter was recorded for this
						// identifier, so neither the check nor the type association happens.
						if (parameterMessage != null) {
							SemanticUtils.checkIllegalValueParam(rfp, id, type, fileIndex, parserPath,
									fileDef);
							// The type is associated after checkIllegalValueParam, so the check
							// sees the parameter before the type is set on it.
							parameterMessage.setAssociatedType(type);
						}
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
	}
	
	
	public final void data_instantiation_value(AST _t) throws RecognitionException {
		
		AST data_instantiation_value_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t467 = _t;
			match(_t, 236);
			_t = _t.getFirstChild();
			
			constant_expression(_t);
			_t = _retTree;
			
			_t = __t467;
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
	 * Parameter decl for a type - trait.
	 */
	public final void type_param_decl(AST _t) throws RecognitionException {
		
		AST type_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST id = null;
		AST dataTypeNode = null;
		StructKind structKind = StructKind.STRUCT;
		RfNamedElement type = null;
		
		// Stays true unless a type category keyword is present; only non-scalar parameters get the
		// parent class check below.
		boolean isScalarType = true;
		// The scope is captured before the walk because super_spec needs the layer that contains
		// this parameter declaration.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer), currentScopeLayer,
				determinant);
		
		try {      // for error handling
			
			AST __t465 = _t;
			
			match(_t, 97);
			_t = _t.getFirstChild();
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 5:
					case 15:
					case 19:
					case 79:
					case 88:
					case 90:
					case 92:
					{
						// Any category keyword marks the parameter as non-scalar; the listed
						// scalar types in the next group leave STRUCT and the scalar flag in
						// place.
						structKind = type_category(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								isScalarType = false;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						break;
					}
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
					case 277:
					{
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					// Without a super specification the walk goes straight on to the optional data
					// type.
					case 3:
					case 183:
					{
						break;
					}
					case 249:
					{
						// The identifier, chosen kind and captured scope are passed so the super
						// specification is resolved for this parameter in the enclosing scope.
						super_spec(_t, id, structKind, currentScope);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case 183:
					{
						dataTypeNode = (_t == ASTNULL) ? null : _t;
						type = data_type(_t);
						_t = _retTree;
						break;
					}
					case 3:
					{
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			_t = __t465;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Both id and type must be present: a type parameter without a default data
					// type is never associated or checked.
					if (isCompile() && id != null && type != null) {
						RfTemplateParam.RfTemplateTypeParam parameterType =
								getTransientResult(RfTemplateParam.RfTemplateTypeParam.class, id);
						
						if (parameterType != null) {
							parameterType.setAssociatedType(type);
							
							// dataTypeNode is only set when a data type child exists, which the
							// type != null condition above already ensures.
							if (!isScalarType) {
								SemanticUtils.checkTypeClassParent(rfp, parameterType, dataTypeNode,
										parserPath);
							}
						}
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
	}
	
	
	public final StructKind type_category(AST _t) throws RecognitionException {
		
		// STRUCT is the default, so if error recovery swallows the exception the caller still gets
		// a usable kind.
		StructKind structKind = StructKind.STRUCT;
		AST type_category_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 92:
				{
					match(_t, 92);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STRUCT;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 5:
				{
					match(_t, 5);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ACTION;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 19:
				{
					match(_t, 19);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.COMPONENT;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 79:
				{
					match(_t, 79);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.RESOURCE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 15:
				{
					match(_t, 15);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.BUFFER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 88:
				{
					match(_t, 88);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STATE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 90:
				{
					match(_t, 90);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STREAM;
						} catch (Exception ex) {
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
	
	
	public final StructKind object_kind(AST _t) throws RecognitionException {
		// RESOURCE is the default, so the resource case needs no assignment; an error reported
		// outside guessing also yields RESOURCE.
		StructKind structKind = StructKind.RESOURCE;
		
		AST object_kind_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 79:
				{
					match(_t, 79);
					_t = _t.getNextSibling();
					
					break;
				}
				case 90:
				{
					match(_t, 90);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STREAM;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 15:
				{
					match(_t, 15);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.BUFFER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 88:
				{
					match(_t, 88);
					_t = _t.getNextSibling();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.STATE;
						} catch (Exception ex) {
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
	 * Generic type extend. Must resolve type identifier to a namedelement.
	 */
	public final void extend_stmt(AST _t) throws RecognitionException {
		
		AST extend_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		AST ext1 = null;
		AST ext2 = null;
		AST ext3 = null;
		AST ext4 = null;
		
		StructKind structKind = StructKind.STRUCT;
		
		// Both values are captured before any branch runs setCurrentScopeLayer, so the semantic
		// check below can compare the enclosing layer with the new one.
		Determinant prevDeterminant = determinant;
		RfDefElement prevScopeLayer = currentScopeLayer;
		
		if (inputState.guessing() == 0) {
			
			// restore the enclosing scope once the extension is walked
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					// Restoring in the finally block means the enclosing scope and determinant
					// come back even after a recognition error, so sibling declarations are never
					// resolved against the extended type's scope.
					currentScopeLayer = prevScopeLayer;
					determinant = prevDeterminant;
				}
			};
			
		}
		
		AST id = null;
		
		// The scope is built from the enclosing layer before the switch, so the extended type name
		// resolves where the extend statement appears, not inside the type being extended.
		ElementScope currentScope = new ElementScope(getNamedElement(currentScopeLayer),
				currentScopeLayer, determinant);
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 152:
				{
					AST __t42 = _t;
					ext1 = (_t == ASTNULL) ? null : _t;
					match(_t, 152);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ACTION;
							setCurrentScopeLayer(ext1);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								// Runs after type_identifier so the check sees the layer set for
								// this extension and the resolved identifier's position; passing
								// prevScopeLayer lets it see where the extension was written.
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop44:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							// Body items are consumed while the node type is in the token set; the
							// first type outside it ends the loop, and a null child is turned into
							// ASTNULL so the test never dereferences null.
							if ((_tokenSet_0.member(_t.getType()))) {
								action_body_item(_t);
								_t = _retTree;
							} else {
								break _loop44;
							}
							
						} while (true);
					}
					_t = __t42;
					_t = _t.getNextSibling();
					break;
				}
				case 153:
				{
					AST __t45 = _t;
					ext2 = (_t == ASTNULL) ? null : _t;
					match(_t, 153);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.COMPONENT;
							setCurrentScopeLayer(ext2);
							// Only the component branch changes the determinant; the other
							// branches keep the enclosing one, which the finally block restores in
							// every case.
							setCurrentDeterminant();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop47:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_tokenSet_2.member(_t.getType()))) {
								component_body_item(_t);
								_t = _retTree;
							} else {
								break _loop47;
							}
							
						} while (true);
					}
					_t = __t45;
					_t = _t.getNextSibling();
					break;
				}
				case 154:
				{
					AST __t48 = _t;
					ext3 = (_t == ASTNULL) ? null : _t;
					match(_t, 154);
					_t = _t.getFirstChild();
					
					if (inputState.guessing() == 0) {
						try {
							structKind = StructKind.ENUM_TYPE;
							setCurrentScopeLayer(ext3);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop50:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_t.getType() == 151)) {
								enum_item(_t);
								_t = _retTree;
							} else {
								break _loop50;
							}
							
						} while (true);
					}
					_t = __t48;
					_t = _t.getNextSibling();
					break;
				}
				case 155:
				{
					AST __t51 = _t;
					ext4 = (_t == ASTNULL) ? null : _t;
					match(_t, 155);
					_t = _t.getFirstChild();
					
					// Here the kind comes from the tree instead of being fixed, and it is read
					// before the scope layer is set, unlike the other branches.
					structKind = struct_kind(_t);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							setCurrentScopeLayer(ext4);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					id = type_identifier(_t, currentScope, true, false);
					_t = _retTree;
					
					if (inputState.guessing() == 0) {
						try {
							if (isCompile()) {
								SemanticUtils.checkExtendStructKind(rfp, prevScopeLayer, currentScopeLayer,
										structKind, getLineInfo(id));
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{
						_loop53:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if ((_tokenSet_1.member(_t.getType()))) {
								struct_body_item(_t);
								_t = _retTree;
							} else {
								break _loop53;
							}
							
						} while (true);
					}
					_t = __t51;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					// After reporting, the walker skips to the next sibling so one malformed
					// extension does not stop the walk of the rest of the file; during guessing
					// the exception is rethrown so the predicate fails instead.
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
}
