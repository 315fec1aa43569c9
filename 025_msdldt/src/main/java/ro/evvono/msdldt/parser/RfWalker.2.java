package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Walks the tree built by the parser and fills the project model (scenarios, modifiers, structs,
 * enum items, identifiers). Model updates run only when inputState.guessing() is 0, so
 * syntactic-predicate trial walks leave the model untouched.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
{
	private RfProject rfp;
	private ParserPath parserPath;
	private int fileIndex;
	private RfFileDef fileDef;


	public final void modifier_statement(AST _t) throws RecognitionException {

		
		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST md = null;
		Object baseClassNode_AST_in = null;
		QualifiedName qName = null;
		String qualifiers = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current modifier.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		container[0] = null;
		
		if ( inputState.guessing()==0 ) {
		    // The closing callback is built only outside guessing mode, because no scenario is
		    // ever started while guessing. The one-slot array lets the anonymous class see the
		    // container set later.
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                rfp.endScenario(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t56 = _t;
				match(_t,34);
				_t = _t.getFirstChild();
				qName =qualified_name(_t,true);
				_t = _retTree;
			
			if ( inputState.guessing()==0 ) {
			
			// create the modifier
			try {
			    // The node, the qualified name and its id must all be present. An unnamed modifier
			    // creates no element, container[0] stays null and the finally block ends nothing.
			    if (modifier_statement_AST_in != null && qName != null && qName.id != null) {
			    	// only process it when we deal with a named modifier
			        String name = qName.id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(qName.id);
			        // try to get the endLine from the modifier node
			        LineInfo endLine = metaToLineInfo(((EAST)modifier_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        // A failure here or in startScenario is passed to userExceptionHandler instead
			        // of aborting the walk. The tree is still consumed, and container[0] stays
			        // null.
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        container[0] = rfp.startScenario(qName.scope, name, StructKind.MODIFIER, false,
			                startLine, endLine, comment);
			        setTransientInfo(container[0], modifier_statement_AST_in, qName.id);
			    }
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// After the optional base clause the only valid lookaheads are 39 (trailing
			// identifier), 96 (member block) and 3 (end of children). Any other type raises a
			// NoViableAlt error.
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				// Records the base-type node before identifier() advances _t. The parent is
				// resolved from this node only after the optional qualifiers (and, for modifiers,
				// the trailing identifier) have been matched.
				baseClassNode_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 115:
				{
					qualifiers =qualifiers(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 39:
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
				break;
			}
			case 3:
			case 39:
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
			// optional trailing identifier
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				identifier(_t);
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
			
			if ( inputState.guessing()==0 ) {
			
						// set the parent class
						try {
						    // The parent is set only when the element was created and a base was
						    // written. The scope it is resolved in is the element's enclosing
						    // scope, not the element itself, so a type cannot resolve its base to
						    // its own members.
						    if (container[0] != null && container[0].element != null && baseClassNode_AST_in != null) {
						        RfNamedElement parent = SemanticUtils.resolveType(this.rfp, RfPackage.MAIN_DETERMINANT,
						                container[0].element.getEnclosingScope(),
						                (AST)baseClassNode_AST_in, null, true,
						                true, false, fileIndex, parserPath, fileDef);
						        // qualifiers may be null when no qualifier list was written, and
						        // getQualifiedName receives it as is.
						        SemanticUtils.setClassParent(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseClassNode_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				// Members are walked while the scenario is still open, so they attach to it. The
				// scope closes only in the finally block after this block has been consumed.
				struct_members_block(_t);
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
			// Returns to the statement node and steps to its sibling, so the caller continues
			// after the whole subtree no matter how far the children were read.
			_t = __t56;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Outside guessing, a malformed subtree is reported and skipped by moving to the
				// next sibling, so one bad statement does not stop the rest of the file. While
				// guessing, the exception is rethrown so the predicate fails.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// Runs even when a RecognitionException was reported or rethrown, so every successful
			// startScenario gets its matching endScenario and the project's scope nesting stays
			// balanced.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as modifier_statement, but creates a StructKind.SCENARIO element and allows no
	 * trailing identifier after the base clause.
	 */
	public final void scenario_statement(AST _t) throws RecognitionException {

		
		AST scenario_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST sc = null;
		Object baseClassNode_AST_in = null;
		QualifiedName qName = null;
		String qualifiers = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current scenario.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		container[0] = null;
		
		if ( inputState.guessing()==0 ) {
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                rfp.endScenario(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t63 = _t;
				match(_t,50);
				_t = _t.getFirstChild();
				qName =qualified_name(_t,true);
				_t = _retTree;
			
			if ( inputState.guessing()==0 ) {
			
			// create the scenario
			try {
			    if (scenario_statement_AST_in != null && qName != null && qName.id != null) {
			    	// only process it when we deal with a named scenario
			        String name = qName.id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(qName.id);
			        // try to get the endLine from the scenario node
			        LineInfo endLine = metaToLineInfo(((EAST)scenario_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        container[0] = rfp.startScenario(qName.scope, name, StructKind.SCENARIO, false,
			                startLine, endLine, comment);
			        setTransientInfo(container[0], scenario_statement_AST_in, qName.id);
			    }
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				baseClassNode_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 115:
				{
					qualifiers =qualifiers(_t);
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
			
			if ( inputState.guessing()==0 ) {
			
						// set the parent class
						try {
						    if (container[0] != null && container[0].element != null && baseClassNode_AST_in != null) {
						        RfNamedElement parent = SemanticUtils.resolveType(this.rfp, RfPackage.MAIN_DETERMINANT,
						                container[0].element.getEnclosingScope(),
						                (AST)baseClassNode_AST_in, null, true,
						                true, false, fileIndex, parserPath, fileDef);
						        SemanticUtils.setClassParent(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseClassNode_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				struct_members_block(_t);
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
			_t = __t63;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	 * Like scenario_statement, but the element is named by a plain identifier without scope. It is
	 * opened with startStruct and closed with endStruct, never with the scenario pair.
	 */
	public final void struct_statement(AST _t) throws RecognitionException {

		
		AST struct_statement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST as = null;
		AST id1 = null;
		Object baseName_AST_in = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current struct.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[2];
		container[0] = null;
		
		String qualifiers = null;
		
		if ( inputState.guessing()==0 ) {
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                // Only slot 0 of the two-slot array is ever written or read.
		                rfp.endStruct(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t70 = _t;
				match(_t,54);
				_t = _t.getFirstChild();
				id1 = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
			
			
			if ( inputState.guessing()==0 ) {
			
			// create the struct
			try {
			    if (struct_statement_AST_in != null && id1 != null) {
			        // only process it when we deal with a named struct
			        // start line
			        LineInfo startLine = getLineInfo(id1);
			        // try to get the endLine from the struct node
			        LineInfo endLine = metaToLineInfo(((EAST)struct_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        container[0] = rfp.startStruct(id1.getText(), StructKind.STRUCT, 
			        		false, startLine, endLine, comment);
			        setTransientInfo(container[0], struct_statement_AST_in, id1);
			    }
			    
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 129:
			{
				match(_t,129);
				_t = _t.getNextSibling();
				baseName_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 115:
				{
					qualifiers =qualifiers(_t);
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
			
			if ( inputState.guessing()==0 ) {
			
						// set the parent struct
						try {
						    if (container[0] != null && container[0].element != null
						            && baseName_AST_in != null) {
						        RfNamedElement parent = SemanticUtils.resolveType(this.rfp, RfPackage.MAIN_DETERMINANT,
						               container[0].element.getEnclosingScope(),
						                    (AST)baseName_AST_in, null, true,
						                    true, false, fileIndex, parserPath, fileDef);
						        SemanticUtils.setClassParent(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseName_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				struct_members_block(_t);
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
			_t = __t70;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void identifier(AST _t) throws RecognitionException {

		
		AST identifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id = null;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				id = _t;
				match(_t,144);
				_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
			
			try {
			    // Every matched identifier is registered, including names and base-type
			    // references. A failure is only handed to userExceptionHandler and does not stop
			    // the walk.
			    rfp.addIdentifier(id);
			} catch(Exception ex) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final String  qualifiers(AST _t) throws RecognitionException {
		// Starts as "", so it is still "" when the walk fails or runs in guessing mode, because sb
		// is copied only outside guessing.
		String qualifiers ="";
		
		
		AST qualifiers_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		StringBuilder sb = new StringBuilder();

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t76 = _t;
				match(_t,115);
				_t = _t.getFirstChild();
				{
				// Collects the qualifiers into sb, separated by ", ". A separator is added only
				// when another qualifier (type 104) follows, so there is no trailing comma. For
				// example, three qualifiers give "a, b, c".
				_loop78:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==104)) {
						qualifier(_t,sb);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							if(_t != null && 
							    _t.getType() == 104){
							   sb.append(", ");
							}
						}
					}
					else {
						break _loop78;
					}
					
				} while (true);
				}
			if ( inputState.guessing()==0 ) {
				qualifiers=sb.toString();
			}
			_t = __t76;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return qualifiers;
	}
	
	public final void struct_members_block(AST _t) throws RecognitionException {

		
		AST struct_members_block_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t85 = _t;
				match(_t,96);
				_t = _t.getFirstChild();
				{
				// The loop requires at least one member. An empty block throws NoViableAlt on the
				// first pass, and later it stops at the first token outside _tokenSet_0.
				int _cnt87=0;
				_loop87:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						struct_member(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt87>=1 ) { break _loop87; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt87++;
				} while (true);
				}
				_t = __t85;
				_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
	
	public final void enum_item(AST _t) throws RecognitionException {

		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id = null;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t139 = _t;
				match(_t,78);
				_t = _t.getFirstChild();
				id = (_t == ASTNULL) ? null : (AST)_t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 121:
				{
					match(_t,121);
					_t = _t.getNextSibling();
					expression(_t);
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
				_t = __t139;
				_t = _t.getNextSibling();
			
			// The item is added only after its subtree, including any "= expression" initializer,
			// has been consumed and _t has moved past it. This means identifiers inside the
			// initializer are registered before the item itself.
			if ( inputState.guessing()==0 ) {
			
			try {
			    // add the enum item
			    if (id != null) {
			        String name = id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(id);
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        // startEnumItem has no matching end call here, unlike scenarios and structs.
			        // No AST node is passed to setTransientInfo for enum items, only the id.
			        RfProject.ElementContainer container = rfp.startEnumItem(name, startLine, comment);
			        setTransientInfo(container, null, id);
			    }
			} catch(Exception ex) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	}
