package HTMLConvertor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the Java-to-HTML converter library that the SOS plug-in's popup action calls; the
 * library is not served. It writes a coloured HTML page of one source file beside it, as
 * "NAME.html": keywords bold, comments green, string and character literals blue.
 */
public class Java2HTML {

	private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case",
			"catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends",
			"final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
			"interface", "long", "native", "new", "package", "private", "protected", "public", "return", "short",
			"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
			"void", "volatile", "while", "true", "false", "null");

	/** Comments, string and character literals, and words, in the order they are tried. */
	private static final Pattern TOKEN = Pattern.compile(
			"(/\\*[\\s\\S]*?\\*/|//[^\\n]*)|(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')|([A-Za-z_$][A-Za-z0-9_$]*)");

	/**
	 * The shell of the calling part; nothing is shown, so it is not kept.
	 */
	public Java2HTML(Shell shell) {
	}

	/**
	 * Converts the file at the OS path location (the file of src) and writes location + ".html".
	 */
	public void write(String location, IFile src) {
		Path in = Paths.get(location);
		try {
			String source = new String(Files.readAllBytes(in), StandardCharsets.UTF_8);
			String title = src != null ? src.getName() : in.getFileName().toString();
			StringBuilder html = new StringBuilder();
			html.append("<html>\n<head><title>").append(escape(title)).append("</title></head>\n<body>\n<pre>\n");
			Matcher m = TOKEN.matcher(source);
			int last = 0;
			while (m.find()) {
				html.append(escape(source.substring(last, m.start())));
				String text = escape(m.group());
				if (m.group(1) != null) {
					html.append("<font color=\"#3f7f5f\">").append(text).append("</font>");
				} else if (m.group(2) != null) {
					html.append("<font color=\"#2a00ff\">").append(text).append("</font>");
				} else if (KEYWORDS.contains(m.group(3))) {
					html.append("<b>").append(text).append("</b>");
				} else {
					html.append(text);
				}
				last = m.end();
			}
			html.append(escape(source.substring(last)));
			html.append("</pre>\n</body>\n</html>\n");
			Files.write(Paths.get(location + ".html"), html.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
