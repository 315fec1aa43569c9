/*
 * Rewrites traced language-protocol text so that each message's direction is flipped: "Sending"
 * lines become "Received" and vice versa, and the two response-timing phrasings are swapped to
 * match. print sends every string through rewriteTrace, then removes any "Error: null" line before
 * handing the text to PrintWriter. Only the first line of a trace is inspected and changed. A
 * recognised trace is rejoined with three trailing newlines, and an unrecognised one is returned
 * exactly as given.
 */
package ro.evvono.dvt.ls;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;

public class LCTracePrintWriter extends PrintWriter {

	public LCTracePrintWriter(Writer out) {
		super(out);
	}
	
	private static final Pattern receivedNotificationPattern = Pattern.compile("Received notification '(.*)'");
	private static final Pattern sendingNotificationPattern = Pattern.compile("Sending notification '(.*)'");
	
	private static final Pattern receivedRequestPattern = Pattern.compile("Received request '(.*) - \\((\\d+)\\)'");
	private static final Pattern sendingRequestPattern = Pattern.compile("Sending request '(.*) - \\((\\d+)\\)'");
	
	private static final Pattern receivedResponsePattern = Pattern.compile("Received response '(.*) - \\((\\d+)\\)' in (\\d+ms)");
	/**
	 * Unlike the received form, text may sit between the closing quote and "took", and the
	 * captured duration is the one after "took".
	 */
	private static final Pattern sendingResponsePattern = Pattern.compile("Sending response '(.*) - \\((\\d+)\\)'.*took (\\d+ms)");
	
	private static final Pattern nullErrorPattern = Pattern.compile("Error: null\n");
	
	/**
	 * Used with durationPattern to swap the two timing phrasings, one pattern for each direction.
	 */
	private static final Pattern processingTimePattern = Pattern.compile("\\. Processing request took (\\d+ms)");
	private static final Pattern durationPattern = Pattern.compile(" in (\\d+ms)");

	@Override
	public void print(String s) {
		s = rewriteTrace(s);
		
		// Applied to the rewritten text, so the "Error: null" line is dropped whether or not the
		// first line was recognised.
		super.print(DVTStringUtil.replaceAll2(nullErrorPattern, s, ""));
	}
	

	/**
	 * This method rewrites the trace of a LanguageClient to trace the requests sent by the
	 * Language Server instead of the requests sent by the Language Client
	 *
	 * @param trace The Language Client trace
	 */
	public static String rewriteTrace(String trace) {
		// split discards trailing empty strings, so any trailing newlines are lost on rejoin and
		// the fixed "\n\n\n" is appended instead.
		String[] lines = trace.split("\n");
		
		Matcher receivedNotificationMatcher = receivedNotificationPattern.matcher(lines[0]);
		Matcher sendingNotificationMatcher = sendingNotificationPattern.matcher(lines[0]);
		
		Matcher receivedRequestMatcher = receivedRequestPattern.matcher(lines[0]);
		Matcher sendingRequestMatcher = sendingRequestPattern.matcher(lines[0]);
		
		Matcher receivedResponseMatcher = receivedResponsePattern.matcher(lines[0]);
		Matcher sendingResponseMatcher = sendingResponsePattern.matcher(lines[0]);
		
		// Requests and notifications are tested before responses; a response line such as "Sending
		// response ..." is not matched by the request or notification patterns.
		if (sendingNotificationMatcher.find() || sendingRequestMatcher.find()) {
			lines[0] = DVTStringUtil.replaceWholeWord(lines[0], "Sending", "Received", true);
			return String.join("\n", lines) + "\n\n\n";
		} else if (receivedNotificationMatcher.find() || receivedRequestMatcher.find()) {
			lines[0] = DVTStringUtil.replaceWholeWord(lines[0], "Received", "Sending", true);
			return String.join("\n", lines) + "\n\n\n";
		} else if (sendingResponseMatcher.find()) {
			lines[0] = DVTStringUtil.replaceWholeWord(lines[0], "Sending", "Received", true);
			// Example: "Sending response 'x - (3)'. Processing request took 12ms" becomes
			// "Received response 'x - (3)' in 12ms".
			lines[0] = DVTStringUtil.replaceFirst2(processingTimePattern, lines[0], " in $1");
			return String.join("\n", lines) + "\n\n\n";
		} else if (receivedResponseMatcher.find()) {
			lines[0] = DVTStringUtil.replaceWholeWord(lines[0], "Received", "Sending", true);
			// Example: "Received response 'x - (3)' in 12ms" becomes "Sending response 'x - (3)'.
			// Processing request took 12ms", the reverse of the case above.
			lines[0] = DVTStringUtil.replaceFirst2(durationPattern, lines[0], ". Processing request took $1");
			return String.join("\n", lines) + "\n\n\n";
		}
		
		// return trace unchanged
		return trace;
	}
}
