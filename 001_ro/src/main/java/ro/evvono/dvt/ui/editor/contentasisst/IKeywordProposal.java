package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * Declares no methods; implementing it only tags a type.
 */
public interface IKeywordProposal {
}
