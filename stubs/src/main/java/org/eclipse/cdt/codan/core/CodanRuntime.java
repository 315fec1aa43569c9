package org.eclipse.cdt.codan.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.codan.core.model.CheckerLaunchMode;
import org.eclipse.cdt.codan.core.model.ICodanBuilder;
import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT Codan's CodanRuntime (org.eclipse.cdt.codan.core, not on Maven Central):
 * its builder analyses C/C++ source files with "gcc -fsyntax-only -Wall" instead of Codan's
 * checkers, and puts each diagnostic GCC gives on the file as a Codan problem marker.
 */
public class CodanRuntime {

	/** The marker type of Codan's problems. */
	public static final String CODAN_PROBLEM = "org.eclipse.cdt.codan.core.codanProblem";

	private static final CodanRuntime INSTANCE = new CodanRuntime();
	private static final long TIMEOUT_SECONDS = 60;
	private static final Pattern DIAGNOSTIC = Pattern.compile("^(.*?):(\\d+):(?:\\d+:)? (warning|error|fatal error): (.*)$");

	private final ICodanBuilder fBuilder = new ICodanBuilder() {
		// Every call runs the same gcc check because the launch mode argument is ignored here; in
		// Codan the mode selects which checkers run.
		@Override
		public void processResource(IResource resource, IProgressMonitor monitor, CheckerLaunchMode mode) {
			if (resource instanceof IProject) {
				processProject((IProject) resource, monitor);
			} else if (resource instanceof IFile) {
				processFile((IFile) resource);
			}
		}
	};

	public static CodanRuntime getInstance() {
		return INSTANCE;
	}

	public ICodanBuilder getBuilder() {
		return fBuilder;
	}

	private void processProject(IProject project, IProgressMonitor monitor) {
		IPath location = project.getLocation();
		if (location == null) {
			return;
		}
		java.nio.file.Path root = location.toFile().toPath();
		List<java.nio.file.Path> files;
		try (Stream<java.nio.file.Path> walk = Files.walk(root)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			return;
		}
		for (java.nio.file.Path path : files) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			if (isSource(path.getFileName().toString())) {
				IFile file = project.getFile(root.relativize(path).toString().replace(File.separatorChar, '/'));
				if (file != null) {
					processFile(file);
				}
			}
		}
	}

	private static boolean isSource(String name) {
		return LanguageManager.getInstance().getLanguageForFileName(name) != null
				&& !name.matches(".*\\.(h|hh|hpp|hxx|h\\+\\+|inl|ipp|tcc)$");
	}

	private void processFile(IFile file) {
		IPath location = file.getLocation();
		ILanguage language = LanguageManager.getInstance().getLanguageForFileName(file.getName());
		if (location == null || language == null) {
			return;
		}
		File source = location.toFile();
		String output = run(Arrays.asList("gcc", "-fsyntax-only", "-Wall", "-x", language == LanguageManager.GPP ? "c++" : "c",
				source.getAbsolutePath()), source.getParentFile());
		if (output == null) {
			return;
		}
		try {
			file.deleteMarkers(CODAN_PROBLEM, true, IResource.DEPTH_ZERO);
			for (String line : output.split("\\r?\\n")) {
				Matcher diagnostic = DIAGNOSTIC.matcher(line);
				if (!diagnostic.matches() || !new File(diagnostic.group(1)).getAbsoluteFile().equals(source.getAbsoluteFile())) {
					continue;
				}
				IMarker marker = file.createMarker(CODAN_PROBLEM);
				marker.setAttribute(IMarker.SEVERITY,
						diagnostic.group(3).equals("warning") ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
				marker.setAttribute(IMarker.MESSAGE, diagnostic.group(4));
				marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(diagnostic.group(2)));
			}
		} catch (CoreException e) {
			// the file's markers cannot be changed
		}
	}

	/**
	 * @return what the compiler printed on its error stream, or null when it could not run
	 */
	private static String run(List<String> command, File directory) {
		try {
			Process process = new ProcessBuilder(command).directory(directory).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.start();
			process.getOutputStream().close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Thread reader = new Thread(() -> {
				try (InputStream in = process.getErrorStream()) {
					in.transferTo(output);
				} catch (IOException e) {
					// the process ended
				}
			});
			reader.start();
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return null;
			}
			reader.join();
			return output.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
