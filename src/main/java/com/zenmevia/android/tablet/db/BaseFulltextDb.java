/*
 * Turns a free-text search string into SQL LIKE conditions on one column and runs them.
 * buildMatchQuery splits the text on spaces, and each word yields two patterns: one for a value
 * that starts with the word and one for the word after a space. Words with a leading "-" become
 * negations. SearchQueryParts renders the positive patterns joined by OR, combined with AND with
 * all negations, and lists the arguments in the same order as the placeholders.
 * retrieveEntityCursorBySearch hands the open cursor to its caller, while findSimpleSuggestions
 * reads one column's values in ascending order and closes its cursor itself.
 */
package com.zenmevia.android.tablet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenmevia.android.tablet.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFulltextDb extends BaseDb {
  
  /**
   * Keeps patterns in insertion order. returnWhere and returnParameters both walk queries first
   * and negations second, which keeps each ? paired with its argument.
   */
  private static class SearchQueryParts {
    private List<String> queries;
    private List<String> negations;
    
    public SearchQueryParts() {
      this.queries = new ArrayList<String>();
      this.negations = new ArrayList<String>();
    }
    
    public void addNegation(String negation) {
      this.negations.add(negation);
    }
    
    public void addQuery(String query) {
      this.queries.add(query);
    }
    
    /**
     * With two queries and two negations this builds "(col LIKE ? OR col LIKE ?) AND (NOT col LIKE
     * ? AND NOT col LIKE ?)". The parentheses are only added when there is at least one query or
     * negation.
     */
    public String returnWhere(String column) {
      final StringBuilder builder = new StringBuilder();
      final Iterator<String> it = this.queries.iterator();
      boolean queryAdded = false;
      // With no parts the result is the empty string, which Android's query treats as no where
      // clause, matching every row.
      if(this.queries.size() > 0 || this.negations.size() > 0) {
        builder.append("(");
      }
      while(it.hasNext()) {
        it.next();
        queryAdded = true;
        builder.append(column);
        builder.append(" LIKE ?");
        if(it.hasNext() == true) {
          builder.append(" OR ");
        }
      }
      final Iterator<String> itNegations = this.negations.iterator();
      // With negations only, no ") AND (" is added, giving for example "(NOT col LIKE ? AND NOT
      // col LIKE ?)".
      if((queryAdded == true) && (itNegations.hasNext() == true)) {
        builder.append(") AND (");
      }
      while(itNegations.hasNext()) {
        itNegations.next();        
        builder.append("NOT ");
        builder.append(column);
        builder.append(" LIKE ?");
        if(itNegations.hasNext() == true) {
          builder.append(" AND ");
        }
      }      
      if(this.queries.size() > 0 || this.negations.size() > 0) {
        builder.append(")");
      }
      return builder.toString();
    }
    
    /**
     * Returns an empty array when no words were added.
     */
    public String[] returnParameters() {
      String[] split = new String[this.queries.size()+this.negations.size()];
      Iterator<String> it = this.queries.iterator();
      int counter = 0;
      while(it.hasNext()) {
        split[counter++] = it.next();
      }
      it = this.negations.iterator();
      while(it.hasNext()) {
        split[counter++] = it.next();
      }      
      return split;
    }
    
    /**
     * Meant for logging: pattern values are written inline in place of placeholders, so the text
     * is not a statement to run.
     */
    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder();
      final Iterator<String> it = this.queries.iterator();
      boolean queryAdded = false;
      while(it.hasNext()) {        
        queryAdded = true;
        builder.append("column");
        builder.append(" LIKE ");
        builder.append(it.next());
        if(it.hasNext() == true) {
          builder.append(" OR ");
        }
      }
      final Iterator<String> itNegations = this.negations.iterator();
      if((queryAdded == true) && (itNegations.hasNext() == true)) {
        builder.append(" AND ");
      }
      while(itNegations.hasNext()) {
        builder.append("column");
        builder.append(" NOT LIKE ");
        builder.append(itNegations.next());
        if(itNegations.hasNext() == true) {
          builder.append(" AND ");
        }
      }      
      return builder.toString();
    }    
  }

  /**
   * search must be non-null, since trim would throw NullPointerException. Example: "ab* -c?" gives
   * queries "ab%%" and "% ab%%", and negations "c_%" and "% c_%". Consecutive spaces produce empty
   * pieces, which are skipped, as is a lone "-". "?" and "*" map to LIKE's single- and
   * multi-character wildcards, while "%" and "_" typed by the user pass through unchanged.
   */
  private static SearchQueryParts buildMatchQuery(String search) {
    search = search.trim();
    String[] split = search.split(" ");
    SearchQueryParts parts = new SearchQueryParts();
    for(String s : split) {
      if(s.equals("-") == false && s.length() != 0) {
        String replaced = s.replace("?", "_").replace("*", "%");
        if(s.startsWith("-")) {
          parts.addNegation(replaced.substring(1)+"%");
          parts.addNegation("% "+replaced.substring(1)+"%");
        } else {
          parts.addQuery(replaced+"%");
          parts.addQuery("% "+replaced+"%");
        }
      }
    }      
    return parts;
  }
  
  /**
   * A blank search yields an empty where clause and so returns every row of the table. The caller
   * owns the cursor and must close it.
   */
  protected static Cursor retrieveEntityCursorBySearch(String table, String searchColumn, String search) {
    SearchQueryParts parts = buildMatchQuery(search);
    Log.i(App.getLogTag(), "retrieveEntityCursorBySearch: parts = "+parts.toString());
    final SQLiteDatabase database = getReadableDatabase();
    return database.query(table, null, parts.returnWhere(searchColumn), parts.returnParameters(), null, null, null);
  }
  
  /**
   * Blank or null input returns an empty list without opening the database. An SQLException is
   * logged and the values read so far are returned, and the finally block closes the cursor on
   * both paths.
   */
  protected static List<String> findSimpleSuggestions(String table, String column, String search) {
    List<String> result = new ArrayList<String>();
    if(search == null || search.trim().length() == 0) {
      return result;
    }
    Cursor cursor = null;
    try {
      final SearchQueryParts parts = buildMatchQuery(search);
      final SQLiteDatabase database = getReadableDatabase();      
      cursor = database.query(table, new String[] { column }, parts.returnWhere(column), parts.returnParameters(), null, null, column+" ASC");
      if(cursor != null) {
        final int columnIndex = cursor.getColumnIndexOrThrow(column);
        while(cursor.moveToNext() == true) {
          result.add(cursor.getString(columnIndex));
        }
      }
    } catch(SQLException e) {
      Log.e(App.getLogTag(), "findSimpleSuggestions failed", e);
    } finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    return result;
  }
  
}
