package ro.evvono.dvt.logviewer.query;

import java.util.Objects;
import java.util.Set;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/**
 * Structure containing the parameters for querying: name, query object, sort and requested fields.
 */
public class LogViewerQueryWrapper {

  /** The name of the query, used in the log messages. */
  private final String name;
  /**
   * Not part of equals or hashCode.
   */
  private boolean live;

  /** The query to be executed in Lucene index. */
  private Query query;

  /** The sort to be used for ordering the entries. */
  private final Sort sort;

  /** Set containing the fields to be computed for the result. */
  private final Set<String> fields;

  /**
   * Creates a new wrapper.
   *
   * @param name
   *          the name of the query
   * @param live
   *          true if the file content keep changing
   * @param query
   *          the query to be executed
   * @param sort
   *          sort to be applied on the queried entries
   * @param fields
   *          the fields to be computed for each entry
   */
  public LogViewerQueryWrapper(String name, boolean live, Query query, Sort sort, Set<String> fields) {
    this.name = name;
    this.live = live;
    this.query = query;
    this.sort = sort;
    this.fields = fields;
  }

  public Query getQuery() {
    return query;
  }

  protected Sort getSort() {
    return sort;
  }

  protected Set<String> getFields() {
    return fields;
  }

  public boolean isLive() {
    return live;
  }

  public String getName() {
    return name;
  }

  /**
   * Combines the given clause with the current query, which becomes a required clause (all documents when there is no
   * query).
   *
   * @param clause
   *          the Query to be added to the existing
   * @param occur
   *          the operator to be used when inserting it
   */
  public void addClause(Query clause, BooleanClause.Occur occur) {
    // The existing query becomes a MUST clause next to the new one, so repeated calls nest the
    // queries.
    BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
    queryBuilder.add(clause, occur);
    queryBuilder.add(query != null ? query : new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
    this.query = queryBuilder.build();
  }

  /**
   * The hash uses name and query, the same values that equals compares.
   */
  @Override
  public int hashCode() {
    return Objects.hash(name, query);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) { return true; }
    if (obj == null) { return false; }
    if (getClass() != obj.getClass()) { return false; }

    LogViewerQueryWrapper other = (LogViewerQueryWrapper) obj;
    // Fields and sort are not compared, so wrappers that differ only in them count as the same
    // query in the finder cache.
    if (Objects.equals(name, other.name) && Objects.equals(query, other.query)) { return true; }

    return false;
  }
}
