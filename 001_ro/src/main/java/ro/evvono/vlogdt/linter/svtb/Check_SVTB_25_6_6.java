/*
 * Reports local fields of each non-XVM class that have no comment at all, or whose comment has no
 * inline part. For each class it walks getLocalFields, skips fields that come from an embedded
 * covergroup, and reports at most one hit per field, with a missing comment taking precedence over
 * a missing inline comment.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks if member variables have a comment on the same line
 */
@CheckVersion("3.1")
@CheckID("SVTB.25.6.6")
@CheckName("SVTB.25.6.6")
@CheckTitle("Class properties inline comment")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.CLASS})
@CheckDescription("All class member variables (properties) must be commented with a single inline comment.\n" +
        "Example:\n" +
        "int files_open; // number of open files")
public class Check_SVTB_25_6_6 extends OVMComplianceCheck {
    
    public Check_SVTB_25_6_6(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
    
    @Override
    public void runCheck() {
        RfField rfField;
        // Each class element is scanned directly through getLocalFields, and a null field list
        // skips that element.
        for (RfNamedElement rfClass : this.project.getAllNonXVMClasses()) {
            this.checkTimeout();
            if (rfClass == null)
                continue;
            
            List<RfField> localFields = rfClass.getLocalFields();
            if (localFields == null)
                continue;
            
            for (RfField field : localFields) {
                rfField = field;
                if(rfField == null)
                    continue;
                // skip from embedded covergroup
                if (rfField.isFromEmbeddedCovergroupDef())
                    continue;
                
                // Check if the comment of the class field is empty
                if(rfField.getComment().isEmpty()){
                    // A field with no comment gets only this hit, because the inline check below
                    // runs only for fields that have some comment.
                    addHit(rfField, "Member variable '" + rfField.getName() + "' doesn't have a comment!");
                    // If the comment of the class field is NOT empty
                } else {
                    // A commented field with a null comment block is skipped without a hit.
                    CommentBlock ioCommentBlock = rfField.getCommentBlock();
                    if (ioCommentBlock == null)
                        continue;
                    // Check if the inline comment of the comment block is empty.
                    String ioCBInlineComment = ioCommentBlock.getInlineComment();
                    // Only the inline part counts, so a field commented solely on the line above
                    // is reported here.
                    if (ioCBInlineComment == null || ioCBInlineComment.isEmpty()) {
                        addHit(rfField, "Member variable '"+ rfField.getName() + "' doesn't have an inline comment!");
                    } 
                }
            }
        }
    }
}
