/*
 * Exposes one row of a state-machine transition table to templates: the source state, the target
 * state and the condition text, each passed through formatSpecialCharacters, plus the comments
 * attached to the transition. The row and its owning process are fixed at construction. The
 * process supplies the file, language kind and project that the language contributor needs to find
 * transition comments.
 */
package ro.evvono.vhdldt.specador;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfProcess;

public class FSMRowWrapper extends Wrapper
{

  FSMTransitionTableRow transitionRow;

  RfProcess owningProcess;

  FSMRowWrapper(SpecadorModel model, FSMTransitionTableRow fsmTransitionTableRow, RfProcess owningProcess)
  {
    // The superclass receives null as the wrapped element, so every value here comes from
    // transitionRow and owningProcess instead.
    super(model, null);
    this.transitionRow = fsmTransitionTableRow;
    this.owningProcess = owningProcess;
  }

  public int getTransitionIndex()
  {
    return transitionRow.getIndex();
  }

  public String getCurrentState()
  {
    // In PDF format the '`' character is kept as is; otherwise it is escaped as \`.
    if (getModel().isPdfFormat()) {
      return formatSpecialCharacters(transitionRow.getSourceState().getName());
    }
    // The backtick is escaped before formatSpecialCharacters runs, so that method receives the
    // escaped text; for example, a state named a`b is passed on as a\`b.
    return formatSpecialCharacters(transitionRow.getSourceState().getName().replace("`", "\\`"));
  }

  public String getNextState()
  {
    // In PDF format the '`' character is kept as is; otherwise it is escaped as \`.
    if (getModel().isPdfFormat()) {
      return formatSpecialCharacters(transitionRow.getTargetState().getName());
    }
    return formatSpecialCharacters(transitionRow.getTargetState().getName().replace("`", "\\`"));
  }

  public String getCondition()
  {
    // In PDF format the '`' character is kept as is; otherwise it is escaped as \`.
    if (getModel().isPdfFormat()) {
      // The condition text is the toString of the row's input object, escaped in the same way as
      // the state names.
      return formatSpecialCharacters(transitionRow.getInput().toString());
    }
    return formatSpecialCharacters(transitionRow.getInput().toString().replace("`", "\\`"));
  }

  @Override
  public String getKind()
  {
    // Transition rows have no kind, so templates receive an empty string.
    return "";
  }

  public List<SpecadorCommentWrapper> getTransitionComment()
  {
    // The raw Set of source infos is passed unchanged to the contributor so it can locate the
    // transition in the source file.
    Set temp = transitionRow.getTransition().getSourceInfos();
    RfFileDef fileDef = owningProcess.getFile();
    // Without a file there is no parser path to search, so an immutable empty list is returned.
    if (fileDef == null) {
      return Collections.emptyList();
    } else {
      // The contributor is chosen by the process's language kind; the three marker strings and
      // this wrapper are passed to it as is.
      return LanguageContributor.get(owningProcess.getLanguageKind()).getTransitionComment(temp, fileDef.getParserPath(),
          owningProcess.getRfProject().getProject(), "__vhdl_partitioning", "__vhdl_sl_comment", "__vhdl_ml_comment",
          this);
    }
  }

}
