package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;

/**
 * Tree walker over the parsed AST that builds the reflection model. While walking it tracks the
 * current scope layer, the determinant and whether scope layers are being set up. During guessing
 * (inputState.guessing() != 0) no model actions run.
 */
public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {

	// scope layer of the element currently being walked
	private RfDefElement currentScopeLayer;
	
	// whether scope layers are set up while walking; cleared inside template structs
	private boolean isCompile;
	
	// determinant of the current scope, restored when a package or extension is left
	private Determinant determinant;
	
	/**
	 * Walks a package node: one or more identifiers, then any number of body items. Afterwards,
	 * even if the walk fails, the determinant is reset to RfPackage.MAIN_DETERMINANT, whatever its
	 * value was on entry.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST p = null;
		
		Runnable finalRunnable = null;
		// The reset is only armed outside guessing, because during guessing setCurrentDeterminant
		// never runs.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.determinant = RfPackage.MAIN_DETERMINANT;
				}
			};
		}
		
		try {      // for error handling
			AST __t5 = _t;
			p = _t==ASTNULL ? null :(AST)_t;
			match(_t,64);
			_t = _t.getFirstChild();
			{
			// Counts identifiers so that a package node with none fails with a
			// no-viable-alternative error instead of yielding an unnamed package.
			int _cnt7=0;
			_loop7:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					package_identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt7>=1 ) { break _loop7; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt7++;
			} while (true);
			}
			
			// The scope layer and determinant are set after every identifier is matched but before
			// any body item. This lets nested items resolve against this package.
			if (inputState.guessing() == 0) {
				try {
					
					// p is the package node itself, not one of its identifier children.
					setCurrentScopeLayer(p);
					setCurrentDeterminant();
					
				} catch (Exception ex) {
					userExceptionHandler(ex); 
				}
				
			}
			
			{
			_loop9:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_4.member(_t.getType()))) {
					package_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			// Step back to the subtree root and move to its next sibling, so the caller continues
			// after the whole package.
			_t = __t5;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walk skips to the next sibling.
			// Inside guessing it is rethrown so that the guess fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void package_identifier(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void package_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 170:
			{
				import_stmt(_t);
				_t = _retTree;
				break;
			}
			case 171:
			{
				import_class_decl(_t);
				_t = _retTree;
				break;
			}
			case 172:
			{
				import_function(_t);
				_t = _retTree;
				break;
			}
			case 64:
			{
				package_declaration(_t);
				_t = _retTree;
				break;
			}
			case 5:
			{
				action_declaration(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				component_declaration(_t);
				_t = _retTree;
				break;
			}
			case 32:
			{
				enum_declaration(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 129:
			{
				struct_declaration(_t);
				_t = _retTree;
				break;
			}
			case 174:
			case 175:
			{
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				export_action(_t);
				_t = _retTree;
				break;
			}
			case 173:
			{
				target_template_function(_t);
				_t = _retTree;
				break;
			}
			case 127:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 99:
			{
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			case 140:
			{
				const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 141:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 152:
			case 153:
			case 154:
			case 155:
			{
				extend_stmt(_t);
				_t = _retTree;
				break;
			}
			case 119:
			{
				package_body_compile_if(_t);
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
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the model element recorded for the matched identifier node. Returns null during
	 * guessing, or when looking up the result raised an exception that the user handler absorbed.
	 */
	public final RfNamedElement  identifier(AST _t) throws RecognitionException {
		RfNamedElement identifier_r = null;
		
		Runnable finalRunnable = null;
		AST i;
		// The node is captured before matching, because match advances _t past it.
		i = (_t == ASTNULL) ? null : (AST)_t;
		try {      // for error handling
			// At the end of a child list _t is null. Mapping it to ASTNULL lets getType() run and
			// reach the default branch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 13:
			{
				match(_t,13);
				_t = _t.getNextSibling();
				break;
			}
			case 25:
			{
				match(_t,25);
				_t = _t.getNextSibling();
				break;
			}
			case 43:
			{
				match(_t,43);
				_t = _t.getNextSibling();
				break;
			}
			case 50:
			{
				match(_t,50);
				_t = _t.getNextSibling();
				break;
			}
			case 51:
			{
				match(_t,51);
				_t = _t.getNextSibling();
				break;
			}
			case 52:
			{
				match(_t,52);
				_t = _t.getNextSibling();
				break;
			}
			case 67:
			{
				match(_t,67);
				_t = _t.getNextSibling();
				break;
			}
			case 68:
			{
				match(_t,68);
				_t = _t.getNextSibling();
				break;
			}
			case 69:
			{
				match(_t,69);
				_t = _t.getNextSibling();
				break;
			}
			case 80:
			{
				match(_t,80);
				_t = _t.getNextSibling();
				break;
			}
			case 81:
			{
				match(_t,81);
				_t = _t.getNextSibling();
				break;
			}
			case 109:
			{
				match(_t,109);
				_t = _t.getNextSibling();
				break;
			}
			case 110:
			{
				match(_t,110);
				_t = _t.getNextSibling();
				break;
			}
			case 111:
			{
				match(_t,111);
				_t = _t.getNextSibling();
				break;
			}
			case 112:
			{
				match(_t,112);
				_t = _t.getNextSibling();
				break;
			}
			case 276:
			{
				match(_t,276);
				_t = _t.getNextSibling();
				break;
			}
			case 277:
			{
				match(_t,277);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					
					identifier_r = getTransientResult(RfNamedElement.class, i);
					
				} catch (Exception ex) {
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
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
		return identifier_r;
	}
	
	/**
	 * An empty parameter list is accepted; the loop simply ends.
	 */
	public final void template_param_decl_list(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			AST __t62 = _t;
			match(_t,214);
			_t = _t.getFirstChild();
			{
			_loop64:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==97||_t.getType()==183)) {
					template_param_decl(_t);
					_t = _retTree;
				}
				else {
					break _loop64;
				}
				
			} while (true);
			}
			_t = __t62;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Expects exactly one type identifier under the super-spec node.
	 */
	public final void super_spec(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			AST __t649 = _t;
			match(_t,249);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			_t = __t649;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void action_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 63:
			{
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case 6:
			{
				activity_declaration(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 21:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case 134:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case 159:
			case 160:
			case 161:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 136:
			{
				flow_ref_field(_t);
				_t = _retTree;
				break;
			}
			case 137:
			{
				resource_ref_field(_t);
				_t = _retTree;
				break;
			}
			case 139:
			{
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case 186:
			case 187:
			{
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case 135:
			{
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case 141:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 94:
			{
				symbol_declaration(_t);
				_t = _retTree;
				break;
			}
			case 121:
			{
				action_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case 127:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 150:
			{
				// No enclosing context is passed for scheduling constraints that appear directly
				// in an action body.
				action_scheduling_constraint_cd(_t,null);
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
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * The first group of token types is delegated to package_body_item. It has to match that
	 * method's cases exactly, or a listed type would fail there with no viable alternative.
	 */
	public final void component_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 5:
			case 19:
			case 22:
			case 32:
			case 34:
			case 64:
			case 99:
			case 119:
			case 127:
			case 129:
			case 140:
			case 141:
			case 152:
			case 153:
			case 154:
			case 155:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			{
				package_body_item(_t);
				_t = _retTree;
				break;
			}
			case 10:
			{
				object_bind_stmt(_t);
				_t = _retTree;
				break;
			}
			case 66:
			{
				component_pool_declaration(_t);
				_t = _retTree;
				break;
			}
			case 63:
			{
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case 185:
			{
				component_data_declaration(_t);
				_t = _retTree;
				break;
			}
			case 134:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case 159:
			case 160:
			case 161:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 120:
			{
				component_body_compile_if(_t);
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
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * A struct kind is either an object kind, for four token types, or a single plain token.
	 */
	public final void struct_kind(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 15:
			case 79:
			case 88:
			case 90:
			{
				object_kind(_t);
				_t = _retTree;
				break;
			}
			case 92:
			{
				match(_t,92);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void struct_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 174:
			case 175:
			{
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case 127:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case 99:
			{
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			case 134:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case 135:
			{
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case 141:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case 21:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case 186:
			case 187:
			{
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case 159:
			case 160:
			case 161:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case 122:
			{
				struct_body_compile_if(_t);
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
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one of four extension forms. Each form names the extended type and then walks the body
	 * items that fit its kind. The scope layer, determinant and isCompile saved here are restored
	 * when the extension is left, including after a recognition error.
	 */
	public final void extend_stmt(AST _t) throws RecognitionException {
		
		AST e1 = null;
		AST e2 = null;
		AST e3 = null;
		AST e4 = null;
		
		final boolean prevIsCompile = isCompile;
		final RfDefElement enclosingScopeLayer = currentScopeLayer;
		final Determinant prevDeterminant = determinant;
		
		Runnable finalRunnable = null;
		// Nothing is restored during guessing, because no action that changes the state runs then.
		if (inputState.guessing() == 0) {
			// restore the enclosing walk state once the extension is left
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.currentScopeLayer = enclosingScopeLayer;
					ModelWalker.this.determinant = prevDeterminant;
					ModelWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 155:
			{
				AST __t651 = _t;
				e2 = _t==ASTNULL ? null :(AST)_t;
				match(_t,155);
				_t = _t.getFirstChild();
				
				struct_kind(_t);
				_t = _retTree;
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// Once isCompile has been cleared by an enclosing template, nested
						// extensions set up no scope layers until the saved value is restored.
						if (isCompile) {
							setCurrentScopeLayer(e2);
							// If the named element is not an RfStruct, the cast throws inside this
							// try. The user handler receives it, and isCompile keeps its value
							// even though the scope layer has already moved.
							RfStruct rfStruct = (RfStruct)currentScopeLayer.getNamedElement();
							// The &= can only clear the flag, never set it again. Everything under
							// a template struct is walked without scope setup.
							isCompile &= !rfStruct.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop652:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop652;
					}
					
				} while (true);
				}
				_t = __t651;
				_t = _t.getNextSibling();
				break;
			}
			case 152:
			{
				AST __t653 = _t;
				e3 = _t==ASTNULL ? null :(AST)_t;
				match(_t,152);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// This form also expects an RfStruct element and uses the same template
						// check as the struct form.
						if (isCompile) {
							setCurrentScopeLayer(e3);
							RfStruct rfAction = (RfStruct)currentScopeLayer.getNamedElement();
							isCompile &= !rfAction.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop654:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop654;
					}
					
				} while (true);
				}
				_t = __t653;
				_t = _t.getNextSibling();
				break;
			}
			case 153:
			{
				AST __t655 = _t;
				e1 = _t==ASTNULL ? null :(AST)_t;
				match(_t,153);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// Among the four forms only this one updates the determinant. It must
						// follow setCurrentScopeLayer, which it depends on.
						if (isCompile) {
							setCurrentScopeLayer(e1);
							setCurrentDeterminant();
							RfStruct rfComponent = (RfStruct)currentScopeLayer.getNamedElement();
							isCompile &= !rfComponent.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop656:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop656;
					}
					
				} while (true);
				}
				_t = __t655;
				_t = _t.getNextSibling();
				break;
			}
			case 154:
			{
				AST __t657 = _t;
				e4 = _t==ASTNULL ? null :(AST)_t;
				match(_t,154);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// This form changes only the scope layer. It does no template check and
						// leaves isCompile as it is.
						if (isCompile) {
							setCurrentScopeLayer(e4);
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop658:
				do {
					if (_t==null) _t=ASTNULL;
					// The body of this form may contain only enum items. Any other child ends the
					// loop and is left unwalked.
					if ((_t.getType()==151)) {
						enum_item(_t);
						_t = _retTree;
					}
					else {
						break _loop658;
					}
					
				} while (true);
				}
				_t = __t657;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Lookahead sets used by the body loops. _tokenSet_0 gates action items, _tokenSet_1 struct
	 * items, _tokenSet_2 component items, _tokenSet_3 package identifiers and _tokenSet_4 package
	 * body items.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
}
