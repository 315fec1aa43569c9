package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

/**
 * Walks the model tree. Each rule method starts at the node it is given and leaves the node after
 * the subtree it consumed in _retTree, so a caller must read _retTree right after each call before
 * calling another rule.
 */
public class ModelWalker extends TreeParser       implements ModelWalkerTokenTypes
{
  /**
   * Node types accepted as path elements by the loop in hierarchical_id.
   */
  public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
  /**
   * Node types that may start another arm in the loop under a node of type 83.
   */
  public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

	/**
	 * Returns the identifier text under a 143 node. It returns null while guessing, because the
	 * action is skipped, and null when the identifier is the empty-child placeholder.
	 */
	public final String  activity_stmt_label_ad(AST _t) throws RecognitionException {
		String label;
		
		AST activity_stmt_label_ad_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		label = null;
		
		try {
			// Keep the subtree root so that, after its children are walked, the walk resumes at
			// the root's next sibling and the children are not visited again.
			AST __t276 = _t;
			match(_t,143);
			_t = _t.getFirstChild();
			// Capture the identifier before identifier() moves _t on. ASTNULL is mapped to null so
			// getText is never called on the placeholder.
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Actions run only when not guessing, so a trial match leaves label null and has no
			// side effects.
			if ( inputState.guessing()==0 ) {
				try {
					// the label is the text of the identifier node
					label = id == null ? null : id.getText();
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			_t = __t276;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// During a trial match the error is rethrown so the trial fails and another
			// alternative can be tried. Otherwise it is reported and the failing node is skipped
			// so the walk continues at its sibling.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Set after the finally block, so on a reported error the caller resumes past the skipped
		// node.
		_retTree = _t;
		return label;
	}
	
	/**
	 * Dispatches on the root type of one statement node. Any other type raises a
	 * no-viable-alternative error, which is reported and skipped unless guessing.
	 */
	public final void activity_label_stmt(AST _t) throws RecognitionException {
		
		AST activity_label_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {
		// A missing node is replaced by ASTNULL so getType can be called at the end of a child
		// list. ASTNULL's type is 3, which is what the "nothing left" cases below match.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case 29:
		{
			AST __t174 = _t;
			match(_t,29);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t174;
			_t = _t.getNextSibling();
			break;
		}
		case 40:
		{
			AST __t156 = _t;
			match(_t,40);
			_t = _t.getFirstChild();
			
			{
			// Optional prefix. A 249 subtree holding an identifier is consumed. The listed types
			// already begin the expression, so nothing is consumed for them.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
				break;
			}
			case 249:
			{
				AST __t157 = _t;
				match(_t,249);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t157;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			
			{
			// Optional 232 subtree holding an identifier between the expression and the statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 10:
			case 21:
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 138:
			case 139:
			case 142:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 181:
			{
				break;
			}
			case 232:
			{
				AST __t159 = _t;
				match(_t,232);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t159;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt(_t);
			_t = _retTree;
			_t = __t156;
			_t = _t.getNextSibling();
			break;
		}
		case 44:
		{
			AST __t155 = _t;
			match(_t,44);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			
			{
			// An optional 31 node followed by a second statement. Case 3 means the child list
			// ended after the first statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 31:
			{
				match(_t,31);
				_t = _t.getNextSibling();
				activity_stmt(_t);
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
			_t = __t155;
			_t = _t.getNextSibling();
			break;
		}
		case 58:
		{
			AST __t158 = _t;
			match(_t,58);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			_loop819:
			do {
				// Zero or more arms. Each arm is either a single 26 node or one or more range_expr
				// subtrees, and is always followed by a statement.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==26||_t.getType()==211)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case 26:
					{
						match(_t,26);
						_t = _t.getNextSibling();
						break;
					}
					case 211:
					{
						{
						// Counts range_expr subtrees. Reaching a non-211 node with the count still
						// 0 is an error, so this form needs at least one range.
						int _cnt820=0;
						_loop820:
						do {
							if (_t==null) _t=ASTNULL;
							if ((_t.getType()==211)) {
								range_expr(_t);
								_t = _retTree;
							}
							else {
								if ( _cnt820>=1 ) { break _loop820; } else {throw getNoViableAltException(_t);}
							}
							
							_cnt820++;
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
					activity_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop819;
				}
				
			} while (true);
			}
			_t = __t158;
			_t = _t.getNextSibling();
			break;
		}
		case 65:
		{
			AST __t150 = _t;
			match(_t,65);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			// Optional join spec before the block. Case 3 means an empty block follows directly.
			switch ( _t.getType() ) {
			case 113:
			case 114:
			case 115:
			case 116:
			{
				activity_join_spec(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 10:
			case 21:
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 138:
			case 139:
			case 142:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 181:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t150;
			_t = _t.getNextSibling();
			break;
		}
		case 82:
		{
			AST __t152 = _t;
			match(_t,82);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 113:
			case 114:
			case 115:
			case 116:
			{
				activity_join_spec(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 10:
			case 21:
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 138:
			case 139:
			case 142:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 181:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t152;
			_t = _t.getNextSibling();
			break;
		}
		case 83:
		{
			AST __t160 = _t;
			match(_t,83);
			_t = _t.getFirstChild();
			{
			_loop161:
			do {
				if (_t==null) _t=ASTNULL;
				// Each arm is an optional 230 expression, then an optional 232 expression, then a
				// statement. 232 passes through the first switch so that the second one can
				// consume it.
				if ((_tokenSet_16.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case 10:
					case 21:
					case 29:
					case 40:
					case 44:
					case 58:
					case 65:
					case 82:
					case 83:
					case 84:
					case 93:
					case 138:
					case 139:
					case 142:
					case 144:
					case 145:
					case 146:
					case 147:
					case 148:
					case 149:
					case 150:
					case 181:
					case 232:
					{
						break;
					}
					case 230:
					{
						AST __t166 = _t;
						match(_t,230);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;
						_t = __t166;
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
					case 10:
					case 21:
					case 29:
					case 40:
					case 44:
					case 58:
					case 65:
					case 82:
					case 83:
					case 84:
					case 93:
					case 138:
					case 139:
					case 142:
					case 144:
					case 145:
					case 146:
					case 147:
					case 148:
					case 149:
					case 150:
					case 181:
					{
						break;
					}
					case 232:
					{
						AST __t168 = _t;
						match(_t,232);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;
						_t = __t168;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					activity_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop161;
				}
				
			} while (true);
			}
			_t = __t160;
			_t = _t.getNextSibling();
			break;
		}
		case 84:
		{
			AST __t162 = _t;
			match(_t,84);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t162;
			_t = _t.getNextSibling();
			break;
		}
		case 93:
		{
			// A leaf node with no children to walk.
			match(_t,93);
			_t = _t.getNextSibling();
			break;
		}
		case 144:
		{
			AST __t163 = _t;
			match(_t,144);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t163;
			_t = _t.getNextSibling();
			break;
		}
		case 145:
		{
			AST __t164 = _t;
			match(_t,145);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			_t = __t164;
			_t = _t.getNextSibling();
			break;
		}
		case 146:
		{
			AST __t165 = _t;
			match(_t,146);
			_t = _t.getFirstChild();
			activity_stmt(_t);
			_t = _retTree;
			
			{
			// Optional trailing expression after the statement. Case 3 means it is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
			_t = __t165;
			_t = _t.getNextSibling();
			break;
		}
		case 147:
		{
			AST __t167 = _t;
			match(_t,147);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
				break;
			}
			case 249:
			{
				AST __t170 = _t;
				match(_t,249);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			_t = __t167;
			_t = _t.getNextSibling();
			break;
		}
		case 148:
		{
			AST __t169 = _t;
			match(_t,148);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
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
				break;
			}
			case 249:
			{
				AST __t172 = _t;
				match(_t,249);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			
			{
			// Optional 143 label before the nested statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 29:
			case 40:
			case 44:
			case 58:
			case 65:
			case 82:
			case 83:
			case 84:
			case 93:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 181:
			{
				break;
			}
			case 143:
			{
				activity_stmt_label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Recurses into this rule rather than activity_stmt, so the nested statement must
			// itself be one of the forms handled here.
			activity_label_stmt(_t);
			_t = _retTree;
			_t = __t169;
			_t = _t.getNextSibling();
			break;
		}
		case 149:
		{
			AST __t171 = _t;
			match(_t,149);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			
			{
			// Optional 232 subtree holding an expression before the constraint block.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 3:
			case 9:
			case 26:
			case 27:
			case 40:
			case 44:
			case 87:
			case 100:
			case 105:
			case 124:
			case 156:
			case 157:
			case 158:
			{
				break;
			}
			case 232:
			{
				AST __t173 = _t;
				match(_t,232);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t173;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t171;
			_t = _t.getNextSibling();
			break;
		}
		case 181:
		{
			symbol_call(_t);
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
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts either a single path element or a 200 node whose children are one or more path
	 * elements.
	 */
	public final void hierarchical_id(AST _t) throws RecognitionException {
		
		AST hierarchical_id_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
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
		case 93:
		case 109:
		case 110:
		case 111:
		case 112:
		case 276:
		case 277:
		{
			member_path_elem(_t);
			_t = _retTree;
			break;
		}
		case 200:
		{
			AST __t238 = _t;
			match(_t,200);
			_t = _t.getFirstChild();
			{
			// Counts path elements. A 200 node with no matching first child is an error rather
			// than an empty path.
			int _cnt992=0;
			_loop992:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_10.member(_t.getType()))) {
					member_path_elem(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt992>=1 ) { break _loop992; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt992++;
			} while (true);
			}
			_t = __t238;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw getNoViableAltException(_t);
		}
		}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
}
