/*
 * Splits one or more marked-up source dumps into a project tree under a new output folder. Each
 * input file is read line by line: start and end marker lines open and close output files on a
 * writer stack, and every other line is copied into whichever file sits on top of that stack.
 * Inlined include markers are turned back into include directives, and the include directory is
 * worked out from the file that opens next. After all inputs are read, the collected top files,
 * library files and include directories are written to a top-files list in a .dvt folder, and a
 * project descriptor is written beside it.
 */
package ro.evvono.dvt.projectfromraw;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DVTProjectFromRaw
{
	private static final String LIBRARY = "LIBRARY";
	private static final String SOURCE = "SOURCE";
	private static final String PROJECTNAME = "###PROJECTNAME###";
	private static final String DVT_UP_DIR = "__up_dir__";
	private static final String DVT_ROOT_DIR = "__root_dir__";

	List<File> fInputFiles;
	File fLibInputFile;
	File fOutputFolder;
	/**
	 * Absolute paths of output files already opened, so a file that appears a second time is
	 * skipped instead of being overwritten.
	 */
	private List<String> fOutputMap;
	/**
	 * Open output files in nesting order; the top writer receives copied lines and is closed by
	 * the next end marker.
	 */
	private Stack<BufferedWriter> fWritersStack;
	/**
	 * The matchers are reused through reset on every line, so one instance must not parse two
	 * inputs at once.
	 */
	private Matcher fInlinedFileMatcher = Pattern.compile("//\\* INLINED_FILE: `include \"([^\"]+)\"").matcher("");
	private Matcher fFileStartMatcher = Pattern.compile("//\\* (LIBRARY|SOURCE)_FILE_START: ([^\\s]+)").matcher("");
	private Matcher fFileEndMatcher = Pattern.compile("//\\* (LIBRARY|SOURCE)_FILE_END").matcher("");
	private List<String> fIncdirs;
	private List<String> fTopFiles;
	private List<String> fLibFiles;
	/**
	 * Relative name from the last inlined include, waiting for the next start marker so an include
	 * directory can be derived; null when none is pending.
	 */
	private String fLastIncludedFileName;
	/**
	 * While set, lines are dropped until the end marker matching a duplicate file's start;
	 * fSkipNested counts start markers inside it so their end markers do not end the skip early.
	 */
	private boolean fSkip;
	private int fSkipNested = 0;

	private final static String DOT_PROJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<projectDescription>"
			+ "	<name>###PROJECTNAME###</name>"
			+ "	<comment></comment>"
			+ "	<projects>"
			+ "	</projects>"
			+ "	<buildSpec>"
			+ "		<buildCommand>"
			+ "			<name>ro.evvono.vlogdt.VlogBuilder</name>"
			+ "			<arguments>"
			+ "			</arguments>"
			+ "		</buildCommand>"
			+ "	</buildSpec>"
			+ "	<natures>"
			+ "		<nature>ro.evvono.vlogdt.VlogNature</nature>"
			+ "	</natures>" + "</projectDescription>";

	public DVTProjectFromRaw(List<File> inputFiles, File outputFolder)
	{
		fInputFiles = inputFiles;
		fOutputFolder = outputFolder;

	}

	public static void main(String[] args)
	{
		// The last argument is the output folder and the rest are inputs; report_error exits the
		// process, so later lines only run when each check passes.
		List<String> params = new ArrayList<String>(Arrays.asList(args));
		if (params.size() < 2)
			report_error("You have not provided enough arguments!");

		File outputFolder = new File(params.remove(params.size() - 1));
		if (outputFolder.exists())
			report_error("'" + outputFolder.getAbsolutePath() + "' exists!");
		if (!outputFolder.mkdirs())
			report_error("Could not create'" + outputFolder.getAbsolutePath() + "'!");

		List<File> inputFiles = new ArrayList<File>();
		for (String path : params)
		{
			File file = new File(path);
			if (!file.exists())
				report_error("'" + file.getAbsolutePath() + "' does not exist!");

			if (!file.isFile())
				report_error("'" + file.getAbsolutePath() + "' is not a file!");
			inputFiles.add(file);

		}

		try
		{
			DVTProjectFromRaw dvtProjectFromRaw = new DVTProjectFromRaw(inputFiles, outputFolder);
			dvtProjectFromRaw.dump();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void dump() throws Exception
	{
		fOutputMap = new ArrayList<String>();
		fIncdirs = new ArrayList<String>();
		fLibFiles = new ArrayList<String>();
		fTopFiles = new ArrayList<String>();
		fWritersStack = new Stack<BufferedWriter>();

		for (File inputFile : fInputFiles)
		{
			BufferedReader lFileReader = null;
			String line = null;

			try
			{
				lFileReader = new BufferedReader(new FileReader(inputFile));
				int line_number = 0;
				while ((line = lFileReader.readLine()) != null)
				{
					line_number++;

					// While skipping an already written file, track nested starts/ends until its end marker
					if (fSkip)
					{
						if (fFileEndMatcher.reset(line).find())
						{
							if (fSkipNested == 0)
								fSkip = false;
							else
								fSkipNested--;
						}
						else
						{
							if (fFileStartMatcher.reset(line).find())
								fSkipNested++;
						}

						continue;
					}
					else if (fInlinedFileMatcher.reset(line).find())
					{
						String s = fInlinedFileMatcher.group(1);
						// Paths that climb out with leading "../" are rewritten so the include
						// stays inside the project tree.
						String finalString = ("`include \"" + replacePrecedingUpDirs(s) + "\"\n");

						output(finalString);
						// Absolute includes clear the pending name, so no include directory is
						// derived for them.
						if (!s.startsWith("/"))
						{
							fLastIncludedFileName = s;
						}
						else
						{
							fLastIncludedFileName = null;
						}
					}
					else if (fFileStartMatcher.reset(line).find())
					{
						String fileName = fFileStartMatcher.group(2);
						File file = null;

						if (fileName.startsWith("/"))
						{
							// Absolute names are placed under the root-dir folder, and leading
							// "../" steps become up-dir folders, so every output lands below the
							// output folder.
							file = new File(fOutputFolder, DVT_ROOT_DIR + fileName);
						}
						else if (fileName.startsWith("../"))
						{
							file = new File(fOutputFolder, replacePrecedingUpDirs(fileName));
						}
						else
						{
							file = new File(fOutputFolder, fileName);
						}

						if (!isInsideOutputFolder(file))
						{
							throw new Exception("Illegal file name '" + fileName + "' at line " + line_number
									+ " in file '" + inputFile.getAbsolutePath() + "': it resolves outside '"
									+ fOutputFolder.getAbsolutePath() + "'");
						}

						// A new file gets a writer; a repeat sets skip mode and pushes nothing, so
						// its end marker is consumed by the skip logic rather than popping the
						// stack.
						if (!fOutputMap.contains(file.getAbsolutePath()))
						{
							ensureDirsExist(file);
							fWritersStack.push(new BufferedWriter(new FileWriter(file)));
							fOutputMap.add(file.getAbsolutePath());
						}
						else
						{
							fSkip = true;
						}

						if (fLastIncludedFileName != null)
						{
							// The include directory is the start marker's path minus the included
							// name, e.g. include "a/b.svh" with start "../inc/a/b.svh" gives
							// "../inc/", stored as "__up_dir__/inc/"; an empty prefix is not
							// added.
							if (fileName.endsWith(fLastIncludedFileName))
							{
								String incdir = fileName.substring(0, fileName.length() - fLastIncludedFileName.length());
								if (incdir.startsWith("/"))
								{
									incdir = DVT_ROOT_DIR + incdir;
								}
								else if (incdir.startsWith("../"))
								{
									incdir = replacePrecedingUpDirs(incdir);
								}

								if (!fIncdirs.contains(incdir) && incdir.length() != 0)
								{
									fIncdirs.add(incdir);
								}
								fLastIncludedFileName = null;
							}
							else
							{
								throw new Exception("Illegal state: found `include '" + fLastIncludedFileName
										+ "' but cannot extract incdir from inlined file '" + fileName + "'\n" + "at line "
										+ line_number + " in file '" + inputFile.getAbsolutePath());
							}
						}
						else
						{
							String toadd = fileName;
							if (toadd.startsWith("/"))
							{
								toadd = DVT_ROOT_DIR + toadd;
							}
							else if (toadd.startsWith("../"))
							{
								toadd = replacePrecedingUpDirs(toadd);
							}

							// A start with no pending include is a top-level file, listed as a top
							// file for SOURCE or as a library for LIBRARY, each at most once.
							if (SOURCE.equals(fFileStartMatcher.group(1)) && !fTopFiles.contains(toadd))
							{
								fTopFiles.add(toadd);
							}
							else
							{
								if (LIBRARY.equals(fFileStartMatcher.group(1)) && !fLibFiles.contains(toadd))
								{
									fLibFiles.add(toadd);
								}
							}

						}
					}
					else if (fFileEndMatcher.reset(line).find())
					{
						// An end marker with no open writer means the markers are unbalanced, so
						// processing stops with an error.
						if (fWritersStack.isEmpty())
						{
							throw new Exception("Unexpected end of file at line " + line_number + " in file '" +
									inputFile.getAbsolutePath()
									+ "':\n" + line);
						}

						fWritersStack.peek().close();
						fWritersStack.pop();
					}
					else
					{
						output(line);
					}
				}
			}
			finally
			{
				if (lFileReader != null)
				{
					lFileReader.close();
				}

			}
		}

		// Create top files
		File dvtFolder = new File(fOutputFolder, ".dvt");
		dvtFolder.mkdir();
		File topFiles = new File(dvtFolder, ".vlog_top_files");
		FileWriter topFilesWriter = new FileWriter(topFiles);

		// Output is one line per top file, one "-v" line per library, then a single
		// "+incdir+dir1+dir2" line with no trailing newline.
		for (String string : fTopFiles)
		{
			topFilesWriter.append(string).append("\n");
		}

		for (String string : fLibFiles)
		{
			topFilesWriter.append("-v ").append(string).append("\n");
		}

		if (!fIncdirs.isEmpty())
		{
			topFilesWriter.append("+incdir");
			for (String string : fIncdirs)
			{
				topFilesWriter.append("+" + string);
			}
		}

		topFilesWriter.close();

		// create .project
		File dotProject = new File(fOutputFolder, ".project");
		FileWriter dotProjectWriter = new FileWriter(dotProject);
		// The placeholder in the template is replaced by the output folder's own name, which
		// serves as the project name.
		dotProjectWriter.append(DOT_PROJECT.replaceAll(PROJECTNAME, fOutputFolder.getName()));
		dotProjectWriter.close();
	}

	/**
	 * Compares canonical paths so "..", "." and links are resolved first; the separator is
	 * appended so a sibling such as "out2" is not accepted for base "out".
	 */
	private boolean isInsideOutputFolder(File file) throws IOException
	{
		String base = fOutputFolder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private void ensureDirsExist(File file) throws Exception
	{
		// The parent always exists as a File here because each output file is built under the
		// output folder.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
		{
			throw new Exception("Failed to create '" + file.getParent() + "'");
		}
	}

	/**
	 * Lines that appear while no output file is open are dropped; each write is flushed right
	 * away.
	 */
	private void output(String s) throws Exception
	{
		if ((fWritersStack != null) && !fWritersStack.isEmpty())
		{
			fWritersStack.peek().append(s).append("\n").flush();
		}
	}

	private static void usage()
	{
		System.out.println("===============================================================================");
		System.out.println("DVT utility program for importing rawtokens into a DVT project. ");
		System.out.println("Copyright (C) 2005-2026 Example Tools Ltd.");
		System.out.println("===============================================================================");
		System.out.println();
		System.out.println("Usage:");
		System.out
				.println("  java -jar DVTProjectFromRawtokens.jar <rawtokens_file1> [ ... <rawtokens_fileN>] <output_dir>");
		System.out.println();

		System.out.println("Parameters:");
		System.out.println("  <rawtokens_file1> ... <rawtokens_fileN> the rawtokens files.");
		System.out
				.println("  <output_dir> is the directory where the DVT project will be placed. \n  It also represents the project name. Note that the output directory \n  must not exist (it will be created by this program).");
	}

	private static void report_error(String message)
	{
		System.err.println(message);
		System.out.println();

		usage();
		System.exit(1);
	}

	/**
	 * Moves each leading "../" into a folder prefix, e.g. "../../a/b.v" becomes
	 * "__up_dir__/__up_dir__/a/b.v"; other "../" parts further inside the path are left unchanged.
	 */
	private String replacePrecedingUpDirs(String fileName)
	{
		int upDirs = 0;
		while (fileName.startsWith("../"))
		{
			fileName = fileName.substring(3);
			upDirs++;
		}

		while (upDirs > 0)
		{
			fileName = DVT_UP_DIR + "/" + fileName;
			upDirs--;
		}

		return fileName;
	}
}
