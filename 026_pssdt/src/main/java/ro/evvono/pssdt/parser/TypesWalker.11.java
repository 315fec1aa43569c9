package ro.evvono.pssdt.parser;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class TypesWalker extends TreeParser implements TypesWalkerTokenTypes
 {

  private RfProject rfp;
  
  private ParserPath parserPath;
  
  private boolean isCompile;

	public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

	public final void symbol_param(AST _t) throws RecognitionException {
		
		AST id = null;
		RfNamedElement type = null;
		try {      // for error handling
			type = data_type(_t);
			_t = _retTree;
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Semantic actions run only when not guessing; during syntactic-predicate lookahead
			// the walk must have no side effects on the model.
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Attach the parsed type to the field */
					if (isCompile() && id != null && type != null) {
						// The RfField was created by an earlier pass and attached to the
						// identifier node; here it only receives its type. If that pass made no
						// field, nothing is attached.
						RfField field = getTransientResult(RfField.class , id);
						if (field != null) {
							field.setAssociatedType (type);
						}
					}
					
					// Additional checks run even when no type or field was found, so they see
					// every declared identifier.
					performAdditionalSemanticChecks (id);
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery skips the offending node so walking can continue with its sibling; _t
				// is null-checked because an error may be raised past the last child.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		this._retTree = _t;
	}
	
	
	public final void function_parameter_prototype(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		AST id = null;
		RfNamedElement type = null;
		/* Needed to know if is an array parameter */
		boolean isArray = false;
		try {      // for error handling
			__t = _t;
			match(_t,178);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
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
			case 109:
			case 110:
			case 111:
			case 112:
			case 276:
			case 277:
			{
				break;
			}
			// Token 263 before the identifier also marks an array parameter, just as the trailing
			// array_dim form does.
			case 263:
			{
				match(_t,263);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			id = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			type=function_parameter_type(_t);
			_t = _retTree;
			// The children after the identifier are ordered: optional array dimension, optional
			// direction, optional default value. Token 3 marks the end of children, so each switch
			// accepts it as an empty tail.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			case 53:
			case 54:
			case 62:
			case 236:
			{
				break;
			}
			case 232:
			{
				array_dim(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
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
			switch ( _t.getType()) {
			case 3:
			case 236:
			{
				break;
			}
			case 53:
			case 54:
			case 62:
			{
				function_parameter_dir(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 236:
			{
				data_instantiation_value(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Returning to the saved parent and taking its sibling leaves _retTree just past the
			// whole parameter subtree, whichever optional children were present.
			_t = __t;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					if (isCompile() && id != null && type != null) {
						RfField field = getTransientResult(RfField.class, id);
						if (field != null) {
							if (isArray) {
							  // Array parameters are wrapped as a list collection, while
							  // data_instantiation wraps arrays with createArray; the wrapper is
							  // scoped to the field so its lookup resolves from there.
							  type = RfCollectionType.createList(rfp, type, field.getDataType());
							  type.setEnclosingScope(field);
							}
							field.setAssociatedType(type);
						}
					}
					
					performAdditionalSemanticChecks(id);
				}
				catch (Exception ex) {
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
			this._retTree = _t;
		}
		
	/**
	 * Returns the parameter type; for generic or category-only forms a fresh RfPredefinedType is
	 * built. The value stays null when a RecognitionException is reported or a user handler
	 * swallows an exception, so callers must accept null.
	 */
	public final RfNamedElement  function_parameter_type(AST _t) throws RecognitionException {
		RfNamedElement type;
		
		type= null;
		StructKind category = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 5:
			case 15:
			case 19:
			case 76:
			case 79:
			case 88:
			case 90:
			case 92:
			{
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 5:
				case 15:
				case 19:
				case 79:
				case 88:
				case 90:
				case 92:
				{
					break;
				}
				case 76:
				{
					match(_t,76);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				category=type_category(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						// Only the category is kept; the label string is shared by every generic
						// parameter type.
						type = new RfPredefinedType(category, "Generic parameter type");
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 97:
			{
				match(_t,97);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = new RfPredefinedType(StructKind.GENERIC, "Generic parameter type");
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 183:
			{
				type = data_type(_t);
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
			this._retTree = _t;
			return type;
		}
		
	public final void function_parameter_dir(AST _t) throws RecognitionException {
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 53:
			{
				match(_t,53);
				_t = _t.getNextSibling();
				break;
			}
			case 54:
			{
				match(_t,54);
				_t = _t.getNextSibling();
				break;
			}
			case 62:
			{
				match(_t,62);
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
			this._retTree = _t;
		}
		
		
	/**
	 * Walks a data declaration: type, name, optional array dimension, then optional initial value,
	 * in that order.
	 */
	public final void data_instantiation(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		/* Type */
		AST data_type_node = null;
		/* Instantiation Id */
		AST data_inst_id = null;
		RfNamedElement temp = null;
		/* Needed to know if is an array parameter */
		boolean isArray = false;
		try {      // for error handling
			{
			__t = _t;
			match(_t,184);
			_t = _t.getFirstChild();
			data_type_node = _t==ASTNULL ? null : _t;
			temp=data_type(_t);
			_t = _retTree;
			data_inst_id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 232:
			{
				array_dim(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						isArray = true;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 3:
			case 236:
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
			case 236:
			{
				data_instantiation_value(_t);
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
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Check that the type is valid in the parser path context */
					SemanticUtils.checkAllowedAssociatedType(rfp, data_type_node, temp, parserPath);
					
					/* Attach the parsed type to the field */
					if (isCompile() && data_inst_id != null && temp != null) {
						RfField field = getTransientResult(RfField.class, data_inst_id);
						if (field != null) {
							if (isArray) {
							  // Array declarations wrap the element type in an array collection
							  // whose enclosing scope is the field; a non-array field gets the
							  // parsed type directly.
							  temp = RfCollectionType.createArray(rfp, temp, field.getDataType());
							  temp.setEnclosingScope(field);
							}
							field.setAssociatedType(temp);
						}
					}
					
					performAdditionalSemanticChecks(data_inst_id);
				}
				catch (Exception ex) {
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
			this._retTree = _t;
		}
		
	/**
	 * Attaches the covergroup type, looked up from the type identifier node, to the instance
	 * field.
	 */
	public final void covergroup_type_instantiation(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		/* Type */
		AST typeNode = null;
		AST idNode = null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,186);
			_t = _t.getFirstChild();
			typeNode = _t==ASTNULL ? null : _t;
			type_identifier(_t);
			_t = _retTree;
			idNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			covergroup_portmap_list(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 103:
			{
				covergroup_with(_t);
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
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					// Only typeNode and idNode are checked; nt itself may be null, and the field
					// would then be given a null associated type.
					if (isCompile() && idNode != null && typeNode != null)
					{
						RfNamedElement nt = getTransientResult(RfNamedElement.class, typeNode);
						RfField field = getTransientResult(RfField.class, idNode);
						if (field != null)
						{
							field.setAssociatedType(nt);
						}
					}
					
					performAdditionalSemanticChecks(idNode);
					
				}
				catch (Exception ex) {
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
			this._retTree = _t;
		}
		
	public final void covergroup_portmap_list(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 189:
			{
				__t = _t;
				match(_t,189);
				_t = _t.getFirstChild();
				// A portmap list of node 189 may hold zero port mappings; the loop stops at the
				// first child that is not token 261.
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==261)) {
						covergroup_portmap(_t);
						_t = _retTree;
					}
					else {
						break;
					}
					
				}
				_t = __t;
				_t = _t.getNextSibling();
				break;
			}
			case 190:
			{
				__t = _t;
				match(_t,190);
				_t = _t.getFirstChild();
				{ // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					// The positional form of node 190 accepts any number of expressions, including
					// none, filtered by _tokenSet_13.
					if ((_tokenSet_13.member(_t.getType()))) {
						expression(_t);
						_t = _retTree;
					}
					else {
						break;
					}
					
				}
				}
				_t = __t;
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
			this._retTree = _t;
		}
		
	public final void covergroup_with(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,103);
			_t = _t.getFirstChild();
			{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				// The with-clause accepts only option tokens 61 and 98; on anything else,
				// including the ASTNULL end marker, the walker climbs back to the with node and
				// moves to its next sibling before leaving.
				if (_t.getType()!=61 && _t.getType()!=98) {
					_t = __t;
					_t = _t.getNextSibling();
					break;
				}
				covergroup_option(_t);
				_t = _retTree;
			}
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
			this._retTree = _t;
		}
		
	/**
	 * Resolves the collection type made earlier for the container node and fills in its element
	 * types. Arrays and lists set only the data type, sets only the key, and maps both. Returns
	 * null when no collection was recorded or on a reported error.
	 */
	public final RfCollectionType  container_data_type(AST _t) throws RecognitionException {
		RfCollectionType type;
		
		// Store AST node
		AST __t=null;
		
		/* Collection structure */
		AST list_type_node = null;
		AST set_type_node = null;
		AST map_type_node = null;
		AST array_type_node = null;
		type = null;
		/* Elements types */
		RfNamedElement keyElementType = null;
		RfNamedElement dataElementType = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 109:
			{
				__t = _t;
				array_type_node = _t==ASTNULL ? null : _t;
				match(_t,109);
				_t = _t.getFirstChild();
				dataElementType=data_type(_t);
				_t = _retTree;
				// The size expression is walked but not used here; only the element type feeds the
				// collection.
				constant_expression(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, array_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, null, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 110:
			{
				__t = _t;
				list_type_node = _t==ASTNULL ? null : _t;
				match(_t,110);
				_t = _t.getFirstChild();
				dataElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, list_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, null, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 111:
			{
				__t = _t;
				map_type_node = _t==ASTNULL ? null : _t;
				match(_t,111);
				_t = _t.getFirstChild();
				keyElementType=data_type(_t);
				_t = _retTree;
				dataElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, map_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, keyElementType, dataElementType);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case 112:
			{
				__t = _t;
				set_type_node = _t==ASTNULL ? null : _t;
				match(_t,112);
				_t = _t.getFirstChild();
				keyElementType=data_type(_t);
				_t = _retTree;
				_t = __t;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {      // for error handling
						type = getTransientResult(RfCollectionType.class, set_type_node);
						if(type != null)
						{
							type.setAssociatedType(rfp, keyElementType, null);
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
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
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			this._retTree = _t;
			return type;
		}
		
	/**
	 * Walks a const declaration: one data type followed by one or more name-value instantiations.
	 */
	public final void const_field_declaration(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		RfNamedElement dataType = null;
		try {      // for error handling
			__t = _t;
			match(_t,140);
			_t = _t.getFirstChild();
			dataType=data_type(_t);
			_t = _retTree;
			{
			int _cnt276=0;
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==184)) {
					// Every instantiation shares the single type parsed once for the declaration.
					const_data_instantiation(_t, dataType);
					_t = _retTree;
				}
				else {
					break;
				}
				
				_cnt276++;
			}
			// At least one instantiation must follow the type, so an empty const declaration is a
			// syntax error.
			if ( _cnt276<1 ) {throw getNoViableAltException(_t);}
			}  // ( ... )+
			_t = __t;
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
			this._retTree = _t;
		}
		
	public final void const_data_instantiation(AST _t,
		RfNamedElement dataType
	) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		
		AST data_inst_id = null;
		try {      // for error handling
			{
			__t = _t;
			match(_t,184);
			_t = _t.getFirstChild();
			data_inst_id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// A const instantiation always requires a value, unlike data_instantiation where it is
			// optional.
			data_instantiation_value(_t);
			_t = _retTree;
			_t = __t;
			_t = _t.getNextSibling();
			}
			if ( inputState.guessing()==0 ) {
				try {      // for error handling
					/* Attach the declared type to the field */
					if (isCompile() && data_inst_id != null && dataType != null) {
						RfField field = getTransientResult(RfField.class, data_inst_id);
						if (field != null) {
							
							field.setAssociatedType(dataType);
						}
					}
					
					performAdditionalSemanticChecks(data_inst_id);
					
				}
				catch (Exception ex) {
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
			this._retTree = _t;
		}
		
	/**
	 * Same as const_field_declaration but for the static const node 141; both delegate to
	 * const_data_instantiation.
	 */
	public final void static_const_field_declaration(AST _t) throws RecognitionException {
		
		// Store AST node
		AST __t=null;
		RfNamedElement dataType = null;
		try {      // for error handling
			__t = _t;
			match(_t,141);
			_t = _t.getFirstChild();
			dataType=data_type(_t);
			_t = _retTree;
			{
			int _cnt280=0;
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==184)) {
					const_data_instantiation(_t, dataType);
					_t = _retTree;
				}
				else {
					break;
				}
				
				_cnt280++;
			}
			if ( _cnt280<1 ) {throw getNoViableAltException(_t);}
			}  // ( ... )+
			_t = __t;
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
			this._retTree = _t;
		}
		
	}
