package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.List;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

/**
 * Walks through lists of elements and build the model while performing semantic analysis.
 */
public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes {

	private RfProject rfp;
	private IDVTFileInstance fileInstance;
	private RfDefElement currentScopeLayer;
	private RfFileDef fileDef;
	private Determinant determinant;
	private boolean isCompile;

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

	public final void instance_value_param(
			AST _t,
			List<RfNamedElement> instanceParams, RfNamedElement enumTypeScope
	) throws RecognitionException {

		AST instance_value_param_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST paramNode = null;
		AST dt_AST_in = null;
		BitVectorInt value = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 183:
			{
				dt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				value=c2_data_type(_t, enumTypeScope);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						paramNode=dt_AST_in;
					}
					catch (Exception e) {userExceptionHandler(e);}
				}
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
				// Here the node itself is the parameter node. In the data-type branch it is taken
				// before c2_data_type moves _t on.
				paramNode = (_t == ASTNULL) ? null : (AST)_t;
				value=c2_expression(_t, enumTypeScope);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Model updates happen only outside syntactic-predicate guessing, so a speculative
			// match leaves no side effects.
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile()) {
						// paramNode is null when the matched node was ASTNULL. instanceParams may
						// be null when the caller does not collect parameters. In both cases
						// nothing is recorded.
						if (paramNode != null && instanceParams != null) {
							
							// reuse the parameter already attached to the node, if any
							
							RfTemplateParam.RfInstanceValueParam param = getTransientResult(RfTemplateParam.RfInstanceValueParam.class, paramNode);
							
							if (param == null) {
								param = new RfTemplateParam.RfInstanceValueParam(value);
								((EAST) paramNode).transientResult = param;
							}
							else {
								param.setValue(value);
							}
							
							// The initial value is set from the node's "text" metadata and the
							// evaluated value on every pass, including when the parameter is
							// reused.
							param.getDataType().setInitialValue(((EAST) paramNode).getMeta("text"), paramNode, value);
							
							instanceParams.add(param);
						}
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
		}
		catch (RecognitionException ex) {
			// When not guessing, the error is reported and one sibling is skipped so the walk can
			// continue. While guessing, the exception is rethrown so the predicate fails instead
			// of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final BitVectorInt  c2_expression(
			AST _t,
			RfNamedElement enumTypeScope
	) throws RecognitionException {
		// ZERO is returned when compilation is off, when the node is null, or when evaluation
		// raises an exception that userExceptionHandler absorbs.
		BitVectorInt v = BitVectorInt.ZERO;

		AST c2_expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ce = null;

		try {      // for error handling
			ce = (_t == ASTNULL) ? null : (AST)_t;
			// The structure is matched first, so _retTree is advanced past the expression whether
			// or not it is evaluated.
			constant_expression(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && ce != null) {
						// A separate RfWalker evaluates the same subtree. It shares this walker's
						// scope layer and determinant, so names resolve in the current scope. Its
						// own tree position does not affect this walker's _retTree.
						RfWalker rfWalker = new RfWalker(rfp, fileInstance, false, fileDef);
						rfWalker.currentScopeLayer = currentScopeLayer;
						rfWalker.determinant = determinant;
						
						v = rfWalker.c2_expression(ce, false, enumTypeScope, false);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
		return v;
	}

	public final BitVectorInt  c2_data_type(
			AST _t,
			RfNamedElement enumTypeScope
	) throws RecognitionException {
		BitVectorInt v = BitVectorInt.ZERO;

		final AST c2_data_type_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		// A one-element array lets the anonymous Runnable see the node chosen after the Runnable
		// is built, since captured locals must be effectively final.
		final AST[] restoreAST = new AST[1];
		finalRunnable = new Runnable() {
			public void run() {
				if (restoreAST[0] != null)
					restoreAST[0].setType(201);
			}
		};

		// temporarily retype the first child (201 -> 204); finalRunnable restores it
		try {
			// The first child is retyped from 201 to 204 before matching, and restoreAST records
			// it only when that change was made. The restore runs in the finally block below, so
			// the tree is put back even when matching throws. If restoreAST stays null, nothing is
			// touched.
			if (_t.getType() == 183) {
				AST fc = _t.getFirstChild();
				if (fc != null && fc.getType() == 201) {
					restoreAST[0] = fc;
					fc.setType(204);
				}
			}
		}
		catch (Exception e) {
		}

		try {      // for error handling
			// The subtree root is kept so the walker can return to it after the children, then
			// step to its next sibling. Without that, _retTree would point inside the subtree.
			AST __t332 = _t;
			AST tmp320_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,183);
			_t = _t.getFirstChild();
			// The evaluated value of the inner expression becomes the value of the whole data
			// type. It stays ZERO when nothing is evaluated.
			v=c2_expression(_t, enumTypeScope);
			_t = _retTree;
			_t = __t332;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
		return v;
	}

	public final void package_body_compile_if(AST _t) throws RecognitionException {

		AST package_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// isCompile is saved before either branch changes it. The finalRunnable puts it back after
		// the whole construct, including on a recognition error, so the branches cannot leak their
		// state to later siblings.
		boolean prevIsCompile = isCompile();
		// The restore is only installed outside guessing, because isCompile is only changed
		// outside guessing.
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t217 = _t;
			AST tmp129_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,119);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					// branchActive is read from the transient result on the node. If compilation
					// is already off, it stays null, and both branches are walked with compilation
					// off. A missing or unexpected result also turns off the if-branch.
					if (isCompile() && tmp129_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp129_AST_in);
						// Items in the if-branch are compiled only when the stored result is
						// IF_BRANCH_ACTIVE.
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			// The condition is only matched here. Which branch is active was decided earlier and
			// stored on the node.
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_4.member(_t.getType()))) {
						package_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp130_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// prevIsCompile, not the current flag, controls the else branch. The
							// if-branch may have turned compilation off, and the else branch must
							// be judged against the state outside the construct.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_4.member(_t.getType()))) {
								package_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

						}
					}
					break;
				}
				// Type 3 is ANTLR's null-tree lookahead, meaning no more siblings: there is no
				// else part.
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
			// The walker returns to the construct's root and moves past it, so the caller resumes
			// after the whole if/else.
			_t = __t217;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void component_body_compile_if(AST _t) throws RecognitionException {

		AST component_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile as package_body_compile_if, around component body
		// items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t244 = _t;
			AST tmp160_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,120);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp160_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp160_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp161_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// The else branch is decided from the state outside the construct, for
							// the same reason as in package_body_compile_if.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_2.member(_t.getType()))) {
								component_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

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
			_t = __t244;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void action_body_compile_if(AST _t) throws RecognitionException {

		AST action_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around action body items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t230 = _t;
			AST tmp143_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,121);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp143_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp143_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp144_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_0.member(_t.getType()))) {
								action_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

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
			_t = __t230;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void struct_body_compile_if(AST _t) throws RecognitionException {

		AST struct_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around struct body items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t268 = _t;
			AST tmp188_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,122);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp188_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp188_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp189_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_1.member(_t.getType()))) {
								struct_body_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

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
			_t = __t268;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void procedural_compile_if(AST _t) throws RecognitionException {

		AST procedural_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around procedural statements.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t302 = _t;
			AST tmp209_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,123);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp209_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp209_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_6.member(_t.getType()))) {
						procedural_stmt(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp210_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_6.member(_t.getType()))) {
								procedural_stmt(_t);
								_t = _retTree;
							}
							else {
								break;
							}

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
			_t = __t302;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

	public final void constraint_body_compile_if(AST _t) throws RecognitionException {

		AST constraint_body_compile_if_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		Runnable finalRunnable = null;
		AST ident = null;

		RfNamedElement branchActive = null;
		// Same save-and-restore of isCompile, around constraint items.
		boolean prevIsCompile = isCompile();
		if (inputState.guessing()==0) {
			finalRunnable = new Runnable() {
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST __t200 = _t;
			AST tmp110_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,124);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {		
					if (isCompile() && tmp110_AST_in != null) {
						branchActive = getTransientResult(RfNamedElement.class, tmp110_AST_in);
						isCompile = (branchActive == SemanticUtils.IF_BRANCH_ACTIVE);
					}
				
				}
				catch (Exception e) {userExceptionHandler(e);}
			}
			expression(_t);
			_t = _retTree;
			{                // ( ... )*
				for (;;) {
					if (_t == null) _t = ASTNULL;
					if ((_tokenSet_18.member(_t.getType()))) {
						constraint_item(_t);
						_t = _retTree;
					}
					else {
						break;
					}

				}
			}
			{       // ( ... )?
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 31:
				{
					AST tmp111_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,31);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {		
							// The else branch is decided from prevIsCompile. When the outer state
							// is not compiling, the else branch stays off whatever branchActive
							// holds.
							if (prevIsCompile)
								isCompile = (branchActive == SemanticUtils.ELSE_BRANCH_ACTIVE);
						
						}
						catch (Exception e) {userExceptionHandler(e);}
					}
					{                 // ( ... )*
						for (;;) {
							if (_t == null) _t = ASTNULL;
							if ((_tokenSet_18.member(_t.getType()))) {
								constraint_item(_t);
								_t = _retTree;
							}
							else {
								break;
							}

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
			_t = __t200;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {if (finalRunnable != null) finalRunnable.run();}
		_retTree = _t;
	}

}
