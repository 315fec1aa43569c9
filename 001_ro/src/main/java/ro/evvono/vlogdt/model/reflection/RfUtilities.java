/*
 * Scans source text for a colon that sits at the top level of an expression.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfUtilities {
	
	/**
	 * Checks whether the range contains a ':' outside brackets, strings and '?' conditional expressions.
	 * A '::' is not counted.
	 * 
	 * @param text
	 * @param start
	 * @param end
	 */
	public static final boolean containsTopLevelColon(String text, int start, int end) {
		// A null or empty text, or an end at or beyond the text length, gives false.
		if(text == null || text.isEmpty() || end >= text.length()) {
			return false;
		}
		int depth = 0;
		boolean escape = false;
		RANGE_STATE state = RANGE_STATE.CODE;
		RANGE_STATE prevState = RANGE_STATE.CODE;
		for(int i = start; i < end; i++) {
			char c  = text.charAt(i);
			switch(state) {
			case CODE:
				prevState = state;
				if(!escape && c == '\"') {
						state = RANGE_STATE.STRING;
				} else if(depth == 0 && c=='?') {
					// After a depth-0 '?', the next depth-0 ':' closes the conditional instead of
					// counting. So "a ? b : c" gives false, while "7:0" gives true.
					state = RANGE_STATE.COND_EXP;
				} else if(depth == 0 && c == ':') {
					// safety check for ::
					if(i<end && text.charAt(i+1)!=':') {
						return true;
					}
					i++;
				}
				
				if(c=='(' || c=='[' || c=='{') {
					depth++;
				} else if(c==')' || c==']' || c=='}') {
					depth--;
				}
				break;
			case STRING:
				if(!escape && c == '\"') {
					state = prevState;
				}
				break;
			case COND_EXP:
				prevState = state;
				if(!escape && c == '\"') {
					state = RANGE_STATE.STRING;
				} else if(depth == 0 && c==':') {
					state = RANGE_STATE.CODE;
				}
				
				if(c=='(' || c=='[' || c=='{') {
					depth++;
				} else if(c==')' || c==']' || c=='}') {
					depth--;
				}
				break;
			}
			
			// A backslash toggles the escape flag, so after "\\" the next quote still ends the
			// string.
			if(c == '\\') {
				escape = !escape;
			} else {
				escape = false;
			}
		}
		return false;
	}
	
	private enum RANGE_STATE {
		CODE,
		STRING,
		COND_EXP;
	}

}
