package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes
 {
	
	/**
	 * Shares the same default element instance as SemanticWalker.
	 */
	public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;

	private RfProject project;

	/**
	 * Builds a DataType from one type subtree; returns null when nothing matched or while
	 * guessing, since the objects are only created outside predicates.
	 */
	public final DataType  parseDataType(AST _t) throws RecognitionException {
		DataType dataType = null;		AST dataType_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		
		try {      // for error handling
			AST __t141 = _t;
			match(_t,93);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 31:
						{
							match(_t,31);
							_t = _t.getNextSibling();
							// Recurses into the wrapped type first, then applies the modifier to
							// the result, so nested wrappers apply innermost first.
							dataType = parseDataType(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									{
										if ( dataType != null ) {
											dataType.applyModifier();
										}
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							break;
						}
						case 92:
						{
							QualifiedName qname = parseQualifiedName(_t, false);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									if ( qname != null ) {
										dataType = new DataType(qname.fullName );
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							break;
						}
						case 144:
						{
							// The node is captured before parseUsing advances _t, because its text
							// becomes the type name.
							AST a_AST_in = (_t == ASTNULL) ? null : (AST)_t;
							parseUsing(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									if ( a_AST_in != null ) {
										dataType = new DataType( a_AST_in.getText() );
									}
								}catch (Exception e) {
									handleException(e);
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
			// Restores the subtree root and steps to its sibling, so _retTree always points past
			// the whole subtree rather than inside it.
			_t = __t141;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return dataType;
	}
	
	/**
	 * Walks an expression followed by an initializer and returns what walkInitializer found, which
	 * may be null.
	 */
	public final AST  parseSignature(AST _t) throws RecognitionException {
		AST inits = null;		AST parameters__AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t226 = _t;
			match(_t,49);
			_t = _t.getFirstChild();
			parseExpression(_t);
			_t = _retTree;
			inits = walkInitializer(_t);
			_t = _retTree;
			_t = __t226;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return inits;
	}
	
	/**
	 * Opens a block in the project for this subtree and walks its items; the block is always
	 * closed in the finally clause, even when recognition fails part way.
	 */
	public final void walkBlock(AST _t, BlockKind kind, AST parentName, String name) throws RecognitionException {
		
		AST block_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		// A one-element array so the cleanup Runnable can see the container assigned later inside
		// the try; a plain local would have to be effectively final.
		RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		// Cleanup is only installed when not guessing, because beginBlock is only called then;
		// during a syntactic predicate nothing is opened, so nothing must be closed.
		if ( inputState.guessing()==0 ) {
			atCleanup =  new Runnable() {
				public void run() {
					
					if (container[0] != null) {
						project.endBlock( container[ 0] );
					}
				}
			};
		}
		
		try {      // for error handling
			AST __t247 = _t;
			block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,67);
			_t = _t.getFirstChild();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						if ( block_AST_in != null ) {
							LineInfo info = lineInfoOf( block_AST_in);
							// The end position comes from the "endLineInfo" meta entry on the
							// node, so the tree must be built from EAST nodes or this cast throws
							// and handleException takes over.
							LineInfo endInfo = lineInfoOf( (( EAST)block_AST_in).getMeta("endLineInfo"));
							container[ 0] = project.beginBlock( kind, null, false, info, endInfo, null);
							attachScope( container[ 0],  ( AST)block_AST_in, block_AST_in);
							
							// The parent name is registered as a field inside the newly opened
							// block, with the same line info as both its start and its end.
							if ( parentName != null ) {
								LineInfo pInfo = lineInfoOf( parentName);
								RfProject.ElementContainer parentCont = project.beginField( parentName.getText(), FieldModifier.NONE, null, pInfo, pInfo, null);
								attachScope( parentCont, null, parentName);
							}
						}
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				// The listed types are the ones that may follow directly when there is no import
				// list; anything else is a recognition error.
				switch ( _t.getType() ) {
						case 3:
						case 8:
						case 23:
						case 27:
						case 30:
						case 40:
						case 45:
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
							walkImportList(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			{
				// Consumes block items for as long as the current node's type is in
				// memberTokenSet; the first other type, or the end of the children, stops the
				// loop.
				_loop256:
				do {
					if (_t==null) _t=ASTNULL;
					if (((memberTokenSet.member(_t.getType()))) ) {
						walkBlockItem( _t, name);
						_t = _retTree;
					}
					else {
						break _loop256;
					}
					
				} while (true);
			}
			_t = __t247;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the node captured after the optional 98 child, or null when that child is absent;
	 * the arguments and the trailing expression are walked only for their effect.
	 */
	public final AST walkInitializer(AST _t) throws RecognitionException {
		AST init = null;		AST ASSIGN2_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		
		try {      // for error handling
			AST __t395 = _t;
			match(_t,91);
			_t = _t.getFirstChild();
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 3:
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
						case 142:
						case 143:
						case 152:
						{
							break;
						}
						case 98:
						{
							AST __t397 = _t;
							match(_t,98);
							_t = _t.getFirstChild();
							// Captured before parseUsing moves on, so init refers to the first
							// child of the 98 node.
							AST typeNode = (_t == ASTNULL) ? null : (AST)_t;
							parseUsing(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									{
										init = typeNode;
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							_t = __t397;
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 3:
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
							break;
						}
						case 142:
						{
							match(_t,142);
							_t = _t.getNextSibling();
							walkArguments(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						// Type 3 is an accepted end with no expression; every other listed type
						// starts one.
						case 3:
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
							parseExpression(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			_t = __t395;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return init;
	}
	
	public final void walkImportList(AST _t) throws RecognitionException {
		
		AST import_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t242 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			{
				_loop243:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==102) ) {
						walkModifiedItem( _t);
						_t = _retTree;
					}
					else {
						break _loop243;
					}
					
				} while (true);
			}
			_t = __t242;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	public final void walkBlockItem(AST _t, String kind) throws RecognitionException {
		
		AST member2_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 8:
						{
							walkCoverpoint( _t);
							_t = _retTree;
							break;
						}
						case 23:
						case 30:
						{
							walkStatement(_t);
							_t = _retTree;
							break;
						}
						case 27:
						case 40:
						case 64:
						case 100:
						{
							walkMember(_t,kind);
							_t = _retTree;
							break;
						}
						case 45:
						{
							match(_t,45);
							_t = _t.getNextSibling();
							break;
						}
						case 48:
						{
							walkCoverpointBins( _t);
							_t = _retTree;
							break;
						}
						case 59:
						{
							walkCoverpointOptions( _t);
							_t = _retTree;
							break;
						}
						case 70:
						{
							match(_t,70);
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * The field is registered only after the whole parameter subtree has been walked, so the
	 * parsed DataType is available; the modifier is always PARAMETER.
	 */
	public final void walkParameter(AST _t) throws RecognitionException {
		
		AST parameter_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		DataType type = null;
		FieldModifier modifier = FieldModifier.PARAMETER;
		
		try {      // for error handling
			AST __t405 = _t;
			match(_t,101);
			_t = _t.getFirstChild();
			// Null when the node is ASTNULL, which then skips the registration below.
			parameter_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			parseUsing(_t);
			_t = _retTree;
			type = parseDataType(_t);
			_t = _retTree;
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 3:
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
							parseExpression(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			_t = __t405;
			_t = _t.getNextSibling();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						
						if ( parameter_AST_in != null ) {
							LineInfo info = lineInfoOf( parameter_AST_in);
							CommentBlock desc = buildCommentBlock( info, 0, true, info, true);
							RfProject.ElementContainer container = project.beginField( parameter_AST_in.getText(), modifier, type, info, info, desc);
							attachScope( container, null, parameter_AST_in);
						}
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Defaults to METHOD, which is also what is returned when an error is reported or while
	 * guessing.
	 */
	public final MethodKind  parseMethodKind(AST _t) throws RecognitionException {
		MethodKind kind = MethodKind.METHOD;		AST kind_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
					case 16:
					{
						match(_t,16);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_EMPTY;
								}
							}catch (Exception e) {
								handleException(e);
							}
						}
						break;
					}
					// Both alternatives must end with a node of type 17; an optional parseUsing
					// subtree may come before it.
					case 17:
					case 144:
					{
						{
							
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType() ) {
									case 17:
									{
										break;
									}
									case 144:
									{
										parseUsing(_t);
										_t = _retTree;
										break;
									}
									default:
									{
										throw getNoViableAltException(_t);
									}
							}
						}
						match(_t,17);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_EXTERN;
								}
							}catch (Exception e) {
								handleException(e);
							}
						}
						break;
					}
					case 62:
					{
						match(_t,62);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_UNDEFINED;
								}
							}catch (Exception e) {
								handleException(e);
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return kind;
	}
	
	/**
	 * Registers the package node itself with the project; the node is captured on entry because
	 * match moves _t past it.
	 */
	public final void walkPackage(AST _t) throws RecognitionException {
		
		AST package_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		
		try {      // for error handling
			match(_t,94);
			_t = _t.getNextSibling();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						project.registerAst(package_AST_in);
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	public final void walkMethod(AST _t, String kind) throws RecognitionException {
		
		AST method_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		AST pack = null;
		
		// Same one-element array pattern as walkBlock, so the cleanup can end whatever beginMethod
		// returned.
		RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		if ( inputState.guessing()==0 ) {
			// Unlike walkBlock, the method container is closed through endUnusedBlock.
			atCleanup =  new Runnable() {
				public void run() {
					
					if (container[0] != null) {
						project.endUnusedBlock( container[ 0] );
					}
				}
			};
		}
		
		try {      // for error handling
			AST __t159 = _t;
			method_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,99);
			_t = _t.getFirstChild();
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
					case 90:
					{
						break;
					}
					case 94:
					{
						pack = _t==ASTNULL ? null : (AST)_t;
						walkPackage(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
			}
			AST methodName = walkQualifiedNames(_t);
			_t = _retTree;
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						if ( method_AST_in != null ) {
							// When no package node is present the name is qualified from kind and
							// the declarator; otherwise the package node's own text is used.
							String name = pack == null ? 
							qualifyName( kind, pack, methodName) : pack.getText();
							LineInfo info = lineInfoOf( pack == null ? methodName : pack);
							LineInfo endInfo = lineInfoOf( (( EAST)method_AST_in).getMeta("endLineInfo"));
							CommentBlock desc = buildCommentBlock( info, 0, true, info, true);
							container[ 0] = project.beginMethod( name, info, endInfo, desc);
							// The kind passed on to the method body is taken from the name the
							// project settled on, not from the caller. For example "label(reset)"
							// gives substring(6, 11), i.e. "reset".
							if ( container[ 0] != null && container[ 0].element != null ) {
								name = container[ 0].element.getName();
								// a "label(...)" name contributes only its inner text
								if ( name.startsWith("label(") && name.endsWith(")")) {
									kind = name.substring("label(".length(), name.length() - ")".length()	);
								} else {
									kind = name;
								}
							}
							// Both the package node (possibly null) and the method node are
							// attached to the same container.
							attachScope( container[ 0],  ( AST)method_AST_in, pack);
							attachScope( container[ 0],  ( AST)method_AST_in, method_AST_in);
						}
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						// A method either has a body subtree or ends there; no other child may
						// follow the names.
						case 67:
						{
							walkMethodBlock(_t,kind);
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
			_t = __t159;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the result of the first declarator only; declarators after each separator of type
	 * 140 are walked but their results are dropped. Returns null when the list starts with 140 or
	 * is empty.
	 */
	public final AST  walkQualifiedNames(AST _t) throws RecognitionException {
		AST res = null;		AST QUALIFIED_NAMES_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t176 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 29:
						case 89:
						case 95:
						case 144:
						{
							res = visitDeclarator(_t);
							_t = _retTree;
							break;
						}
						case 3:
						case 140:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			{
				_loop179:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==140) ) {
						match(_t,140);
						_t = _t.getNextSibling();
						visitDeclarator(_t);
						_t = _retTree;
					}
					else {
						break _loop179;
					}
					
				} while (true);
			}
			_t = __t176;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return res;
	}
	
	/**
	 * These sets are filled once at class load from the bit arrays the helper methods return;
	 * memberTokenSet decides which children walkBlock treats as block items.
	 */
	public static final BitSet bodyTokens = new BitSet(bodyTokenBits());
	
	public static final BitSet declTokenSet = new BitSet(declTokenBits());
	
	public static final BitSet memberTokenSet = new BitSet(memberTokenBits());
	
	public static final BitSet blockTokenSet = new BitSet(blockTokenBits());
	
}
