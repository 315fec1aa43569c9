package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
  /**
   * Carries the label node and label text found by sdl_label back to the caller.
   */
  class SDLIdASTWrapper {
    AST ast;
    String identifier;
  }
  
  private RfProject project = null;
  private boolean enabled = false;
  static final int MODE_NONE = 0;
  static final int KIND_VALUE = 1;

  public final String  sdl_wait_scenario_invocation(AST _t,
		String prefix, String next_prefix, String description) throws RecognitionException {
		String identifier = null;
		
		AST sdl_wait_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		SDLIdASTWrapper tempAst = new SDLIdASTWrapper();
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 481);
			_t = _t.getFirstChild();
			// A null child list is mapped to ASTNULL so getType() can be switched on; an empty
			// wait then goes straight through every optional part.
			if (_t == null)
				{_t = ASTNULL;}

			// The optional parts must appear in this order: label, type (508), event, then
			// when-expression (509). Each switch lists as pass-through the tokens that may start a
			// later part, plus 3 for the end of the children.
			switch (_t.getType()) {
				case 3:
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 508:
				case 509:
					break;
                case 471:
				case 472:
				{
					// Only the 471 form of sdl_label fills tempAst.ast; the 472 form sets
					// tempAst.identifier instead, which this method never reads, so a 472 label
					// still falls through to the description-based name.
					sdl_label(_t, tempAst);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
				try
				{
					// Name the wait after its label, else after the description
					if (tempAst.ast != null)
					{
						identifier = tempAst.ast.getText();
					}
					else
					{
						if (description != null)
							identifier = description + "_" + "wait";
						else
							identifier = "wait";
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 509:
					break;
                case 508:
				{
					sdl_any_type(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				case 509:
					break;
                case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				case 509:
				{
					sdl_when_expr(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Moving from the saved root to its sibling skips the whole subtree, however many
			// children were consumed above.
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			// While guessing, errors must reach the syntactic predicate that is probing; only in a
			// real pass are they reported and the walker moves past the faulty node.
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				// After a reported error the method still returns normally with identifier
				// possibly null, so callers must handle a null name.
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;

		return identifier;
	}
    
  public final void  sdl_cover_expr(AST _t) throws RecognitionException {
		
		AST sdl_cover_expr_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 493);
			_t = _t.getFirstChild();
			{
			expr(_t);
			_t = _retTree;
			}
			{
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				// The optional using list starts with 384 or 385; anything other than that or end
				// of children is a syntax error.
				case 384:
				case 385:
				{
					using_list(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final void  sdl_label(AST _t,
		SDLIdASTWrapper tempAst) throws RecognitionException {
		
		AST sdl_label_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			AST opNode = null, ident = null;
			
			{
			if (_t == null) {_t = ASTNULL;}

			switch (_t.getType()) {
				case 471:
				{
					AST treeRoot = _t;
					match(_t, 471);
					_t = _t.getFirstChild();
					{
					ident = (_t == ASTNULL) ? null :(AST)_t;
					identifier(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					
					{
					if (inputState.guessing()==0) {
						try
						{
							// tempAst may be null, letting callers match a label without
							// collecting it.
							if (tempAst != null)
							{
								tempAst.ast = ident;
							}
						}

						catch (Exception e)
						{
							userExceptionHandler(e);
						}
						
					}
					}
					break;
				}
				case 472:
				{
					AST treeRoot = _t;
					match(_t, 472);
					_t = _t.getFirstChild();
					{
					ident = (_t == ASTNULL) ? null :(AST)_t;
					identifier(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					
					{
					if (inputState.guessing()==0) {
						try
						{
							// Unlike the 471 branch, this one stores the label text rather than
							// the node, and skips storing when the identifier child was ASTNULL.
							if (tempAst != null && ident != null)
							{
								tempAst.identifier = ident.getText();
							}
						}

						catch (Exception e)
						{
							userExceptionHandler(e);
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
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final void  sdl_inline_block(AST _t) throws RecognitionException {
		
		AST sdl_inline_block_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 501);
			_t = _t.getFirstChild();
			{
			statementLoop:
			do {
				if (_t == null) {_t = ASTNULL;}

				// Statements are read until a node whose type is not in _tokenSet_2, so an empty
				// inline block is accepted.
				if ((_tokenSet_2.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break statementLoop;
				}
				
			} while (true);
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final RfDefElement  sdl_scenario_invocation_arguments(AST _t,
		LineInfo bodyLine, WrapperType formIt) throws RecognitionException {
		RfActionBlockLayer result = null;
		
		AST sdl_scenario_invocation_arguments_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			AST opNode = (_t == ASTNULL) ? null :(AST)_t;
			match(_t, 475);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				try
				{
					// Create a block
					if (opNode != null)
					{
						LineInfo head = lineInfoOf(opNode);
						// A caller-supplied bodyLine wins; only when it is null is the end
						// position taken from the node's endLineInfo meta and adjusted.
						if (bodyLine == null)
						{
							bodyLine = parseLineInfo(((EAST) opNode).getMeta("endLineInfo"));
							bodyLine = adjustLineInfo(bodyLine);
						}
						WrapperActionBlock tmpInfo = 
							new WrapperActionBlock(head, bodyLine, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION);
						// This opens a block but nothing in this method closes it, so the caller
						// owns closing the layer it gets back in result.
						result = project.startActionBlock(tmpInfo, false);
						
						// Add the standard it variable
						if (formIt != null)
							project.startItVar("it", formIt, RfProject.VariableKind.IT);
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
			{
			argumentLoop:
			do {
				if (_t == null) {_t = ASTNULL;}

				// Arguments are consumed as long as the next node's type is in _tokenSet_15; the
				// first node outside it, or the end of children, ends the list, so zero arguments
				// is allowed.
				if ((_tokenSet_15.member(_t.getType()))) {
					sdl_scenario_invocation_argument(_t);
					_t = _retTree;
				}
				else {
					break argumentLoop;
				}
				
			} while (true);
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
		
		return result;
	}
    
  public final void  sdl_scenario_invocation_argument(AST _t) throws RecognitionException {
		
		AST sdl_scenario_invocation_argument_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			if (_t == null) {_t = ASTNULL;}
			
			switch (_t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 477:
				case 497:
				case 506:
				case 507:
				{
					sdl_scenario_invocation_argument_expr(_t);
					_t = _retTree;
					break;
				}
				// An argument of type 485 is a bare leaf with no children, so it is matched and
				// skipped.
				case 485:
				{
					match(_t, 485);
					_t = _t.getNextSibling();
					break;
				}
				// A named argument: an identifier followed by exactly one argument expression,
				// both children of the 476 node.
				case 476:
				{
					AST treeRoot = _t;
					match(_t, 476);
					_t = _t.getFirstChild();
					{
					identifier(_t);
					_t = _retTree;
					}
					{
					sdl_scenario_invocation_argument_expr(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final void  sdl_any_type(AST _t) throws RecognitionException {
		
		AST sdl_any_type_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 508);
			_t = _t.getFirstChild();
			{
			type(_t);
			_t = _retTree;
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
  
  public final void  sln_scd_labeled_sub_action_operand(AST _t) throws RecognitionException {
		
		AST sln_scd_labeled_sub_action_operand_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			AST opNode = null, ident = null;

			opNode = (_t == ASTNULL) ? null : _t;
			
			// Save the starting node
			AST treeRoot = _t;
			match(_t, 445);
			_t = _t.getFirstChild();
			{
			ident = (_t == ASTNULL) ? null :(AST)_t;
			identifier(_t);
			_t = _retTree;
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
			// The variable is declared only after the identifier has been walked, so it is not
			// created during guessing passes or when the identifier child is missing.
			if (inputState.guessing()==0) {
				try
				{
					// Declare the label as an action variable
					if (opNode != null && ident != null)
					{
						WrapperType formIt = new WrapperType();
						// The "[action]" base name and definition mark the label as an action
						// variable rather than a declared type.
						formIt.baseName = "[action]";
						formIt.def = "[action]";
						formIt.line = lineInfoOf(ident);
						
						// Start the variable
						RfProject.ElementContainer tempIt = project.startVar(ident.getText(), formIt);
						((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
						((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final void  sln_scd_instantiate_operand(AST _t) throws RecognitionException {
		
		AST sln_scd_instantiate_operand_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

    AST opNode = null, ident = null, label = null;
    WrapperType formIt = new WrapperType();
    // A one-element array so the anonymous Runnable can see a flag set later in the method; a
    // plain local would have to be effectively final.
    final boolean[] hasBlock = new boolean[1];
    
    // Closes the action block opened below once the rule is left
    if (inputState.guessing()==0)
    {
       // Runs from the finally block on both normal exit and recovery, so the action block opened
       // below is always closed; hasBlock guards against ending a block that startActionBlock was
       // never reached for.
       onRecover = new Runnable ()
       {
		       @Override
		       public void run ()
		       {
		          if (hasBlock[0])
		             project.endActionBlock();
		       }
       };
    }
    
			opNode = (_t == ASTNULL) ? null : _t;
			
			// Save the starting node
			AST treeRoot = _t;
			match(_t, 444);
			_t = _t.getFirstChild();
			{
			ident = (_t == ASTNULL) ? null :(AST)_t;
			identifier(_t);
			_t = _retTree;
			}
			{
			if (_t == null) {_t = ASTNULL;}

			// The optional label is an identifier (293); 442 or end of children means no label,
			// and 442 then starts the following sln_scd_list.
			switch (_t.getType()) {
				case 3:
				case 442:
				{
					break;
				}
				case 293:
				{
					{
					label = (_t == ASTNULL) ? null :(AST)_t;
					identifier(_t);
					_t = _retTree;
					}
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing()==0)
			{
         try
         {   
            if (opNode != null && ident != null) 
            {
               LineInfo tempKey = lineInfoOf(opNode);
               LineInfo tempKey2 = 
                  adjustLineInfo(parseLineInfo(((EAST)opNode).getMeta("endLineInfo")));
               
               // With a label the variable takes the label's name and position, but the result is
               // still stored on ident, not on the label node.
               if (label != null)
               {   
                  formIt.line = lineInfoOf(label);
                  RfProject.ElementContainer tempIt = project.startVar(label.getText(), formIt);
                  ((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
                  ((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;   
               }
               else
               {
                  formIt.line = lineInfoOf(ident);
                  RfProject.ElementContainer tempIt = project.startVar(ident.getText(), formIt);
                  ((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
                  ((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;
                  // Only an unlabeled instantiation is marked as carrying an implicit action
                  // label; the cast assumes startVar returns an RfVar element.
                  if (tempIt != null && tempIt.element != null)
                     ((RfVar) tempIt.element).setSlnImplicitActionLabel();
               }

               WrapperActionBlock tkey = new WrapperActionBlock(tempKey, tempKey2,
                     RfActionBlockLayer.ActionKind.OTHER);
               // The second argument is false, as in sdl_scenario_invocation_arguments; the block
               // spans from the node's start to its adjusted endLineInfo position.
               RfActionBlockLayer tempResult = project.startActionBlock(tkey, false);
               // Set only after startActionBlock returns, so an exception inside it leaves the
               // flag false and the finally block does not call endActionBlock.
               hasBlock[0] = true;
               // Keep the block layer on the node for later retrieval
               ((EAST)opNode).transientScope = tempResult;

               // Start base it variable 
               project.startItVar("it", formIt, RfProject.VariableKind.IT);
            }
         }

         catch (Exception e)
         {
            userExceptionHandler(e);
         }
         
      }
			{
			if (_t == null) {_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				case 442:
				{
					sln_scd_list(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
  public final void  for_from_interval(AST _t) throws RecognitionException {
		
		AST for_from_interval_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			if (_t == null) {_t = ASTNULL;}
			
			// The 150 and 151 forms are walked identically here; the node type alone tells them
			// apart for later stages.
			switch (_t.getType()) {
				case 150:
				{
					// Save the starting node
					AST treeRoot = _t;
					match(_t, 150);
					_t = _t.getFirstChild();
					{
					expr(_t);
					_t = _retTree;
					}
					{
					expr(_t);
					_t = _retTree;
					}
					{
					if (_t == null)
						{_t = ASTNULL;}

					{
					switch (_t.getType()) {
						case 3:
						{
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507:
						{
							expr(_t);
							_t = _retTree;
							break;
						}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
				case 151:
				{
					// Save the starting node
					AST treeRoot = _t;
					match(_t, 151);
					_t = _t.getFirstChild();
					{
					expr(_t);
					_t = _retTree;
					}
					{
					expr(_t);
					_t = _retTree;
					}
					{
					if (_t == null)
						{_t = ASTNULL;}

					{
					switch (_t.getType()) {
						case 3:
						{
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507:
						{
							expr(_t);
							_t = _retTree;
							break;
						}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}
    
	/**
	 * The member sets for statement starts and scenario argument starts are built once at class
	 * load and shared by all instances.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(tokenSet2Bits());
	
	public static final BitSet _tokenSet_15 = new BitSet(tokenSetMaskE());
}
