/*
 * Pairs a named model element with a text string. Two static helpers split bracketed text by
 * counting '[' and ']' depth from either end of the string.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class NamedElementAndString {

	IRfNamedElement element;
	String text;


	public NamedElementAndString(IRfNamedElement element, String text) {
		this.element = element;
		this.text = text;
	}
	
	
	public IRfNamedElement getElement() {
		return element;
	}
	
	
	public String getText() {
		return text;
	}

	/**
	 * Splits the text into the part before its trailing bracketed groups
	 * and the trailing bracketed groups themselves.
	 */
	public static String[] splitTrailingBrackets(String text)
	{
		String[] result = new String[2];
		if(text == null || text.isEmpty())
		{
			// Null or empty text yields both slots null.
			return result;
		}
		
		if(text.charAt(text.length() - 1) != ']')
		{
			result[0] = text;
			result[1] = null;
			return result;
		}
		
		int beginFirstBrIdx = -1;
		int br = 0;
		
		// Scans backwards while counting bracket depth, so the first non-bracket character at
		// depth zero marks where the trailing groups begin; for example, "a[1][2]" gives "a" and
		// "[1][2]".
		for(int i = text.length() - 1; i >= 0; i--)
		{
			switch(text.charAt(i))
			{
				case '[':
					br--;
					break;
				case ']':
					br++;
					break;
				default:
					if(br == 0)
					{
						beginFirstBrIdx = i + 1;
					}
					break;
			}
			
			if(beginFirstBrIdx >= 0)
			{
				break;
			}
		}
		
		// Text made only of brackets never sets the index, so the whole text stays in the first
		// slot.
		if(beginFirstBrIdx < 0 || beginFirstBrIdx >= text.length())
		{
			result[0] = text;
			result[1] = null;
		}
		else
		{
			result[0] = text.substring(0, beginFirstBrIdx);
			result[1] = text.substring(beginFirstBrIdx);
		}
		return result;
	}

	
	
	/**
	 * Returns the content of the leading bracketed group, or null if the text
	 * does not start with '['.
	 */
	public static String extractLeadingBracket(String text)
	{
		if(text != null && text.startsWith("["))
		{
			int idx = -1;
			int br = 0;
			for(int i = 1; i < text.length(); i++)
			{
				switch(text.charAt(i))
				{
					case '[':
						br++;
						break;
					case ']':
						br--;
						break;
				}
				// Depth -1 means the bracket that closes the leading one was found; for example,
				// "[a[b]]c" returns "a[b]".
				if(br == -1)
				{
					idx = i;
					break;
				}
			}
			
			if(idx > -1)
			{
				return text.substring(1, idx);
			}
			// With no matching close, everything after '[' except the last character is returned.
			return text.substring(1, text.length() - 1);
		}
		return null;
	}

	
}
