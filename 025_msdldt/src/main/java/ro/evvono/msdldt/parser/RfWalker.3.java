package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * This is the walker that traverses the tree created by the parser in order to 
 * create the semantic information.
 * <p>
 * Most data is placed in the model through the {@link RfProject} helper class.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{
   /** Plain reference to the main {@link RfProject}. */
   private RfProject rfp;
   /** Info about the data used by the semantic algorithm. */
   private ParserPath parserPath;
   /** The index of the source file. */
   private int fileIndex;
   /** Transient information about the file being parsed. */
   private RfFileDef fileDef;
   
   /**
    * Walks an expression subtree only to consume it; no model data is produced here. Binary
    * operator nodes hold two operand children, node 130 holds three, and unary nodes hold one.
    * Each branch saves the operator node and then steps to its sibling, so _retTree always points
    * past the whole expression.
    */
   public final void expression(AST _t) throws RecognitionException {
      
      Runnable finalRunnable = null;
   
      
      try {      // for error handling
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 5:
         {
            AST __t153 = _t;
            match(_t,5);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t153;
            _t = _t.getNextSibling();
            break;
         }
         case 21:
         {
            match(_t,21);
            _t = _t.getNextSibling();
            break;
         }
         case 27:
         {
            AST __t154 = _t;
            match(_t,27);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            // one or more range expressions
            int _cnt273 = 0;
            // At least one range expression must follow the first operand. If none matches, a
            // no-viable-alternative error is raised, and the loop stops at the first non-range
            // token after one or more matches.
            while (true) {
               if (_t==null) _t=ASTNULL;
               if (_t.getType() == 85 || _t.getType() == 88) {
                  range_expr(_t);
                  _t = _retTree;
               }
               else {
                  if (_cnt273 >= 1) {
                     break;
                  }
                  throw getNoViableAltException(_t);
               }
               _cnt273++;
            }
            {
            // An optional trailing token 77 may close the range list. Type 3 is the end of the
            // child list, so a missing token is accepted.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case 77:
            {
               match(_t,77);
               _t = _t.getNextSibling();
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
            _t = __t154;
            _t = _t.getNextSibling();
            break;
         }
         case 38:
         {
            match(_t,38);
            _t = _t.getNextSibling();
            break;
         }
         case 42:
         {
            AST __t155 = _t;
            match(_t,42);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t155;
            _t = _t.getNextSibling();
            break;
         }
         case 60:
         {
            match(_t,60);
            _t = _t.getNextSibling();
            break;
         }
         case 66:
         {
            AST __t156 = _t;
            match(_t,66);
            _t = _t.getFirstChild();
            // zero or more number/expression pairs
            while (true) {
               if (_t==null) _t=ASTNULL;
               if (_t.getType() != 152) {
                  break;
               }
               number(_t);
               _t = _retTree;
               expression(_t);
               _t = _retTree;
            }
            _t = __t156;
            _t = _t.getNextSibling();
            break;
         }
         case 74:
         case 75:
         {
            string(_t);
            _t = _retTree;
            break;
         }
         case 82:
         {
            AST __t157 = _t;
            match(_t,82);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t157;
            _t = _t.getNextSibling();
            break;
         }
         case 83:
         {
            AST __t158 = _t;
            match(_t,83);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t158;
            _t = _t.getNextSibling();
            break;
         }
         case 84:
         {
            AST __t159 = _t;
            match(_t,84);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t159;
            _t = _t.getNextSibling();
            break;
         }
         case 85:
         case 88:
         {
            range_expr(_t);
            _t = _retTree;
            {
            // The optional token 77 after a top-level range is told apart by looking ahead at the
            // next sibling. Any token that can start another expression, or type 3 at the end of
            // the children, means the token is absent.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case 77:
            {
               match(_t,77);
               _t = _t.getNextSibling();
               break;
            }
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
            case 143:
            case 152:
            {
               break;
            }
            default:
            {
               throw getNoViableAltException(_t);
            }
            }
            }
            break;
         }
         case 90:
         {
            hierarchical_expr(_t);
            _t = _retTree;
            break;
         }
         case 122:
         {
            AST __t160 = _t;
            match(_t,122);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t160;
            _t = _t.getNextSibling();
            break;
         }
         case 123:
         {
            AST __t161 = _t;
            match(_t,123);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t161;
            _t = _t.getNextSibling();
            break;
         }
         case 130:
         {
            AST __t162 = _t;
            match(_t,130);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t162;
            _t = _t.getNextSibling();
            break;
         }
         case 131:
         {
            AST __t163 = _t;
            match(_t,131);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t163;
            _t = _t.getNextSibling();
            break;
         }
         case 132:
         {
            AST __t164 = _t;
            match(_t,132);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t164;
            _t = _t.getNextSibling();
            break;
         }
         case 133:
         {
            AST __t165 = _t;
            match(_t,133);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t165;
            _t = _t.getNextSibling();
            break;
         }
         case 134:
         {
            AST __t166 = _t;
            match(_t,134);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t166;
            _t = _t.getNextSibling();
            break;
         }
         case 135:
         {
            AST __t167 = _t;
            match(_t,135);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t167;
            _t = _t.getNextSibling();
            break;
         }
         case 136:
         {
            AST __t168 = _t;
            match(_t,136);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t168;
            _t = _t.getNextSibling();
            break;
         }
         case 137:
         {
            AST __t169 = _t;
            match(_t,137);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t169;
            _t = _t.getNextSibling();
            break;
         }
         case 138:
         {
            AST __t170 = _t;
            match(_t,138);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t170;
            _t = _t.getNextSibling();
            break;
         }
         case 139:
         {
            AST __t171 = _t;
            match(_t,139);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t171;
            _t = _t.getNextSibling();
            break;
         }
         case 143:
         {
            AST __t172 = _t;
            match(_t,143);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t172;
            _t = _t.getNextSibling();
            break;
         }
         case 152:
         {
            number(_t);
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
         // A parse error inside an expression outside guessing is reported and one node is
         // skipped, so a bad operand does not abort the enclosing declaration.
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
      return;
   }
   
   /**
    * Expects a node 92 with exactly two identifier children, scope then id, and builds the text
    * "a.b" from them; for children "pkg" and "x" the text is "pkg.x". The scope is resolved only
    * when resolve is true, and is null otherwise.
    */
   public final QualifiedName  qualified_name(AST _t, boolean resolve) throws RecognitionException {
      QualifiedName qName = new QualifiedName();
      
      AST id1 = null;
      AST id2 = null;
   
      
      Runnable finalRunnable = null;
   
      
      try {      // for error handling
         AST __t84 = _t;
         match(_t,92);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         id2 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         _t = __t84;
         _t = _t.getNextSibling();
         
                        if (inputState.guessing() == 0) {
                           try {
                              
                              // If either child is missing (ASTNULL), qName is returned with its
                              // default fields, so callers must allow for an unfilled name.
                              if(id1!=null && id2!=null) {
                                 qName.scope = resolve ? SemanticUtils.getActor(rfp, id1,parserPath) : null;
                                 qName.id=(EAST)id2;
                                 qName.text = id1.getText() + "." + id2.getText();
                              }   
                           }
                           catch (Exception ex) {
                              userExceptionHandler(ex);
                           }
                        }
                     
      }
      catch (RecognitionException ex) {
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
      return qName;
   }
   
   public final void modifier_struct_member(AST _t) throws RecognitionException {
      
      AST md = null;
      AST id1 = null;
      
      // One-element array so the anonymous Runnable below can see the struct container assigned
      // later in the try block; a plain local would have to be effectively final. It stays null
      // when the header has no identifier or startStruct throws, and then no endScenario call is
      // made.
      RfProject.ElementContainer [] container = new  RfProject.ElementContainer[1]; 
      AST parentId = null;
      String qualifiers = null;
       
      
      Runnable finalRunnable = null;
      // The end callback is created only when not guessing; in guessing mode finalRunnable stays
      // null and the finally block does nothing.
      if (inputState.guessing() == 0){        
         finalRunnable = new Runnable() {
            @Override
            public void run(){
               if (container[0] != null) {
                  // Runs even if the body below throws, so a struct opened by startStruct is
                  // always closed again by endScenario; it runs only outside guessing mode,
                  // because during a syntactic-predicate guess no struct is started.
                  rfp.endScenario(container[0]);
               }
            }         
         };
      }   
      
      try {      // for error handling
         AST __t46 = _t;
         md = (_t == ASTNULL) ? null : _t;
         match(_t,34);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         
                	if (inputState.guessing() == 0) {
                		try {
                			if (md != null && id1 != null) {
                				String name = id1.getText();
                				LineInfo startLine = getLineInfo(id1);
                				// The end position comes from the "endLineInfo" meta attached to
                				// the struct node; the cast assumes the tree is built from EAST
                				// nodes.
                				LineInfo endLine = metaToLineInfo(((EAST) md).getMeta("endLineInfo"));		
                				// The comment lookup is anchored at the identifier's line, so a
                				// comment placed before the struct name is attached to the new
                				// struct.
                				CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
         
                				// start the struct
                				container [0] = rfp.startStruct(name, StructKind.MODIFIER, false, startLine, endLine, comment);
                				// Must follow startStruct so the transient info is attached to the
                				// container just opened, not to an enclosing one.
                				setTransientInfo(container [0], md, id1); // and set the transient info
                			}
                		}
                		catch (Exception ex) {
                			userExceptionHandler(ex);
                		}
                	}
                
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 129:
         {
            match(_t,129);
            _t = _t.getNextSibling();
            parentId = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case 115:
            {
               qualifiers = qualifiers(_t);
               _t = _retTree;
               break;
            }
            case 3:
            case 39:
            case 96:
            {
               break;
            }
            default:
            {
               throw getNoViableAltException(_t);
            }
            }
            }
            break;
         }
         case 3:
         case 39:
         case 96:
         {
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         {
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 3:
         case 96:
         {
            break;
         }
         case 39:
         {
            match(_t,39);
            _t = _t.getNextSibling();
            identifier(_t);
            _t = _retTree;
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         }
         
                     	if (inputState.guessing() == 0) {
                        try {
                           // The parent is resolved only after the optional "like" clause and the
                           // optional trailing identifier are consumed, and only if a struct was
                           // started and a parent identifier was seen; otherwise the struct keeps
                           // no parent link.
                           if (container[0] != null && container[0].element != null && parentId!= null) {
                              RfNamedElement parent = SemanticUtils.resolveType(
                                    rfp,
                                    RfPackage.MAIN_DETERMINANT,
                                    container[0].element.getEnclosingScope(),
                                    parentId,
                                    null,
                                    true,
                                    true,
                                    false,
                                    fileIndex,
                                    parserPath,
                                    fileDef
                              );
                              // The cast assumes startStruct with StructKind.MODIFIER yields an
                              // element implementing IRfClassType. Qualifiers stay null when the
                              // optional qualifier list is absent.
                              SemanticUtils.setClassParent(rfp, (IRfClassType)container[0].element, parent,getQualifiedName(qualifiers), parentId, parserPath);         // connect the two types         
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 3:
         {
            break;
         }
         case 96:
         {
            // Members are walked while the struct is still open, so they land inside it; the
            // struct is closed only in the finally block after this.
            struct_members_block(_t);
            _t = _retTree;
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         // Return to the struct node and step past it, so the caller continues with the next
         // sibling whatever children were consumed.
         _t = __t46;
         _t = _t.getNextSibling();
      }
      catch (RecognitionException ex) {
         // Outside guessing, an error is reported and the walk skips one sibling so later
         // declarations are still processed; inside a guess the exception is rethrown so the
         // predicate fails.
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
   }
   
   public final void scenario_struct_member(AST _t) throws RecognitionException {
      
      AST sc = null;
      AST id1 = null;
      
      RfProject.ElementContainer [] container = new  RfProject.ElementContainer[1]; 
      AST parentId = null;
      String qualifiers = null;
       
      
      Runnable finalRunnable = null;
      if (inputState.guessing() == 0){        
         finalRunnable = new Runnable() {
            @Override
            public void run(){
               if (container[0] != null) {
                  // Closes the scenario struct opened below even when the body throws, and only if
                  // one was actually started.
                  rfp.endScenario(container[0]);
               }
            }         
         };
      }   
      
      try {      // for error handling
         AST __t67 = _t;
         sc = (_t == ASTNULL) ? null : _t;
         match(_t,50);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         
                     if (inputState.guessing() == 0) {
                        try {
                           if (sc != null && id1 != null) {
                              String name = id1.getText();
                              LineInfo startLine = getLineInfo(id1);
                              LineInfo endLine = metaToLineInfo(((EAST) sc).getMeta("endLineInfo"));      
                              CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
         
                              // start the struct
                              container[0] = rfp.startStruct(name, StructKind.SCENARIO, false, startLine, endLine, comment);
                              setTransientInfo(container[0], sc, id1); // and set the transient info
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 129:
         {
            match(_t,129);
            _t = _t.getNextSibling();
            parentId = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case 115:
            {
               qualifiers = qualifiers(_t);
               _t = _retTree;
               break;
            }
            case 3:
            case 96:
            {
               break;
            }
            default:
            {
               throw getNoViableAltException(_t);
            }
            }
            }
            break;
         }
         case 3:
         case 96:
         {
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         
                     	if (inputState.guessing() == 0) {
                        try {
                           // The parent link is made only after the whole header is read and
                           // before the members block, so members are resolved against a struct
                           // that already knows its parent.
                           if (container[0] != null && container[0].element != null && parentId!= null) {
                              RfNamedElement parent = SemanticUtils.resolveType(
                                    rfp,
                                    RfPackage.MAIN_DETERMINANT,
                                    container[0].element.getEnclosingScope(),
                                    parentId,
                                    null,
                                    true,
                                    true,
                                    false,
                                    fileIndex,
                                    parserPath,
                                    fileDef
                              );
                              // The cast assumes the scenario element implements IRfClassType.
                              SemanticUtils.setClassParent(rfp, (IRfClassType)container[0].element, parent,getQualifiedName(qualifiers), parentId, parserPath);         // connect the two types         
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case 3:
         {
            break;
         }
         case 96:
         {
            struct_members_block(_t);
            _t = _retTree;
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         _t = __t67;
         _t = _t.getNextSibling();
      }
      catch (RecognitionException ex) {
         // In guessing mode the error is rethrown so the predicate fails. Otherwise it is
         // reported, and the walk moves to the next sibling so the rest of the file is still read.
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
   }
   
}
