package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * Constants of the content assist of the DVT editors.
 */
public interface IDVTContentAssistConstants
{
	/**
	 * The pages of the content assist proposals: all the proposals, or only the templates; a
	 * processor manager shows the page of the given code.
	 */
	enum ContentAssistProposalsPage
	{
		/**
		 * Each page's code equals its ordinal: ALL is 0 and TEMPLATES is 1.
		 */
		ALL(0),
		TEMPLATES(1);

		private final int code;

		ContentAssistProposalsPage(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}
}
