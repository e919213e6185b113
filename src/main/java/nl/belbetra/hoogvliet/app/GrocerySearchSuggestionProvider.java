/*
 * Feeds search-box suggestions. An empty query replays saved recent query texts as SEARCH rows.
 * Any other text lists matching articles from ArticleDao as VIEW rows, with an exact name match
 * moved to the top, or else a row for the typed text itself placed first. Inserts, deletes and
 * updates go straight to the recent-suggestions storage of the base class.
 */
package nl.belbetra.hoogvliet.app;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

import nl.belbetra.data.ArticleDao;
import nl.belbetra.model.Article;
import nl.belbetra.service.BelbeTraManager;

public class GrocerySearchSuggestionProvider extends SearchRecentSuggestionsProvider  {

  public static String AUTHORITY = "com.ai.android.search.custom.grocerysearchsuggestionprovider";
  /**
   * AUTHORITY is declared above, so it is already set when buildUriMatcher runs during class
   * initialisation.
   */
  private static final UriMatcher m_UriMatcher = buildUriMatcher();

  private static final int SEARCH_SUGGEST = 0;
  private static final int SHORTCUT_REFRESH = 1;

  /**
   * The column order must match the array built by createRow.
   */
  private static final String[] COLUMNS = {
      "_id", // must include this column
      SearchManager.SUGGEST_COLUMN_TEXT_1,
      SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
      SearchManager.SUGGEST_COLUMN_INTENT_DATA};

  private static UriMatcher buildUriMatcher() {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    // The bare path and the path with one trailing segment map to the same code.
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
    return matcher;
  }

  public GrocerySearchSuggestionProvider() {
    // DATABASE_MODE_QUERIES saves only the query text.
    this.setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor = null;
    String query = selectionArgs[0]; // The search query
    MatrixCursor cursor_grocery;
    switch (m_UriMatcher.match(uri)) {
    case SEARCH_SUGGEST:
      if (query == null) {
        return null;
      } else {
        cursor_grocery = new MatrixCursor(COLUMNS);
        if (query.equalsIgnoreCase("")) {
          // For empty text, the base provider's cursor of saved queries is copied row by row, with
          // the query text serving as both display text and intent data.
          cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
          // Reads the id and text columns of the recent-queries cursor by name.
          for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            cursor_grocery.addRow(createRow(cursor.getString(cursor.getColumnIndex("_id")),
                                            "android.intent.action.SEARCH",
                                            cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                                            cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))));
          }
          // Once its rows are copied into the MatrixCursor, the source cursor can be closed.
          cursor.close();
        } else {
          ArticleDao m_daoArticle = BelbeTraManager.getInstance().getArticleDao();

          ArrayList<Article> articleList = (ArrayList<Article>) m_daoArticle.getArticleCursorMatchingSearchString(query);
          
          // if exact match is required put it firstly - so hack
          Article articleExact = null;
          // Finds the first article whose name equals the query exactly, case-sensitive, and moves
          // it to index 0. The break is needed because changing the list inside the for-each would
          // throw ConcurrentModificationException on the next step.
          for (Article article: articleList) {
            if (article.name.equals(query)) {
              articleExact = article;
              articleList.remove(articleExact);
              articleList.add(0, articleExact);
              break;
            }
          }
          
          // Without an exact match, a free-text row with id "0" comes first; typing "melk" gives
          // text "melk" and data "melk|melk".
          if (articleExact == null) {
              cursor_grocery.addRow(createRow("0", 
                                              "android.intent.action.VIEW", 
                                              query, 
                                              query + "|" + query));
          }
          
          for (Article article : articleList) {
            // The intent data joins the typed text and the article id, so query "mel" with article
            // 12 gives "mel|12".
            cursor_grocery.addRow(createRow(article.id.toString(), "android.intent.action.VIEW", article.name, query + "|" + article.id.toString()));
          }
        }
      }
      break;
    case SHORTCUT_REFRESH:
      // A shortcut refresh returns a null cursor.
      cursor_grocery = null;
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + uri);
    }
    return cursor_grocery;
  }

  private Object[] createRow(String _id, String intentAction, String query,
      String extra) {
    // The argument order differs from the column order: the third parameter becomes the display
    // text in position 2, and the second becomes the action in position 3.
    return new String[]{_id, 
        query,        // displayed text
        intentAction, // intent string action
        extra};// additional info
  }

  @Override
  public String getType(Uri uri) {
    String type = null;
    switch (m_UriMatcher.match(uri)) {
    case SEARCH_SUGGEST:
      type = SearchManager.SUGGEST_MIME_TYPE;
      break;
    case SHORTCUT_REFRESH:
      type = SearchManager.SHORTCUT_MIME_TYPE;
      break;
    default:
      throw new IllegalArgumentException("Unknown URL " + uri);
    }
    return type;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return super.insert(uri, values);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return super.delete(uri, selection, selectionArgs);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    return super.update(uri, values, selection, selectionArgs);
  }
}
