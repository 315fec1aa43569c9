package ro.evvono.dvt.ai.tools.pagination;

import java.util.List;

/**
 * Represents a single page of results together with pagination metadata.
 * <p>
 * Instances of this class carry the items that belong to the current page as
 * well as information about the overall result set such as the total number of
 * matches, the current page number, page size, and total page count. It also
 * provides helpers for converting the page into a markdown-style textual
 * representation.
 *
 * @param <R> the item type contained in the page
 */
public class PaginatedResult<R> {
    private final List<R> items;
    private final int total;
    private final int pageCount;
    private final int page;
    private final int pageSize;

    /**
     * Creates a paginated result view for a single page of data.
     *
     * @param items the page items
     * @param total the total number of items across all pages
     * @param pageCount the total number of pages
     * @param page the one-based current page number
     * @param pageSize the maximum number of items on each page
     */
    public PaginatedResult(List<R> items, int total, int pageCount, int page, int pageSize) {
        super();
        this.items = items;
        this.total = total;
        this.pageCount = pageCount;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Returns the items stored in the current page.
     *
     * @return the page items
     */
    public List<R> getItems() {
        return items;
    }

    /**
     * Returns the total number of items in the full paginated dataset.
     *
     * @return the total item count
     */
    public int getTotal() {
        return total;
    }

    /**
     * Returns the total number of pages in the paginated dataset.
     *
     * @return the total page count
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Returns the one-based page number represented by this result.
     *
     * @return the current page number
     */
    public int getPage() {
        return page;
    }

    /**
     * Returns the configured maximum number of items per page.
     *
     * @return the page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * A null or empty extraInfo drops the description heading entirely instead of printing an
     * empty section.
     */
    public String toMarkdownWithDescription(String title, String extraInfo) {
        if(extraInfo == null || extraInfo.isEmpty()) {
            return buildMarkdown(title, "");
        }
        // %n expands to the platform line separator, matching the System.lineSeparator calls in
        // buildMarkdown.
        return buildMarkdown(title, "### Result Description%n%n%s%n".formatted(extraInfo));
    }
    
    public String toMarkdown(String title) {
        return buildMarkdown(title, "");
    }
    
    private String buildMarkdown(String title, String extraInfo) {

        // An empty set, or a zero page count, replaces the whole output with a fixed message and
        // ignores the title and description.
        if(pageCount <= 0 || total <= 0){
            return "No results found!";
        }
        String result = "";

        if(extraInfo != null && !extraInfo.isEmpty()){
            result += extraInfo + System.lineSeparator();
        }

        StringBuilder sb = new StringBuilder();

        // Items are joined with no separator, so each item's toString must supply its own line
        // breaks.
        for(R item : getItems()) {
            sb.append(item.toString());
        }

        // With a single page the page numbers and range lines are left out.
        if(pageCount == 1){
            return result
                    + "### %s%n".formatted(title)
                    + System.lineSeparator()
                    + sb.toString().trim();
        }

        // The title is concatenated into the format string itself, so a '%' in the title is read
        // as a format specifier.
        String pageInfo = String.format("### " + title + " - Page %d of %d%n",  getPage(), getPageCount());

        // Range is one-based and clamped to the total, e.g. pageSize 10, page 3, total 25 gives
        // [21 - 25].
        String detailsInfo = String.format("*Showing results [%d - %d] out of %d total*%n",
                pageSize * (page - 1) + 1, Math.min(pageSize * page, getTotal()), getTotal());

        // The hint is skipped on the last page; otherwise it gives the next range, e.g. page 1 of
        // 3 with size 10 and total 25 gives page 2, [11 - 20].
        String pageInfo2 = getPage() == getPageCount() ? "" : String.format("*Request page %d to view results [%d - %d]*%n", getPage() + 1, pageSize * page + 1, Math.min(pageSize * (page + 1), getTotal()));

        return result + pageInfo + detailsInfo + pageInfo2 + System.lineSeparator() + sb.toString().trim();
    }
}
