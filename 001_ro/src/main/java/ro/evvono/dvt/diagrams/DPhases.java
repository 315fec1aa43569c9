/*
 * Holds shared phase helpers. layoutGraph runs KLay layout on a graph, up to the configured number
 * of attempts. From the second attempt on, children are shuffled recursively with a seed to change
 * the layout. A user cancel is rethrown at once. A timeout is cleared so the next attempt can run.
 * Other errors are collected and thrown together after the last attempt.
 */
package ro.evvono.dvt.diagrams;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.diagrams.exceptions.DAggregateException;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramLayout;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DPhases
{
	public static KNode layoutGraph(KNode input, DProgressMonitor monitor) throws DCanceledException
	{
		checkNotNull(input);
		monitor.subTask("Layout graph");

		// The fixed seed makes the sequence of retry seeds the same on every call.
		Random rnd = new Random(1);
		int seed = 1;
		DAggregateException ae = new DAggregateException("Failed to layout diagram due to exceptions!");
		int runs = DiagramPreferenceAdapter.getInstance().getLayoutRetries();
		// With zero or fewer retries the loop never runs, and the method returns null.
		for (int i = 1; i <= runs; i++)
		{
			try
			{
				// The first attempt keeps the original child order and uses seed 1.
				if (i > 1)
				{
					shuffleChildren(input, new Random(seed));
				}
				KLayDiagramLayout.INSTANCE.layout(input, seed, new SubProgressMonitor(monitor, 1,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				return input;
			}
			catch (Throwable tr)
			{
				Thread.interrupted();
				if (tr instanceof DCanceledException || tr instanceof ThreadDeath)
				{
					if (monitor.isCanceled())
					{
						throw tr;
					}
					else
					{
						// Clears the watchdog's flag so it does not carry into the next attempt.
						monitor.setTimedOut(false);
						ae.addException(new Exception("Failed to layout diagram due to timeout!"));
					}
				}
				else
				{
					ae.addException(tr);
				}
				// With runs=3 and every attempt failing, the aggregate holds three entries.
				if (i == runs)
				{
					throw ae;
				}
				else
				{
					int oldSeed = seed;
					seed = rnd.nextInt();
					DVTLogger.INSTANCE.logInfo("Failed to generate diagram with seed '" + oldSeed + "', trying seed '"
							+ seed + "'");
					// After attempt 1 of 3, this reports "Generating diagram (2/3)...".
					monitor.report("Generating diagram (" + String.valueOf(i + 1) + "/" + String.valueOf(runs) + ")...");
				}
			}
		}
		return null;
	}

	public static void checkNotNull(Object input)
	{
		if (input == null) throw new IllegalArgumentException("Input is null!");
	}

	/**
	 * Recurses into children before reordering a node's own list. A null node does nothing.
	 */
	public static void shuffleChildren(KNode input, Random rnd)
	{
		if (input == null)
		{
			return;
		}
		List<KNode> children = input.getChildren();
		for (KNode child : children)
		{
			shuffleChildren(child, rnd);
		}
		// Shuffles a copy, then rewrites the live list in the new order.
		List<KNode> tmp = new ArrayList<>(children);
		Collections.shuffle(tmp, rnd);
		input.getChildren().clear();
		input.getChildren().addAll(tmp);
	}
}
