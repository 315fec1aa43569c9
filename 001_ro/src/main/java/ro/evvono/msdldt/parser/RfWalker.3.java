package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class RfWalker extends TreeParser
	implements RfWalkerTokenTypes
{
	public final static RfNamedElement defaultElement = SemanticWalker.defaultElement;
	
	private RfProject project;
	private ParserPath parserPath;
	private int fileIndex;
	private RfFileDef fileDef;
	
	public static final BitSet declTokenSet = new BitSet(declTokenBits());
	
	public static final BitSet exprTokenSet = new BitSet(exprTokenBits());
	
	public static final BitSet lookaheadSet4 = new BitSet(lookaheadBits4());
	
	public static final BitSet expressionTokens = new BitSet(lookaheadBits5());
	
	/**
	 * Walks a qualified name node made of two identifiers joined by a dot.
	 */
	public final QualifiedName  parseQualifiedName(AST _t, boolean resolve) throws RecognitionException {
		QualifiedName name = new QualifiedName();
		AST parseQualifiedName_AST_in = _t;
		AST firstIdentifier = null;
		AST secondIdentifier = null;
		Runnable finallyBlock = null;
		
		try {      // for error handling
			{
				match(_t, 92);
				_t = _t.getFirstChild();
				// A missing child is stored as null rather than ASTNULL so the check below can
				// skip building the name.
				firstIdentifier = _t == ASTNULL ? null : _t;
				parseUsing(_t);
				_t = _retTree;
				secondIdentifier = _t == ASTNULL ? null : _t;
				parseUsing(_t);
				_t = _retTree;
				// The cursor is reset to the qualified-name node and advanced past it, so the
				// caller continues after the whole name regardless of how many children were
				// consumed.
				_t = parseQualifiedName_AST_in;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						// If either identifier is missing the returned name keeps its default
						// fields; the package is resolved only when resolve is true, otherwise
						// resolvedPackage is null.
						if (firstIdentifier != null && secondIdentifier != null) {
							name.resolvedPackage = resolve ? SemanticUtils.resolvePackageIdentifier(project, firstIdentifier, parserPath) : null;
							name.identifier = (EAST)secondIdentifier;
							// For identifiers "a" and "b" fullName becomes "a.b".
							name.fullName = firstIdentifier.getText() + "." + secondIdentifier.getText();
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
		return name;
	}
	
	public final void walkModifierDef(AST _t) throws RecognitionException {
		AST walkModifierDef_AST_in = null;
		AST nameAst = null, extAst = null;
		// A one-element array lets the anonymous finally closer see the container assigned later
		// in the walk.
		RfProject.ElementContainer[] cont = new RfProject.ElementContainer[1];
		Runnable finallyBlock = null;
		String argList = null;
		
		// During syntactic predicates (guessing > 0) no model side effects may happen, so the
		// closer is only installed on the real pass.
		if (inputState.guessing()==0) { 
			finallyBlock = new Runnable() { 
				public void run() {
					// Closing happens only when a struct was actually opened; a missing name
					// leaves cont[0] null and nothing is finished.
					if (cont[0] != null) {
						// closes the struct opened by this definition
						project.finishStruct(cont[0]);
					}
				}  };
		}
		
		try {      // for error handling
			{
				AST __t33 = _t;
				walkModifierDef_AST_in = _t == ASTNULL ? null : (AST)_t;
				match(_t,34);
				_t = _t.getFirstChild();
				nameAst = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				
				// create struct and populate project.
				if (inputState.guessing()==0) {
					try {
						if (walkModifierDef_AST_in != null && nameAst != null) {
							String name = nameAst.getText();
							LineInfo loc = lineInfoOf(nameAst);
							LineInfo endLoc = parseLineInfo(((EAST)walkModifierDef_AST_in).getMeta("endLineInfo"));
							
							CommentBlock comments = buildCommentBlock(loc, 0, true, loc, true);
							
							// create
							cont[0] = project.beginStructInScope(name, StructKind.MODIFIER, false, loc, endLoc, comments);
							
							// attach in the scope
							attachScope(cont[0], (AST)walkModifierDef_AST_in, (AST)nameAst);
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				
				
				{
					if (_t==null) _t=ASTNULL;
					// Token 3 ends the children and 96 starts the body, so both mean no extension
					// clause; 39 is accepted here only for modifiers, which may carry a trailing
					// clause.
					switch ( _t.getType()) {
					case 3:
					case 39:
					case 96:
					{
						break;
					}
					case 129:
					{
						match(_t,129);
						_t = _t.getNextSibling();
						extAst = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 3:
							case 39:
							case 96:
							{
								break;
							}
							case 115:
							{
								argList=parseArgumentList(_t);
								_t = _retTree;
								break;
							}
							default:
							{
								throw getNoViableAltException(_t);
							}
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
				{
					// The optional clause introduced by token 39 exists only for modifiers and is
					// walked without touching the model.
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 39:
					{
						match(_t,39);
						_t = _t.getNextSibling();
						parseUsing(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				
				// create inheritance
				if (inputState.guessing() == 0) {
					try {
						// With no extension clause extAst stays null and no inheritance is added;
						// a failed struct creation also skips it.
						if (cont[0] != null && cont[0].element != null && extAst != null) {
							// resolve the extended type
							RfNamedElement superClass = SemanticUtils.resolveTypeOrFunction(project, RfPackage.ROOT, cont[0].element.getParentScope(), extAst, null, true, true, false, fileIndex, parserPath, fileDef);
							
							// register the inheritance
							SemanticUtils.addInheritance(project, (IRfClassType) cont[0].element,
								superClass, joinNameStack(argList), extAst, parserPath);
						}
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					// The body is optional; a definition ending right after its header produces an
					// empty struct.
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
						break;
					}
					case 96:
					{
						walkStructBody(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t33;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	public final void walkScenarioDef(AST _t) throws RecognitionException {
		AST walkScenarioDef_AST_in = null;
		AST nameAst = null, extAst = null;
		RfProject.ElementContainer[] cont = new RfProject.ElementContainer[1];
		Runnable finallyBlock = null;
		String argList = null;
		
		if (inputState.guessing()==0) { 
			// The struct is closed in the finally block so that a recognition error in the tail of
			// the definition still balances the beginStructInScope call; while guessing no struct
			// is opened, so no closer is installed.
			finallyBlock = new Runnable() { 
				public void run() {
					if (cont[0] != null) {
						// closes the struct opened by this definition
						project.finishStruct(cont[0]);
					}
				}  };
		}
		
		try {      // for error handling
			{
				AST __t35 = _t;
				walkScenarioDef_AST_in = _t == ASTNULL ? null : (AST)_t;
				match(_t,50);
				_t = _t.getFirstChild();
				nameAst = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				
				// create struct and populate project.
				if (inputState.guessing()==0) {
					try {
						if (walkScenarioDef_AST_in != null && nameAst != null) {
							String name = nameAst.getText();
							LineInfo loc = lineInfoOf(nameAst);
							LineInfo endLoc = parseLineInfo(((EAST)walkScenarioDef_AST_in).getMeta("endLineInfo"));
							
							CommentBlock comments = buildCommentBlock(loc, 0, true, loc, true);
							
							// create
							cont[0] = project.beginStructInScope(name, StructKind.SCENARIO, false, loc, endLoc, comments);
							
							// attach in the scope
							attachScope(cont[0], (AST)walkScenarioDef_AST_in, (AST)nameAst);
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				
				
				{
					if (_t==null) _t=ASTNULL;
					// Scenarios accept the same extension clause as modifiers but have no token 39
					// clause.
					switch ( _t.getType()) {
					case 3:
					case 96:
					{
						break;
					}
					case 129:
					{
						match(_t,129);
						_t = _t.getNextSibling();
						extAst = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 3:
							case 96:
							{
								break;
							}
							case 115:
							{
								argList=parseArgumentList(_t);
								_t = _retTree;
								break;
							}
							default:
							{
								throw getNoViableAltException(_t);
							}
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
				
				// create inheritance
				if (inputState.guessing() == 0) {
					try {
						if (cont[0] != null && cont[0].element != null && extAst != null) {
							// resolve the extended type
							RfNamedElement superClass = SemanticUtils.resolveTypeOrFunction(project, RfPackage.ROOT, cont[0].element.getParentScope(), extAst, null, true, true, false, fileIndex, parserPath, fileDef);
							
							// register the inheritance
							SemanticUtils.addInheritance(project, (IRfClassType) cont[0].element,
								superClass, joinNameStack(argList), extAst, parserPath);
						}
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
						break;
					}
					case 96:
					{
						walkStructBody(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t35;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Appends "name: value" to str, where value is the string literal text or "true"/"false"; for
	 * an attribute x with a true flag str gains "x: true". The returned string is always empty,
	 * the output goes only into str.
	 */
	public final String  appendAttribute(AST _t,
		StringBuilder str) throws RecognitionException {
		String result = "";
		
		AST attrName = null, stringValue = null;
		Runnable finallyBlock = null;
		
		try {      // for error handling
			{
				AST __t67 = _t;
				match(_t,104);
				_t = _t.getFirstChild();
				attrName = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// The name is appended before the value is matched, so a malformed value
						// still leaves "name: " in str.
						if (attrName != null) {
							str.append(attrName.getText()).append(": ");
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 144:
					{
						stringValue = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								if (stringValue != null) {
									str.append(stringValue.getText());
								}	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
						break;
					}
					case 60:
					{
						match(_t,60);
						_t = _t.getNextSibling();
						if ( inputState.guessing()==0 ) {
							try {
								str.append("true");
							} catch (Exception ex) {
								handleException(ex);
							}
						}
						break;
					}
					case 21:
					{
						match(_t,21);
						_t = _t.getNextSibling();
						if ( inputState.guessing()==0 ) {
							try {
								str.append("false");
							} catch (Exception ex) {
								handleException(ex);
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
				_t = __t67;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
		return result;
	}
		
	/**
	 * Dispatches one member node by token type; tokens 45 and 70 are consumed without creating
	 * anything.
	 */
	public final void walkMember(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				walkCoverpoint(_t);
				_t = _retTree;
				break;
			}
			case 9:
			{
				walkStruct(_t);
				_t = _retTree;
				break;
			}
			case 12:
			{
				walkHeader(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				walkUnit(_t);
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
				// Class members reached directly from here get an empty prefix.
				walkClassMember(_t, "");
				_t = _retTree;
				break;
			}
			case 34:
			{
				walkModifierDef(_t);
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
				walkCoverpointBins(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				walkScenarioDef(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				walkAssignment(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				walkCoverpointOptions(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 80:
			{
				walkField(_t);
				_t = _retTree;
				break;
			}
			case 98:
			{
				walkMethod(_t);
				_t = _retTree;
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
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Token 30 wraps an expression optionally preceded by token 10 or 53; token 23 is walked as a
	 * root.
	 */
	final public void walkStatement(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 30:
			{
				AST __t40 = _t;
				match(_t,30);
				_t = _t.getFirstChild();
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 10:
					{
						match(_t,10);
						_t = _t.getNextSibling();
						break;
					}
					case 53:
					{
						match(_t,53);
						_t = _t.getNextSibling();
						break;
					}
					// These tokens start the expression itself, so no prefix is consumed before
					// parseExpression.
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
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				parseExpression(_t);
				_t = _retTree;
				_t = __t40;
				_t = _t.getNextSibling();
				break;
			}
			case 23:
			{
				walkRoot(_t);
				_t = _retTree;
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
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	public final void walkCoverpoint(AST _t) throws RecognitionException {
		AST walkCoverpoint_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		try {      // for error handling
			AST __t80 = _t;
			walkCoverpoint_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,8);
			_t = _t.getFirstChild();
			{    // ( ... )*
				// Every declaration token is read; a later non-null name replaces an earlier one,
				// so the last name found wins.
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t80;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						LineInfo loc = lineInfoOf((AST) walkCoverpoint_AST_in);
						
						// attach comments
						CommentBlock comments = buildCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						attachScope(project.beginField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpoint_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	public final void walkCoverpointBins(AST _t) throws RecognitionException {
		AST walkCoverpointBins_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		try {      // for error handling
			AST __t82 = _t;
			walkCoverpointBins_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,48);
			_t = _t.getFirstChild();
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t82;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						LineInfo loc = lineInfoOf((AST) walkCoverpointBins_AST_in);
						
						// attach comments
						CommentBlock comments = buildCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						attachScope(project.beginField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpointBins_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	public final void walkCoverpointOptions(AST _t) throws RecognitionException {
		AST walkCoverpointOptions_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		// Options are recorded as a field the same way as coverpoints and bins, all with the
		// COVERPOINT modifier and int type.
		try {      // for error handling
			AST __t84 = _t;
			walkCoverpointOptions_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,59);
			_t = _t.getFirstChild();
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t84;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						LineInfo loc = lineInfoOf((AST) walkCoverpointOptions_AST_in);
						
						// attach comments
						CommentBlock comments = buildCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						attachScope(project.beginField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpointOptions_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * The assignment target and value are walked for their side effects only; no element is
	 * created here.
	 */
	public final void walkAssignment(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			AST __t91 = _t;
			match(_t,52);
			_t = _t.getFirstChild();
			parseUsing(_t);
			_t = _retTree;
			parseExpression(_t);
			_t = _retTree;
			_t = __t91;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	final public void walkHeader(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			AST __t93 = _t;
			match(_t,12);
			_t = _t.getFirstChild();
			// The header's content is visited with an empty prefix, like a top-level statement.
			visitStatement(_t, "");
			_t = _retTree;
			_t = __t93;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
}
