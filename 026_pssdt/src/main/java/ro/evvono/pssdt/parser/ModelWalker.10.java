package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;

/**
 * Each rule method walks the tree from the node it is given and leaves the node to continue from
 * in _retTree, so callers always read _retTree right after a call.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {
    private ParserPath parserPath;

	/**
	 * Walks one data_type subtree (token 183) by choosing a branch from the type of its first
	 * child.
	 */
	public final void data_type(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,183);
			_t = _t.getFirstChild();
			// A missing child is mapped to ASTNULL so that getType() can be called and the end of
			// the children can take part in the switch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 12:
			{
				AST __t12 = _t;
				match(_t,12);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// optional width: expression, optionally followed by a second expression
				switch ( _t.getType()) {
				case 3:
				case 49:
				{
					break;
				}
				case 232:
				{
					match(_t,232);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 49:
					{
						break;
					}
					case 249:
					{
						match(_t,249);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 49:
				{
					match(_t,49);
					_t = _t.getNextSibling();
					int _cnt780=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != 211) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt780++;
					}
					// A dimension list opened by token 49 must hold at least one range; zero
					// ranges is a recognition error.
					if ( _cnt780>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t12;
				_t = _t.getNextSibling();
				break;
			}
			case 14:
			{
				match(_t,14);
				_t = _t.getNextSibling();
				break;
			}
			case 16:
			{
				match(_t,16);
				_t = _t.getNextSibling();
				break;
			}
			case 38:
			{
				match(_t,38);
				_t = _t.getNextSibling();
				break;
			}
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				break;
			}
			// Same layout as the case 12 branch: an optional width, then optional dimensions, all
			// inside the node's children.
			case 56:
			{
				AST __t56 = _t;
				match(_t,56);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// optional width: expression, optionally followed by a second expression
				switch ( _t.getType()) {
				case 3:
				case 49:
				{
					break;
				}
				case 232:
				{
					match(_t,232);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 49:
					{
						break;
					}
					case 249:
					{
						match(_t,249);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 49:
				{
					match(_t,49);
					_t = _t.getNextSibling();
					int _cnt772=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != 211) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt772++;
					}
					if ( _cnt772>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t56;
				_t = _t.getNextSibling();
				break;
			}
			case 76:
			{
				AST __t76 = _t;
				match(_t,76);
				_t = _t.getFirstChild();
				// Walking returns to the saved node below, so the position after type_identifier
				// is not used.
				type_identifier(_t);
				_t = __t76;
				_t = _t.getNextSibling();
				break;
			}
			// Token 91 is a leaf. The optional part follows as siblings, and after token 49 it
			// accepts any number of 281 tokens, including none.
			case 91:
			{
				match(_t,91);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 49:
				{
					match(_t,49);
					_t = _t.getNextSibling();
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != 281) {
							break;
						}
						match(_t,281);
						_t = _t.getNextSibling();
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			case 109:
			case 110:
			case 111:
			case 112:
			{
				container_data_type(_t);
				_t = _retTree;
				break;
			}
			// The identifier and its dimensions are siblings here, not children, so no saved root
			// is restored.
			case 201:
			{
				type_identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 49:
				{
					match(_t,49);
					_t = _t.getNextSibling();
					int _cnt787=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != 211) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt787++;
					}
					if ( _cnt787>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Going back to the saved root and then to its sibling makes the caller continue after
			// the whole subtree, not inside it.
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the speculative match fails instead of
			// being reported.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// After reporting, the offending node is skipped so walking can go on.
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void array_dim(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t198 = _t;
			// The children may be empty (token 3) or hold one constant expression.
			match(_t,232);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 13:
			case 25:
			case 36:
			case 43:
			case 49:
			case 50:
			case 51:
			case 52:
			case 60:
			case 67:
			case 68:
			case 69:
			case 80:
			case 81:
			case 93:
			case 96:
			case 109:
			case 110:
			case 111:
			case 112:
			case 118:
			case 128:
			case 130:
			case 131:
			case 132:
			case 133:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 200:
			case 202:
			case 204:
			case 207:
			case 208:
			case 209:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 247:
			case 248:
			case 250:
			case 251:
			case 253:
			case 254:
			case 255:
			case 256:
			case 257:
			case 258:
			case 259:
			case 260:
			case 264:
			case 276:
			case 277:
			case 281:
			case 282:
			{
				constant_expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t198;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final Expression  data_instantiation_value(AST _t,
		List<Expression.Id> temp
	) throws RecognitionException {
		// Stays null if a recognition error is reported outside guessing.
		Expression expression = null;
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		// The line is read from the starting node before _t moves forward.
		LineInfo info = getLineInfo(_t); // first get info about the expression
		
		try {      // for error handling
			expression = assign_op_expression(_t, new Expression.Hid(temp, info.line, parserPath));
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expression;
	}
}
