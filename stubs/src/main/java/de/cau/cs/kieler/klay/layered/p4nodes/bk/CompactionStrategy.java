package de.cau.cs.kieler.klay.layered.p4nodes.bk;

/**
 * Stand-in for the old KIELER Brandes-Koepf compaction strategy (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum CompactionStrategy
{
	CLASSIC, IMPROVE_STRAIGHTNESS;
}
