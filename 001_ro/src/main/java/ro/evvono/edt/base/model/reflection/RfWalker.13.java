package ro.evvono.edt.base.model.reflection;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	/**
	 * The project model.
	 */
	private RfProject			project							= null;
	private boolean				enabled							= false;

	static final int					MODE_NONE						= 0;
	static final int					KIND_VALUE					= 1;

	/**
	 * Class used to extract information about an argument of a method.
	 */
	class Arg {
		/**
		 * Name of the argument.
		 */
		String name;
		/**
		 * Type of the argument.
		 */
		WrapperType type;
		/**
		 * AST node of the argument.
		 */
		AST node;

		public Arg(String name, WrapperType type, AST node) {
			this.name = name;
			this.type = type;
			this.node = node;
		}
	}

	/**
	 * Description of the variable referring to the current item.
	 */
	private static final String	currentItemDescription2 = "Variable referring to the current item.";

	/**
	 * Tokens that may follow the name of a field member declared without a type.
	 */
	public static final BitSet FIELD_MEMBER_FOLLOW_SET = new BitSet(tokenSet7Bits());

	/**
	 * Parses a parameter.
	 * @param _t
	 *          the AST node
	 * @throws RecognitionException
	 */
	public final Arg  parameter(AST _t) throws RecognitionException {Arg arg=null;
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST arg_name = null;
		
		// A parameter with no type subtree keeps typeFromName = true.
		WrapperType type = new WrapperType();
		type.typeFromName = true;
		
		try {      // for error handling
			AST root = _t;
			match(_t,382);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 383:
				{
					match(_t,383);
					_t = _t.getNextSibling();
					break;
				}
				case 293:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// Captured before identifier() advances _t, so the name node can be linked to the
			// model later.
			arg_name = _t==ASTNULL ? null :(AST)_t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 181:
				{
					break;
				}
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					{
						type_1(_t,type);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								// the type is given explicitly, not taken from the name
								type.typeFromName = false;
							} catch (Exception e) {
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
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 181:
				{
					parameter_default_value(_t);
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
			// The model is updated only on the real pass, not while guessing, and only when both
			// the parameter node and its name exist; otherwise null is returned.
			if ( inputState.guessing() ==0 && arg_name != null && parameter_AST_in != null) {
				try {
					String name = arg_name.getText();
					type.line = lineInfoOf(arg_name);
					type.def = ((EAST)parameter_AST_in).getMeta("type");
					type.argDefault = ((EAST)parameter_AST_in).getMeta("exp");
					
					// Retrieve the comment
					type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
					arg = new Arg(name, type,arg_name);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// Always step from the parameter root to its sibling, whatever children were consumed,
			// so the caller resumes at the next parameter.
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Error recovery skips one sibling and keeps walking; while guessing, the
				// exception is rethrown so the guess fails.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return arg;
	}
	
	public final void parameter_default_value(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,181);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
/**
 * Handles a 'SLNTypeStatement'.
 * 
 * @param _t - The AST node
 * @throws RecognitionException
 */
public final void sln_type_statement(AST _t) throws RecognitionException {
	
	AST t = null;
	AST name = null;
	
	WrapperType type = new WrapperType();
	
	// Type kind used when the statement has no encapsulation prefix.
	int typeKind = 16;
	
	try {      // for error handling
		AST root = _t;
		t = _t==ASTNULL ? null :(AST)_t;
		match(_t,27);
		_t = _t.getFirstChild();
		
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 361:
			{
				{
					statement_encap(_t);
					_t = _retTree;
					if ( inputState.guessing() ==0 ) {
						try {
							// An encapsulation prefix changes the kind passed to startSLNType from
							// 16 to 8.
							typeKind = 8;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				break;
			}
			case 293:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		name = _t==ASTNULL ? null :(AST)_t;
		identifier(_t);
		_t = _retTree;
		type_1(_t,type);
		// The root is restored before the model is updated, so _retTree points past this statement
		// even if the model call fails.
		_t = root;
		_t = _t.getNextSibling();
		if ( inputState.guessing() ==0 ) {
			try {
				// Add the type to the project model
				if (t != null && name != null) {
					type.line = lineInfoOf(name);
					type.name = name.getText();
					type.def = ((EAST)t).getMeta("type");
					
					// collect comments
					type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
					
					// startSLNType and endType are called back to back, so the type scope is
					// empty; the container is kept only so the name and statement nodes can be
					// linked to the model.
					RfProject.ElementContainer scopeContainer = project.startSLNType(type, typeKind, ((EAST)name).getReparseStack());
					project.endType();
					
					// register the transient link
					((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
					((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
					((EAST)t).transientScope = scopeContainer == null ? null : scopeContainer.def;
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
	}
	_retTree = _t;
}
	
	public final void sln_extend_type_statement(AST _t) throws RecognitionException {
		
		AST t = null;
		AST name = null;
		
		WrapperType type = new WrapperType();
		
		LineInfo lineInfo = null;
		
		try {      // for error handling
			AST root = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,34);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 293:
				{
					{
						AST id = _t==ASTNULL ? null :(AST)_t;
						identifier(_t);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								// Set only on the real pass, so when guessing name stays null and
								// the model is never updated.
								if (id != null) {
									name = id;
									lineInfo = lineInfoOf(id);
									type.baseName = id.getText();
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					break;
				}
				case 409:
				{
					{
						AST id = _t==ASTNULL ? null :(AST)_t;
						// For a qualified name the base name is filled in by qualified_type_1, not
						// here.
						qualified_type_1(_t,type,1);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								if (id != null) {
									name = id;
									lineInfo = lineInfoOf(id);
								}
							} catch (Exception e) {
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
			// The return tree from enum_item_list_1 is not used because the root's sibling is
			// taken right after.
			enum_item_list_1(_t,type);
			_t = root;
			_t = _t.getNextSibling();
			if ( inputState.guessing() ==0 ) {
				try {
					// Add the extend type to the project model
					if (t != null && name != null) {
						type.def = ((EAST)t).getMeta("type");
						type.line = lineInfo;
						type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
						
						RfProject.ElementContainer scopeContainer = project.startSLNExtendType(type);
						project.endExtendType();
						
						// register the transient link
						((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
						((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
						((EAST)t).transientScope = scopeContainer == null ? null : scopeContainer.def;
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
		}
		_retTree = _t;
	}
	
	public final void field_struct_member(AST _t) throws RecognitionException {
		
		AST m = null;
		AST name = null;
		
		WrapperType type = new WrapperType();
		type.typeFromName = true;
		
		try {      // for error handling
			AST root = _t;
			m = _t==ASTNULL ? null :(AST)_t;
			match(_t,59);
			_t = _t.getFirstChild();
			name = _t==ASTNULL ? null :(AST)_t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == 60) {
					field_type_1(_t,type);
					_t = _retTree;
					if ( inputState.guessing() ==0 ) {
						try {
							// the type is given explicitly, not taken from the name
							type.typeFromName = false;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (!FIELD_MEMBER_FOLLOW_SET.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
			}
			if ( inputState.guessing() ==0 && m != null && name != null) {
				try {
					// A field whose type comes from a sample counts as explicitly typed even when
					// no type subtree was written.
					if (((EAST)m).getMeta("sdl_type_from_sample") != null)
						type.typeFromName = false;
					
					type.line = lineInfoOf(name);
					type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
					type.def = ((EAST)m).getMeta("type");
					
					// Without a base name the type falls back to its own name.
					if (type.baseName == null)
						type.baseName = type.name;
					
					// Visibility defaults to 16; private (2), protected (4) and package (8)
					// replace it, checked in that order, so only the first matching meta counts.
					int m_attributes = 16;
					if (((EAST)m).getMeta("private") != null)
						m_attributes = 2;
					else if (((EAST)m).getMeta("protected") != null)
						m_attributes = 4;
					else if (((EAST)m).getMeta("package") != null)
						m_attributes = 8;
					
					// Static and const are OR-ed on top of the visibility bits; for example a
					// private static const field gives 2 | 0x20 | 0x40 = 0x62.
					if (((EAST)m).getMeta("static") != null)
						m_attributes |= 0x20;
					
					if (((EAST)m).getMeta("const") != null)
						m_attributes |= 0x40;
					
					if (((EAST)m).getMeta("dollar") != null)
						type.isDollar = true;	
					
					// The model element is created before the initializer, constraints and member
					// block are walked, so the 'it' variable and action block opened later are
					// nested under this field.
					RfProject.ElementContainer scopeContainer = project.startField(name.getText(), type, ((EAST)m).getMeta("instance") != null, ((EAST)m).getMeta("not_generated") == null, ((EAST)m).getMeta("physical") != null, m_attributes, false, ((EAST)m).getMeta("sdl_scenario_param") != null, ((EAST)name).getReparseStack());
					
					// register the transient link
					((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
					((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
					((EAST)m).transientScope = scopeContainer == null ? null : scopeContainer.def;
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				// The optional trailing parts must come in a fixed order: initializer, keeping
				// constraints (463), constraint (488), sample value (489), sample event (490),
				// sample where (491), then member block (486). Each switch accepts only the tokens
				// that may still follow, and 3 ends the child list.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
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
				case 3:
				case 463:
				case 486:
				case 488:
				case 489:
				case 490:
				case 491:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 463:
				{
					sln_field_keeping_constraints(_t,type);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 488:
				case 489:
				case 490:
				case 491:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 488:
				{
					sdl_field_constraint(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 489:
				case 490:
				case 491:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 489:
				{
					sdl_field_sample_value(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 490:
				case 491:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 490:
				{
					sdl_field_sample_event(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 491:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 491:
				{
					sdl_field_sample_where(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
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
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 486:
				{
					sdl_field_member_block(_t,type);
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
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sln_field_keeping_constraints(AST _t, WrapperType type) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,463);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 185:
				case 186:
				case 187:
				{
					expr_list_ext_3(_t,type);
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
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_field_constraint(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,488);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_field_sample_value(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,489);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_field_sample_event(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,490);
			_t = _t.getFirstChild();
			event(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_field_sample_where(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,491);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void sdl_field_member_block(AST _t, WrapperType type) throws RecognitionException {
		
		AST b = null;
		Runnable exitHandler = null;
		
		// A one-element array so the anonymous Runnable can see a flag that is set later; the
		// action block is closed on exit only if it was actually started.
		boolean[] startActivity = new boolean[]{false};
		if (inputState.guessing()==0) {
			// closes the action block when the rule is left
			exitHandler = new Runnable() {
				public void run() {
					if (startActivity[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST root = _t;
			b = _t==ASTNULL ? null :(AST)_t;
			match(_t,486);
			_t = _t.getFirstChild();
			
			if (inputState.guessing() == 0) {
				try {
					if (b != null) {
						LineInfo startLineInfo = lineInfoOf(b);
						// The block spans from this node's position to the end position stored in
						// its "endLineInfo" meta.
						LineInfo endLineInfo = adjustLineInfo(parseLineInfo(((EAST)b).getMeta("endLineInfo")));
						RfActionBlockLayer bbi = project.startActionBlock(new WrapperActionBlock(startLineInfo,endLineInfo,RfActionBlockLayer.ActionKind.OTHER), false);
						// Set only after startActionBlock returns; if that call throws, the exit
						// handler will not call endActionBlock for a block that was never opened.
						startActivity[0] = true;
						((EAST)b).transientScope = bbi;
						// add the 'it' var specific to a field constraint
						project.startItVar("it", type, RfProject.VariableKind.IT);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			
			{
				memberLoop:
					do {
						if (_t==null) _t=ASTNULL;
						// Member children are consumed until the first node that is not 487, 493
						// or 494; zero members is allowed.
						if (_t.getType()==487 || _t.getType()==493 || _t.getType()==494) {
							sdl_field_member(_t);
							_t = _retTree;
						}
						else {
							break memberLoop;
						}
						
					} while (true);
				}
				_t = root;
				_t = _t.getNextSibling();
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			finally {
				// Runs even when a RecognitionException escapes during guessing, so an action
				// block opened by this rule is always paired with endActionBlock; exitHandler is
				// null while guessing, so nothing is closed then.
				if (exitHandler != null) {
					exitHandler.run();
				}
			}
			_retTree = _t;
		}
		
	public final void sdl_tool_define_statement(AST _t) throws RecognitionException {
		
		AST ss = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,502);
			_t = _t.getFirstChild();
			ss = _t==ASTNULL ? null :(AST)_t;
			// _retTree is not read, because walking resumes from the root's sibling.
			identifier(_t);
			_t = root;
			_t = _t.getNextSibling();
			if ( inputState.guessing() ==0 ) {
				try {
					if (ss != null) {
						LineInfo startLineInfo = lineInfoOf(ss);
						// Both transient links stay null when the project returns no container.
						RfProject.ElementContainer scopeContainer = project.startSDLToolDefineStatement(ss.getText(), startLineInfo, ((EAST)ss).getReparseStack());
						
						((EAST)ss).transientScope = scopeContainer == null ? null : scopeContainer.def;
						((EAST)ss).transientResult = scopeContainer == null ? null : scopeContainer.element;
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
		}
		_retTree = _t;
	}
	
}
