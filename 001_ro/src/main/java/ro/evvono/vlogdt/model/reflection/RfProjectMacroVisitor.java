/*
 * Macro visitor that sets the project given at construction as the enclosing scope of every macro
 * it visits, and never asks to stop the traversal early.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

class RfProjectMacroVisitor implements IRfMacroVisitor {
        final RfProject.RfProjectContent   content;
        private final IRfSingleLangProject rfProject;

        RfProjectMacroVisitor(RfProject.RfProjectContent rawContent, IRfSingleLangProject rfProject) {
            this.content = rawContent;
            this.rfProject = rfProject;
        }

        @Override
        public boolean visitMacro(VlogMacroInfo macroToDefine) {
            // The cast means the project must really be an RfProject, or this throws
            // ClassCastException.
            macroToDefine.setEnclosingScope((RfProject) rfProject);
            return true;
        }

        @Override
        public boolean continueVisiting() {
            return true;
        }
    }
