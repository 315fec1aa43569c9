/*
 * Wraps one row of an FSM transition table so documentation templates can read the row's index,
 * its source and target state names and its input condition as escaped text. When the model is not
 * in PDF format, backticks in those strings are escaped before the shared special-character
 * formatting runs. The source line and the comments both come from the transition's source infos.
 * Comments also need the action block given to the second constructor, because that block's file
 * supplies the parser path.
 */
package ro.evvono.vlogdt.specador;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

public class FSMRowWrapper extends Wrapper {

	FSMTransitionTableRow row;

	public int getTransitionIndex() {
		return row.getIndex();
	}

	public String getCurrentState() {
		if (getModel().isPdfFormat()) {
			return formatSpecialCharacters(row.getSourceState().getName());
		}
		// For non-PDF output each backtick gets a backslash, so a state named a`b becomes a\`b
		// before formatSpecialCharacters runs.
		return formatSpecialCharacters(row.getSourceState().getName().replace("`", "\\`"));
	}

	public String getNextState() {
		if (getModel().isPdfFormat()) {
			return formatSpecialCharacters(row.getTargetState().getName());
		}
		return formatSpecialCharacters(row.getTargetState().getName().replace("`", "\\`"));
	}

	public String getCondition() {
		if (getModel().isPdfFormat()) {
			return formatSpecialCharacters(row.getInput().toString());
		}
		return formatSpecialCharacters(row.getInput().toString().replace("`", "\\`"));
	}

	@Override
	public String getKind() {
		return "";
	}

	@Override
	public String getDeclarationLine() {
		return getCommentLine();
	}

	@Override
	public String getCommentLine() {
		// Only the first element of the set is used, so when a transition has several source
		// infos, the set's iteration order decides which line is reported.
		Set<GoToInfo> s = row.getTransition().getSourceInfos();
		if (!s.isEmpty()) {
			GoToInfo goToInfo = s.iterator().next();
			return String.valueOf(goToInfo.line);
		}
		// "-1" is returned when the transition has no recorded source location.
		return "-1";
	}

	public List<SpecadorCommentWrapper> getTransitionComment() {
		Set<GoToInfo> s = row.getTransition().getSourceInfos();
		RfFileDef fileDef = actionBlock == null ? null : actionBlock.getFile();
		// A row built without an action block, or a block with no file, yields no comments.
		if (fileDef == null) {
			return Collections.emptyList();
		}
		return LanguageContributor.get(actionBlock.getLanguageKind())
				.getTransitionComment(s, fileDef.getParserPath(), actionBlock.getRfProject().getProject(), "__vlog_partitioning",
						"__vlog_sl_comment",
						"__vlog_ml_comment", this);
	}

	RfActionBlock actionBlock;

	FSMRowWrapper(SpecadorModel model, FSMTransitionTableRow row) {
		// The base wrapper gets null as its wrapped element, so every value here is read from the
		// row rather than from a named model element.
		super(model, null);
		this.row = row;
	}

	FSMRowWrapper(SpecadorModel model, IRfActionBlockElement actionBlock, FSMTransitionTableRow row) {
		super(model, null);
		this.row = row;
		// The cast requires the passed block to be an RfActionBlock; any other
		// IRfActionBlockElement implementation throws ClassCastException here.
		this.actionBlock = (RfActionBlock) actionBlock;
	}
}
