package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Tree walker over the parsed AST that resolves qualified names, opens model containers in the
 * project and registers each handled node; every walk method leaves the next unvisited sibling in
 * _retTree.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {
	public static final RfNamedElement defaultElement = SemanticWalker.defaultElement;
	private RfProject project;

	public static final BitSet lookaheadSet1 = new BitSet(lookaheadSet1Bits());

	public static final BitSet lookaheadSet3 = new BitSet(lookaheadSet3Bits());

	public static final BitSet lookaheadSet4 = new BitSet(lookaheadSet4Bits());

	public final void walkProperty(AST _t, final String packagePrefix) throws RecognitionException {
		
		// ASTNULL is mapped to null so later checks can test for a missing node with a plain null
		// comparison.
		AST property_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,41);
			_t = _t.getFirstChild();
			
			// A missing first child becomes ASTNULL so that getType() can be called and the
			// default branch reports a no-viable-alternative error instead of a
			// NullPointerException.
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			// An optional name comes first; the other cases accept a body with no name, leaving
			// aComplexName null.
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			// While guessing, name qualification is skipped and the bare package prefix is passed
			// on, so side effects happen only in real walks.
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.qualifyName(packagePrefix, aComplexName, property_AST_in);
				}
				catch (Exception ex) {
					// Failures in qualification are passed to handleException, and the walk goes
					// on with the unqualified prefix.
					handleException(ex);
				}
			}
			
			walkQualifiedBlock(_t, property_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
					_t = _retTree;
					break;
				}
				// Token type 3 marks the end of the child list, so the trailing block is optional.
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
			// After the children, the walk goes back to the root and on to its next sibling, so
			// the caller continues after this whole subtree.
			_t = root;
			_t = _t.getNextSibling();
			
			// The node is registered only after its children have been walked, and never while
			// guessing.
			if(inputState.guessing()==0) {
				try {
					project.registerAst(property_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			// In a real walk the error is reported and the walk skips one sibling to recover;
			// while guessing, the error is rethrown so the enclosing guess fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkVarDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST vardecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,44);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			// Here the name can be followed directly by an import list as well as by the body.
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.qualifyName(packagePrefix, aComplexName, vardecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				// The import list is walked before the qualified block, so it has to come first
				// among the children.
				case 115:
				{
					walkImportList(_t);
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
			walkQualifiedBlock(_t, vardecl_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(vardecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkParameter(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,47);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.qualifyName(packagePrefix, aComplexName, parameter_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 115:
				{
					walkImportList(_t);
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
			walkQualifiedBlock(_t, parameter_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(parameter_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkConstructor(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST constructor_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = qualifyName(packagePrefix, aComplexName, constructor_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 115:
				{
					walkImportList(_t);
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
			walkQualifiedBlock(_t, constructor_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(constructor_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkClassDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST classDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		// A one-slot array lets the anonymous Runnable see a value that is assigned later, which a
		// plain local could not.
		RfProject.ElementContainer classContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			// The container is filled only after the tree is walked, so this deferred block closes
			// it in the finally clause, even when a recognition error cut the walk short; it does
			// nothing while guessing, since no container is opened then.
			includeBlock = new Runnable() { public void run() {
				if(classContainer[0] != null)
					project.endUnusedBlock(classContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,14);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = qualifyName(packagePrefix, aComplexName, classDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkNameList(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if( inputState.guessing()==0 ) {
				try {
					// When the walk started at ASTNULL, no container is opened and nothing is
					// registered.
					if(classDecl_AST_in != null) {
						
						// With no explicit name, the container is named after the qualified
						// prefix, and its start position is taken from the declaration node
						// itself.
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = lineInfoOf( (aComplexName != null) ? aComplexName : classDecl_AST_in );
						// The end position is read from the node's endLineInfo metadata, which
						// assumes the node is an EAST.
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)classDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = buildCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						classContainer[0] = project.beginScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						// Scope is attached twice: once for the name within the declaration, and
						// once for the declaration node on its own.
						attachScope(classContainer[0], classDecl_AST_in, aComplexName);
						
						attachScope(classContainer[0], null, classDecl_AST_in);
						
						project.registerAst(classDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkEnumDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST enumDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		RfProject.ElementContainer enumContainer[] = new RfProject.ElementContainer[1];
		AST enumName = null;
		AST[] aField = new AST[1];
		
		if (inputState.guessing()==0) {
			// Closing the enum container and then adding the initializer node as a field both wait
			// for the finally clause, so the field is created after the container is ended and
			// never while guessing.
			includeBlock = new Runnable() { public void run() {
				if(enumContainer[0] != null) {
					project.endUnusedBlock(enumContainer[0]);
					if(aField[0] != null) {
						final LineInfo fieldLineInfo = lineInfoOf(aField[0]);
						RfProject.ElementContainer field = project.beginField(aField[0].getText(),
								FieldModifier.NONE,
								null, fieldLineInfo, fieldLineInfo, null);
						attachScope(field, null, aField[0]);
					}
				}
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,65);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = qualifyName(packagePrefix, aComplexName, enumDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			// The node returned by the initializer walk becomes the enum's field only in a real
			// walk, through aField set below.
			enumName = walkInitializer(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if(inputState.guessing()==0) {
				try {
					if(enumDecl_AST_in != null) {
						
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = lineInfoOf( (aComplexName != null) ? aComplexName : enumDecl_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)enumDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = buildCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						// This is set before the container is opened, but it is read only when the
						// deferred block runs in finally.
						aField[0] = enumName;
						enumContainer[0] = project.beginScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						attachScope(enumContainer[0], enumDecl_AST_in, aComplexName);
						
						attachScope(enumContainer[0], null, enumDecl_AST_in);
						
						project.registerAst(enumDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkInterfaceDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST interfaceDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		RfProject.ElementContainer intfContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(intfContainer[0] != null)
					project.endUnusedBlock(intfContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,7);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = qualifyName(packagePrefix, aComplexName, interfaceDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkNameList(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if( inputState.guessing()==0 ) {
				try {
					if(interfaceDecl_AST_in != null) {
						
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = lineInfoOf( (aComplexName != null) ? aComplexName : interfaceDecl_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)interfaceDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = buildCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						intfContainer[0] = project.beginScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						attachScope(intfContainer[0], interfaceDecl_AST_in, aComplexName);
						
						attachScope(intfContainer[0], null, interfaceDecl_AST_in);
						
						project.registerAst(interfaceDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Opens a container for a member body, using the outer declaration and an optional name, then
	 * walks one or more statements from lookaheadSet4.
	 */
	public final void walkMembers(AST _t,
			AST members_AST_in,
			AST containerName,
			final String packagePrefix,
			AST anIdentifier) throws RecognitionException {
		
		AST members_AST_in2 = (_t == ASTNULL) ? null : _t;
		Runnable includeBlock = null;
		int count=0;
		RfProject.ElementContainer memberContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(memberContainer[0] != null)
					project.endUnusedBlock(memberContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,97);
			_t = _t.getFirstChild();
			
			if(inputState.guessing()==0) {
				try {
					// A container is opened only when both the outer declaration and the member
					// node exist.
					if(members_AST_in != null && members_AST_in2 != null) {
						
						// With no containerName node, the package prefix names the container, and
						// the start position falls back to the outer declaration.
						final String containerName1 = (containerName != null) ? containerName.getText() : packagePrefix;
						final LineInfo containerLineInfo = lineInfoOf( (containerName != null) ? containerName : members_AST_in );
						// The end position comes from the member node, not from the outer
						// declaration.
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)members_AST_in2).getMeta("endLineInfo") );
						final CommentBlock commentBlock = buildCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						memberContainer[0] = project.beginScenarioInvocation(containerName1, containerLineInfo, containerEndLineInfo, commentBlock);
						attachScope(memberContainer[0], members_AST_in2, containerName);
						attachScope(memberContainer[0], members_AST_in2, members_AST_in);
						
						attachScope(memberContainer[0], null, members_AST_in2);
						
						// An optional identifier becomes a field with no modifier, placed at its
						// own position for both start and end.
						if(anIdentifier != null) {
							final LineInfo identifierLineInfo = lineInfoOf(anIdentifier);
							RfProject.ElementContainer identifier = project.beginField(anIdentifier.getText(),
									FieldModifier.NONE,
									null, identifierLineInfo, identifierLineInfo, null);
							
							attachScope(identifier, null, anIdentifier);
						}
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			// This is a one-or-more loop: an empty member list throws at the first pass, while
			// after at least one statement a non-matching token just ends the loop.
			count=0;
			{
				memberLoop:
				do {
					if (_t == null) _t=ASTNULL;
					if ((lookaheadSet4.member(_t.getType()))) {
						visitStatement(_t,packagePrefix);
						_t = _retTree;
					}
					else {
						if ( count>=1 ) { break memberLoop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	public final void walkFieldDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST fielddecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		AST semiNode = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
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
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.qualifyName(packagePrefix, aComplexName, fielddecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkQualifiedBlock(_t, fielddecl_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				// An optional separator node may follow, with its own qualified block resolved
				// under the same complexName and no name node of its own.
				case 13:
				{
					semiNode = _t;
					match(_t,13);
					_t = _t.getNextSibling();
					walkQualifiedBlock(_t, semiNode, null, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(fielddecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a list of member declarations separated by token 140; the list may be empty or start
	 * with a separator.
	 */
	public final void walkNameList(AST _t) throws RecognitionException {
		
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 29:
			case 89:
			case 95:
			case 144:
			{
				walkMemberDeclaration(_t);
				_t = _retTree;
				break;
			}
			// An empty list (type 3) or a leading separator skips the first declaration; every
			// separator after that must be followed by a declaration.
			case 3:
			case 140:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			while (true) {
				if (_t == null) _t=ASTNULL;
				if ((_t.getType()==140)) {
					match(_t,140);
					_t = _t.getNextSibling();
					walkMemberDeclaration(_t);
					_t = _retTree;
				}
				else {
					break;
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}
}
