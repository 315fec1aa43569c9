package ro.evvono.vlogdt.linter.waivers;

/**
 * Used to differentiate between the types of comment/waiver occurrence in a given line.
 */
public enum InlineWaiverType {
	//only single line waiver
	SINGLE_LINE,
	//multi-line start waiver (represent the beginning of a multi-line waiver/comment)
	MULTI_LINE_START,
	//multi-line end waiver (represent the end of a multi-line waiver/comment, explicitly one can have both here, multi-line start and end for the same line)
	MULTI_LINE_END
}
