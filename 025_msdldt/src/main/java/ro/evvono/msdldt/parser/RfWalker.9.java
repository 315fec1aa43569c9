package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Walks the AST produced by the parser and records model elements into rfp. Each rule method takes
 * a subtree, consumes it, and leaves the next sibling to visit in _retTree; callers read _retTree
 * right after each call.
 */
public class RfWalker extends TreeParser       implements RfWalkerTokenTypes
 {
	
	/* the rf project to build while walking through the AST */
	private RfProject rfp;
	
	
	/* rule in_modifier_invocation */
	
	public final void in_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST in_AST = null;
		AST sc = null;
		AST lb = null;
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			// Built only when not guessing, so the finally block never touches the project model
			// while a syntactic predicate is being tried.
			finalRunnable = new Runnable() {
				
				public void run() {
					
					// The container is set only after the whole invocation subtree was walked
					// without a recognition error, so a failed walk never calls
					// endModifierInvocation for something that was not started.
					if (container[0] != null) {
						
						rfp.endModifierInvocation(container[0]);
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			// Kept so that after walking the children the walker can step to the sibling of the
			// whole IN node instead of wherever the child rules stopped.
			AST inTree = _t;
			// A missing node is stored as null rather than ASTNULL so the model-building step
			// below is skipped for it.
			sc = _t == ASTNULL ? null : _t;
			match(_t,27);
			_t = _t.getFirstChild();
			{        
      
				
				// ANTLR convention: a null child is swapped for ASTNULL so getType() can be read
				// and the default branch can report the error.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = (AST)_t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				// An unlabelled invocation starts straight with the hierarchical expression, which
				// is left in place for the call below.
				case HIERARCHICAL_EXPR:
				{
					break;
				}
				
				default:
				{
					throw getNoViableAltException(_t);
				}
				
				}
				
			}
			
			
			if (inputState.guessing()==0) {
				
				try {
					// Runs before the body is walked so that nested elements receive the name that
					// includes this label.
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			hierarchical_expr(_t);
			_t = _retTree;
			      
      
			with_block(_t, BlockKind.IN_WITH, null, enclosingElementName);
			in_AST=_retTree;
			// Restores the IN node itself; the next sibling of that node is what the caller
			// continues from.
			_t = inTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						// Without a label the element is named after the enclosing name already
						// extended by add().
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						// The end position comes from metadata attached to the node, so sc is
						// taken to be an EAST here; any other node type raises an exception that
						// userExceptionHandler receives.
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						container[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						// Two calls attach different node pairs: the first ties the container to
						// the invocation node and its label, the second ties it to the invocation
						// node alone.
						setTransientInfo(container[0] , sc , lb);
						
						setTransientInfo(container[0] ,null , sc);
						rfp.addIdentifier(sc);
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				// On a reported error the walk skips to the next sibling so the caller can resume;
				// while guessing, the exception is rethrown so the predicate fails instead.
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			// Runs on both success and error, so the model's start and end calls for the
			// invocation stay balanced.
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule on_modifier_invocation */
	
	public final void on_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST sc = null;
		AST lb = null;
		AST idAST = null;
		final AST[] finalIdAST = new AST[1];
		final RfProject.ElementContainer containerOn[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			finalRunnable = new Runnable() {
				
				public void run() {
					
					// The end of the invocation is recorded before the event identifier is added,
					// so the field is not created inside the invocation's container.
					if (containerOn[0] != null) {
						
						rfp.endModifierInvocation(containerOn[0]);
						
						// Set only on success; the qualified event name is then recorded as a
						// field whose start and end are the identifier's own line.
						if (finalIdAST[0] != null) {
							
							LineInfo l = getLineInfo(finalIdAST[0]);
							RfProject.ElementContainer containerField = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE,null, l , l ,null);
							setTransientInfo(containerField,null,finalIdAST[0]);
							
						}
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			AST onTree = _t;
			sc = _t == ASTNULL ? null : _t;
			match(_t,40);
			_t = _t.getFirstChild();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = (AST)_t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				// Token type 91 is QUALIFIED_EVENT in _tokenNames, the start of an unlabelled on
				// clause.
				case 91:
				{
					break;
				}
				
				default:
				{
					throw getNoViableAltException(_t);
				}
				
				}
				
			}
			
			
			if (inputState.guessing()==0) {
				
				try {
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			idAST=qualified_event(_t);
			_t = _retTree;
			      
      
			// Receives the same node and label so the block's elements can be tied to this
			// invocation.
			scenario_invocation_block(_t,sc, lb, enclosingElementName, null);
			_t = _retTree;
			_t = onTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						
						// Handed to the finally runnable through an array because anonymous
						// classes can only capture effectively final locals.
						finalIdAST[0] = idAST;
						
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						containerOn[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						
						setTransientInfo(containerOn[0] , sc , lb);
						
						setTransientInfo(containerOn[0] , null , sc);
						rfp.addIdentifier(sc);
						
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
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
	

	
	/* rule until_modifier_invocation */
	
	public final void until_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST sc = null;
		AST lb = null;
		AST idAST = null;
		final AST[] finalIdAST = new AST[1];
		final RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			finalRunnable = new Runnable() {
				
				public void run() {
					
					if (container[0] != null) {
						
						rfp.endModifierInvocation(container[0]);
						
						if (finalIdAST[0] != null) {
							
							LineInfo l = getLineInfo(finalIdAST[0]);
							RfProject.ElementContainer containerField = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE,null, l , l ,null);
							setTransientInfo(containerField,null,finalIdAST[0]);
							
						}
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			AST untilTree = _t;
			sc = _t == ASTNULL ? null : _t;
			match(_t,64);
			_t = _t.getFirstChild();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = (AST)_t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				case 91:
				{
					break;
				}
				
				default:
				{
					throw getNoViableAltException(_t);
				}
				
				}
				
			}
			
			
			if (inputState.guessing()==0) {
				
				try {
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			// Unlike on, until has no following block, so the walker goes back up right after the
			// event.
			idAST=qualified_event(_t);
			_t = _retTree;
			      
			_t = untilTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						
						finalIdAST[0] = idAST;
						
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						container[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						
						setTransientInfo(container[0] , sc , lb);
						
						setTransientInfo(container[0] ,null , sc);
						rfp.addIdentifier(sc);
						
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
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
	

	
	/* rule statements */
	
	public final void statements(AST _t) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			AST statementsTree = _t;
			// Token 76 is STATEMENTS; its children are walked one by one as long as they belong to
			// _tokenSet_4, and an empty list is accepted.
			match(_t,76);
			_t = _t.getFirstChild();
			{
				
				while (true) {
					
					if (_t==null) _t=ASTNULL;
					if (!_tokenSet_4.member(_t.getType())) {
						break;
					}
					
					statement(_t);
					_t = _retTree;
					
				}
				
			}
			// Any child outside the set ends the loop without error; the walk then moves past the
			// whole STATEMENTS node.
			_t = statementsTree;
			_t = _t.getNextSibling();
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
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
	

	
	/* rule number */
	
	public final void number(AST _t) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			// Matches a token of type 152; an optional token of type 77 may follow.
			match(_t,152);
			_t = _t.getNextSibling();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				// These types are the tokens that may follow a number, so they leave the optional
				// token unmatched rather than being treated as an error.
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
				case 86:
				case 87:
				case 88:
				case 90:
				case 91:
				case 97:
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
				case 140:
				case 143:
				case 152:
				{
					break;
				}
				
				case 77:
				{
					match(_t,77);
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
				if (_t!=null) {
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
	

	
	/* rule hierarchical_expr_element */
	
	public final void hierarchical_expr_element(AST _t) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				// Type 144 is ID: an identifier, optional arguments when "(" follows, then any
				// number of range suffixes.
				case 144:
				{
					identifier(_t);
					_t = _retTree;
					{
						
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
							
						// Types that may follow the identifier when it has no argument list.
						case 3:
						case 85:
						case 88:
						case 140:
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
						
					}
					{        
						
						while (true) {
							
							if (_t==null) _t=ASTNULL;
							// Types 85 and 88 are RANGE_EXPR and LIST_EXPR; each repetition
							// consumes one range suffix.
							if (_t.getType()!=85&&_t.getType()!=88) {
								break;
							}
							
							range_expr(_t);
							_t = _retTree;
							
						}
						
					}
					break;
				}
				
				case 89:
				{
					{
						// A DATA_TYPE node holds its type as a child, so the walker descends into
						// it and then steps past it.
						AST __t181 = _t;
						match(_t,89);
						_t = _t.getFirstChild();
						data_type(_t);
						_t = _retTree;
						_t = __t181;
						_t = _t.getNextSibling();
					}
					break;
				}
				
				// An "is" token is followed by its data type as a sibling, not a child.
				case 29:
				{
					{
						match(_t,29);
						_t = _t.getNextSibling();
						data_type(_t);
						_t = _retTree;
					}
					break;
				}
				
				case 95:
				{
					{
						AST __t183 = _t;
						match(_t,95);
						_t = _t.getFirstChild();
						label_path_expr(_t);
						_t = _retTree;
						_t = __t183;
						_t = _t.getNextSibling();
					}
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
				if (_t!=null) {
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
	

	
	/* rule argument */
	
	public final void argument(AST _t) throws RecognitionException {
		
		
		  
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			AST argumentTree = _t;
			// Token 102 is ARGUMENT; the walker descends into its children and at the end steps
			// past the whole node.
			match(_t,102);
			_t = _t.getFirstChild();
			{
				
				boolean synPredMatched153 = false;
				
				if (_t==null) _t=ASTNULL;
				
				// look ahead for a named argument: a hierarchical expression followed by ':'
				if (((_t.getType()==HIERARCHICAL_EXPR))) {
					
					AST __t153 = _t;
					synPredMatched153 = true;
					// Raising the guessing level stops model-building actions and makes errors
					// throw, so the trial walk has no side effects.
					inputState.incGuessing();
					
					try {
						{
							
							hierarchical_expr(_t);
							_t = _retTree;
							match(_t,129);
							_t = _t.getNextSibling();
						}
						
					}
					
					catch (RecognitionException rex) {
						
						synPredMatched153 = false;
						
					}
					
					// The trial walk moved _t; it is reset so the matching branch starts again
					// from the first child.
					_t = __t153;
					inputState.decGuessing(synPredMatched153);
					
				}
				
				
				if (synPredMatched153) {
					
						hierarchical_expr(_t);
						_t = _retTree;
						// Type 129 is ":", which separates the argument name from its value.
						match(_t,129);
						_t = _t.getNextSibling();
						
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
							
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
						
						// Optional "soft" (53) or "default" (10) keyword after the name; the
						// listed types start the value directly.
						case 53:
						{
							match(_t,53);
							_t = _t.getNextSibling();
							break;
						}
						
						case 10:
						{
							match(_t,10);
							_t = _t.getNextSibling();
							break;
						}
						
						default:
						{
							throw getNoViableAltException(_t);
						}
						
						}
					
				}
					
				else if ((_tokenSet_5.member(_t.getType()))) {
					
				}
				
				else {
					
					throw getNoViableAltException(_t);
					
				}
				
				
				
				expression(_t);
				_t = _retTree;
			}
			_t = argumentTree;
			_t = _t.getNextSibling();
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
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
	

	
	/* token names, indexed by token type */
	
	public static final String[] _tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "\"actor\"",
    "\"and\"",
    "\"buckets\"",
    "\"call\"",
    "\"cover\"",
    "\"def\"",
    "\"default\"",
    "\"disable\"",
    "\"do\"",
    "\"else\"",
    "\"emit\"",
    "\"exp\"",
    "\"empty\"",
    "\"external\"",
    "\"extend\"",
    "\"event\"",
    "\"every\"",
    "\"false\"",
    "\"first_of\"",
    "\"for\"",
    "\"if\"",
    "\"ignore\"",
    "\"import\"",
    "\"in\"",
    "\"items\"",
    "\"is\"",
    "\"keep\"",
    "\"list\"",
    "\"match\"",
    "\"mix\"",
    "\"modifier\"",
    "\"multi_match\"",
    "\"name\"",
    "\"not\"",
    "\"null\"",
    "\"of\"",
    "\"on\"",
    "\"one_of\"",
    "\"or\"",
    "\"override\"",
    "\"parallel\"",
    "\"pass\"",
    "\"range\"",
    "\"repeat\"",
    "\"record\"",
    "\"sample\"",
    "\"scenario\"",
    "\"serial\"",
    "\"set\"",
    "\"soft\"",
    "\"struct\"",
    "\"text\"",
    "\"title\"",
    "\"then\"",
    "\"type\"",
    "\"trace\"",
    "\"true\"",
    "\"try\"",
    "\"undefined\"",
    "\"unit\"",
    "\"until\"",
    "\"wait\"",
    "\"weighted\"",
    "\"with\"",
    "\"$e_code\"",
    "\"$end\"",
    "E_CODE",
    "EOL",
    "INDENT",
    "DEDENT",
    "STRING_PART",
    "STRING_END",
    "STATEMENTS",
    "UNIT",
    "ENUM_ITEM",
    "EXTEND_ENUM",
    "EXTEND_STRUCT",
    "EXTEND_SCENARIO",
    "UNARY_PLUS",
    "UNARY_MINUS",
    "UNARY_LNOT",
    "RANGE_EXPR",
    "RANGE_LEXPR",
    "RANGE_REXPR",
    "LIST_EXPR",
    "CAST_OPERATOR",
    "HIERARCHICAL_EXPR",
    "QUALIFIED_EVENT",
    "QUALIFIED_NAME",
    "DATA_TYPE",
    "LABEL",
    "LABEL_PATH_EXPR",
    "STRUCT_MEMBERS_BLOCK",
    "SCENARIO_INVOCATION_BLOCK",
    "FIELD_DECLARATION",
    "USER_SCENARIO_INVOCATION",
    "USER_MODIFIER_INVOCATION",
    "PARAMETER",
    "ARGUMENT",
    "ARGUMENT_NAME",
    "QUALIFIER",
    "INVALID_CHARS",
    "KEYWORD",
    "INVALID_CHAR",
    "VALID_CHAR",
    "WS",
    "WS_NL_START",
    "SL_COMMENT",
    "ML_COMMENT",
    ",",
    ";",
    "(",
    ")",
    "[",
    "]",
    "{",
    "}",
    "=",
    "+",
    "-",
    "&",
    "|",
    "^",
    "~",
    "!",
    ":",
    "?",
    "<",
    ">",
    "<=",
    ">=",
    "*",
    "/",
    "%",
    "==",
    "!=",
    ".",
    "..",
    "@",
    "=>",
    "ID",
    "STRING_SPLIT",
    "NEWLINE",
    "END_OF_FILE",
    "RAW_NEWLINE",
    "NUMBER_DEC",
    "NUMBER_HEX",
    "NUMBER_REAL",
    "NUMBER",
    "IMPORT",
    "FILE_PATH",
    "E_CODE_SECTION"
  };
	
	/**
	 * Bit sets of token types used for lookahead tests; bit n of word n/64 marks token type n.
	 */
	private static final long[] mk_tokenSet_0() {
		
		long[] data = new long[4];
		data[0]=582408029094810368L;
		data[1]=85899411521L;
		return data;
		
	}
	
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	private static final long[] mk_tokenSet_1() {
		
		long[] data = { -9115206411937609664L, 0L, 0L};
		return data;
		
	}
	
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	private static final long[] mk_tokenSet_2() {
		
		long[] data = new long[4];
		data[0]=576778512380199168L;
		data[1]=68719476801L;
		return data;
		
	}
	
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	private static final long[] mk_tokenSet_3() {
		
		long[] data = new long[4];
		data[0]=2447560149057664L;
		data[1]=34359738434L;
		return data;
		
	}
	
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	private static final long[] mk_tokenSet_4() {
		
		long[] data = new long[6];
		data[0]=307370691747905552L;
		data[1]=229440L;
		data[2]=33554432L;
		return data;
		
	}
	
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	private static final long[] mk_tokenSet_5() {
		
		long[] data = new long[6];
		data[0]=1152926177667579936L;
		data[1]=864691128542956548L;
		data[2]=16814076L;
		return data;
		
	}
	
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	
	
}
