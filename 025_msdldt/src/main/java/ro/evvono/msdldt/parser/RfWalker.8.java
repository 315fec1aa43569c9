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
 * Walks the AST of a MSDL file.
 */
public class RfWalker extends TreeParser
		implements RfWalkerTokenTypes {

	private RfProject rfp;

	/**
	 * Walks a repeat invocation: optional label, optional arguments, the block, then an optional
	 * with block; node type 3 marks the end of the children.
	 */
	public final void repeat_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t47 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,47);
			_t = _t.getFirstChild();
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case 97:
				case 115:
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

				try{
					// The enclosing path is extended before walking children, so nested
					// invocations without a label are named under this one.
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 97:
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
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 67:
				{
					with_block(_t,enclosing);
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
			_t = __t47;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
			}
		}
		catch (RecognitionException ex) {
			// When guessing the error is rethrown so the caller can try another alternative;
			// otherwise it is reported and the walk skips to the next sibling.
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
	 * Same shape as repeat_scenario_invocation for a serial invocation node.
	 */
	public final void serial_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t51 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,51);
			_t = _t.getFirstChild();
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case 97:
				case 115:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 97:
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
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 67:
				{
					with_block(_t,enclosing);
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
			_t = __t51;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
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

	/**
	 * Walks an emit invocation; the container is opened only after the hierarchical expression is
	 * walked, and is closed by the finally Runnable when the method returns.
	 */
	public final void emit_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t14 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,14);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case 90:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t14;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (scAST != null) {
						String name = lbAST == null ? enclosing : lbAST.getText();
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						// Cast assumes scAST is an EAST node carrying endLineInfo metadata.
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						// The first call links the label to the scenario node, the second
						// registers the scenario node with a null parent; with no label lbAST is
						// null here.
						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);
						rfp.addIdentifier(scAST);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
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

	/**
	 * Walks a wait invocation whose child is a qualified event instead of a hierarchical
	 * expression.
	 */
	public final void wait_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		AST idAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		// Holder array so the closing Runnable can see the event identifier returned by
		// qualified_event.
		AST[] finalIdAST = new AST[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
						// the waited event identifier is recorded as a field once the invocation is closed
						if (finalIdAST[0] != null) {
							LineInfo lineInfo = getLineInfo(finalIdAST[0]);
							RfProject.ElementContainer idContainer = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
							setTransientInfo(idContainer, null, finalIdAST[0]);
						}
					}
				}
			};
		}

		try {      // for error handling
			AST __t65 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,65);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			idAST = qualified_event(_t);
			_t = _retTree;
			_t = __t65;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (scAST != null) {
						String name = lbAST == null ? enclosing : lbAST.getText();
						// Set only on the success path; if an error is reported before this, no
						// field is created.
						finalIdAST[0] = idAST;
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);

						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);

						rfp.addIdentifier(scAST);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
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

	/**
	 * Walks a call invocation; same recording steps as emit_scenario_invocation.
	 */
	public final void call_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t7 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,7);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case 90:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t7;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {

				try {
					if (scAST != null) {
						String name = lbAST == null ? enclosing : lbAST.getText();
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);

						rfp.addIdentifier(scAST);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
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

	/**
	 * Opens a scenario invocation container for a block node of type 97 and walks at least one
	 * nested scenario_invocation inside it; a block with no child invocation raises a recognition
	 * error.
	 */
	public final void scenario_invocation_block(AST _t,
			AST scAST, AST lbAST, String enclosing, AST idAST) throws RecognitionException {

		AST block = null;
		// Holder array so the anonymous Runnable can read the container assigned later in the try
		// block; it stays null while guessing or when scAST or block is null, so nothing is
		// closed.
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		// The closing Runnable exists only when not guessing, so speculative passes never call
		// endScenarioInvocation.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t97 = _t;
			block = _t == ASTNULL ? null :(AST) _t;
			match(_t,97);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {

				try {
					// Both nodes must be present; either is null when its position held ASTNULL.
					if (scAST != null && block != null) {

						// Without a label the invocation is named by the enclosing path computed
						// by add.
						String actualLabel = lbAST == null ? enclosing : lbAST.getText();
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						// End position comes from the block node's metadata, not from scAST, so
						// the range covers the braces.
						LineInfo endLineInfo = metaToLineInfo(((EAST) block).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						container[0] = rfp.startScenarioInvocation(actualLabel, lineInfo, endLineInfo, comment);

						// Transient info is attached in label, scenario, block order, the block
						// itself last with a null parent.
						setTransientInfo(container[0], block, lbAST);
						setTransientInfo(container[0], block, scAST);
						setTransientInfo(container[0], null, block);

						// The optional identifier is recorded as a field inside the invocation
						// container just opened.
						if (idAST != null) {
							lineInfo = getLineInfo(idAST);
							RfProject.ElementContainer idContainer = rfp.startField(idAST.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
							setTransientInfo(idContainer, null, idAST);
						}
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				// Counts walked children so a second pass that finds no invocation ends the loop,
				// while a first pass that finds none fails.
				int _cnt100=0;
				_loop100:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_3.member(_t.getType()))) {
						scenario_invocation(_t,enclosing);
						_t = _retTree;
					}
					else {
						if ( _cnt100>=1 ) { break _loop100; } else {throw getNoViableAltException(_t);}
					}

					_cnt100++;
				} while (true);
			}
			_t = __t97;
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
			// Runs even after a reported error, so a started container is always ended exactly
			// once and nesting stays balanced.
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a try invocation: an optional label, a main block, then an optional else part
	 * introduced by node type 13.
	 */
	public final void try_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		AST el = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t61 = _t;
			scAST = _t == ASTNULL ? null :(AST) _t;
			match(_t,61);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 94:
				{
					lbAST = _t == ASTNULL ? null : (AST) _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case 97:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 13:
				{
					el = _t;
					match(_t,13);
					_t = _t.getNextSibling();
					// The else block uses the type 13 node as its scenario node with no label, so
					// it is named by the enclosing path.
					scenario_invocation_block(_t,el,null,enclosing);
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
			_t = __t61;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					// The identifier is recorded after the whole subtree, including the else
					// block, has been walked.
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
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

	/**
	 * Walks an expression node of type 90: an optional first element, then any number of elements
	 * each preceded by a type 140 separator.
	 */
	public final void hierarchical_expr(AST _t) throws RecognitionException {

		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t90 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// A leading separator or no children at all skips the first element.
				case 3:
				case 140:
				{
					break;
				}
				case 29:
				case 89:
				case 95:
				case 144:
				{
					hierarchical_expr_element(_t);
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
				_loop93:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==140)) {
						match(_t,140);
						_t = _t.getNextSibling();
						hierarchical_expr_element(_t);
						_t = _retTree;
					}
					else {
						break _loop93;
					}

				} while (true);
			}
			_t = __t90;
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
	 * Walks a for modifier: opens a CONSTRAINT block for the node, records the loop identifier as
	 * a field inside it, then walks the constraint declarations it holds.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {

		AST wt = null;
		AST id = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endBlock(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t22 = _t;
			wt = _t == ASTNULL ? null :(AST) _t;
			match(_t,23);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : (AST) _t;
			identifier(_t);
			_t = _retTree;
			hierarchical_expr(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (wt != null && id != null) {
						LineInfo lineInfo = getLineInfo(wt);
						LineInfo endLineInfo = metaToLineInfo(((EAST) wt).getMeta("endLineInfo"));
						// Container is assigned before the loop over constraint declarations so
						// they are recorded inside this block; the finally Runnable ends it.
						container[0] = rfp.startBlock(BlockKind.CONSTRAINT, null, false, lineInfo, endLineInfo, null);

						setTransientInfo(container[0], wt, wt);
						lineInfo = getLineInfo(id);
						RfProject.ElementContainer idContainer = rfp.startField(id.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
						setTransientInfo(idContainer, null, id);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				_loop26:
				do {
					if (_t==null) _t=ASTNULL;
					// Node types 23 and 30 start a constraint declaration; any other type ends the
					// loop without error.
					if ((_t.getType()==23||_t.getType()==30)) {
						constraint_declaration(_t);
						_t = _retTree;
					}
					else {
						break _loop26;
					}

				} while (true);
			}
			_t = __t22;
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
	 * Token types that may start a nested scenario invocation inside a block.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

}
