package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.vhdldt.ui.editor.VhdlCommentScanner;

/*
 * This rule is called to check if the scanner position is over a user folding marker.
 */
public class VhdlCommentUserFoldingRule implements IRule
{
  private IToken  token;

  // buffer used for computing matching strings        
  private StringBuilder buffer = new StringBuilder();
  private int maxLines;

  public VhdlCommentUserFoldingRule(IToken token, int maxLines)
  {
    Assert.isNotNull(token);
    this.token = token;
    this.maxLines = maxLines;
  }

  /**
   * Returns the token only for a recognised marker with enabled true; in every other case the
   * scanner ends where it started.
   */
  public IToken matchFolding(VhdlCommentScanner scanner, boolean enabled)
  {
    try
    {
      int c;

      IDocument doc = scanner.getDocument();

      //No annotation on very large source files
      int noLines = doc.getNumberOfLines();
      // Documents with maxLines or more lines get no markers; a maxLines of 0 or less disables
      // them for any document.
      if(noLines < maxLines)
      {
        c = scanner.read();
        if((char) c == '{' || (char) c == '}')
        {

          buffer.setLength(0);
          // check if the string contains { or }
          while(true)
          {
            buffer.append((char) c);
            c = scanner.read();

            // On EOF the loop ends with EOF as the last read, which the unread below returns.
            if(c == ICharacterScanner.EOF)
              break; // exiting here means no } left

            // as soon as a character different from { or } appears, break
            if((char) c == '{' || (char) c == '}')
              continue;
            else
              break;
          }

          // Returns the character that ended the run, so the current offset is the position just
          // after the brace run.
          scanner.unread();

          //what matched
          String str_found = buffer.toString();

          //evaluate user folding                    
          boolean startFold =  str_found.equals("{{{") || str_found.equals("{{")  ;
          // Runs of other lengths, such as { or {{{{, are not markers and are put back.
          boolean endFold =  str_found.equals("}}}") || str_found.equals("}}") ;

          if((enabled == true) && (startFold || endFold))
          {   
            
            // The last brace of the marker; "{{{" starting at offset 20 records offset 22.
            int offset = scanner.getCurrentOffset() - 1;

            // add the position only once
            if (doc.containsPositionCategory("__dvt_folding_position")
                && !doc.containsPosition("__dvt_folding_position", offset, 1))
            {
              doc.addPosition("__dvt_folding_position",
                  new DVTFoldingPosition(offset, 1, DVTFoldingPosition.Type.USERDEF_BRACKET,
                  startFold ? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END)
              );
            }
            
            return token; //push region to the FoldingVisitor
          }
          else {          
            // this was a "normal" { or }                      
            scanner.unreadChars(buffer.length());
            return Token.UNDEFINED;                                      
          }
        }
        else if(c  ==  '#' )
        {
          //scan for region or endregion        
          buffer.setLength(0);
          // check if the string is region or endregion
          while(true)
          {
            buffer.append((char) c);
            c = scanner.read();
            
            // as soon as a character not in "region"/"endregion" appears, break
            if((c  ==  'e') || (c  ==  'g') || (c  ==  'i') ||(c  ==  'o') || (c  ==  'n') || (c  ==  'd') || (c  ==  'r'))
            {
              continue;
            }
            else
              break;            
          }
                    
          scanner.unread();
          //what matched
          String str_found = buffer.toString();
                    
          //evaluate user folding                    
          boolean startFold =  str_found.equals("#region");
          boolean endFold =  str_found.equals("#endregion");
                    
          if((enabled == true) && (startFold || endFold))
          {   
            
            // As for braces, the recorded offset is that of the marker's last character.
            int offset = scanner.getCurrentOffset() - 1;

            // add the position only once
            if (doc.containsPositionCategory("__dvt_folding_position")
                && !doc.containsPosition("__dvt_folding_position", offset, 1))
            {
              doc.addPosition("__dvt_folding_position",
                  new DVTFoldingPosition(offset, 1, DVTFoldingPosition.Type.USERDEF_REGION,
                  startFold ? DVTFoldingPosition.SubType.START : DVTFoldingPosition.SubType.END)
              );
            }
            
            return token; //push region to the FoldingVisitor
          }
          else {          
            // this was a "normal" region string but not folding requested
            scanner.unreadChars(buffer.length());
            return Token.UNDEFINED;                                      
          }          
        }
        else {
          //back to normal scanning
          scanner.unread();
        }
      }
    }
    catch(Exception e)
    {
    }
    return Token.UNDEFINED;
  }

  public IToken evaluate(ICharacterScanner scanner)
  {
    // maxLines of 0 turns marker recording off even if the line check passes.
    return matchFolding((VhdlCommentScanner) scanner,  (maxLines != 0));
  }

  public void setMaxLines(int maxLines)
  {
    this.maxLines = maxLines;
  }
}
