package de.cau.cs.kieler.kiml.options;

/**
 * Stand-in for the old KIELER size option (not served from Maven Central); the names match the ELK option values the
 * layout is handed on to.
 */
public enum SizeOptions
{
	DEFAULT_MINIMUM_SIZE, MINIMUM_SIZE_ACCOUNTS_FOR_INSETS, COMPUTE_INSETS, APPLY_ADDITIONAL_INSETS;
}
