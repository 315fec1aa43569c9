/*
 * Holds one page of results plus the totals needed to describe it, and renders that page as
 * Markdown text. Both public toString overloads feed toStringInternal. For a single page it prints
 * a plain title. For several pages it prints a page header, a range summary and a hint for the
 * next page.
 */
package ro.evvono.dvt.ai.tools.pagination;

import java.util.List;

public class PaginatedResult<R> {

	private final List<R> content;
	private final int totalElements;
	private final int totalPages;
	private final int page;
	private final int pageSize;

	public PaginatedResult(List<R> content, int totalElements, int totalPages, int page, int pageSize) {
		this.content = content;
		this.totalElements = totalElements;
		this.totalPages = totalPages;
		this.page = page;
		this.pageSize = pageSize;
	}

	public List<R> getContent() {
		return content;
	}

	public int getTotalElements() {
		return totalElements;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * A non-empty description is wrapped under its own heading; a null or empty one is dropped.
	 */
	public String toString(String resultTitle, String resultDescription) {
		if (resultDescription != null && !resultDescription.isEmpty()) {
			return toStringInternal(resultTitle, "### Result Description%n%n%s%n".formatted(resultDescription));
		}

		return toStringInternal(resultTitle, "");
	}

	public String toString(String resultTitle) {
		return toStringInternal(resultTitle, "");
	}

	private String toStringInternal(String resultTitle, String resultDescription) {
		// Zero or negative totals short-circuit to a fixed message, so content, title and
		// description are ignored.
		if (totalPages <= 0 || totalElements <= 0) {
			return "No results found!";
		}

		String formatedResultDescription = "";
		if (resultDescription != null && !resultDescription.isEmpty()) {
			formatedResultDescription = resultDescription + System.lineSeparator();
		}

		StringBuilder resultBuilder = new StringBuilder();
		for (R elem : getContent()) {
            resultBuilder.append(elem.toString());
        }

		if (totalPages == 1) {
			return "%s### %s%n%s%s".formatted(formatedResultDescription, resultTitle, System.lineSeparator(),
					resultBuilder.toString().trim());
		}

		String header = String.format("### " + resultTitle + " - Page %d of %d%n", getPage(), getTotalPages());

		// Ranges are 1-based and inclusive: with pageSize 10, page 3 and 25 elements this reads
		// [21 - 25] out of 25.
		String filesSummary = String.format("*Showing results [%d - %d] out of %d total*%n", 1 + pageSize * (page - 1),
				Math.min(pageSize * (page), getTotalElements()), getTotalElements());

		// No hint is given on the last page; page 1 of 3 with pageSize 10 and 25 elements suggests
		// page 2 for [11 - 20].
		String hint = getPage() == getTotalPages() ? ""
				: String.format("*Request page %d to view results [%d - %d]*%n", getPage() + 1, 1 + pageSize * (page),
						Math.min(pageSize * (page + 1), getTotalElements()));

		return header + filesSummary + hint + System.lineSeparator() + formatedResultDescription
				+ resultBuilder.toString().trim();
	}

}
