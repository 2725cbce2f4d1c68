/*
 * Serves search suggestions by merging the platform's stored recent queries with contact and group
 * names looked up in SearchCache for the typed text. query gets the recent-query cursor from the
 * base provider, then builds a MatrixCursor with the same columns, adding contact rows first and
 * group rows after them, each with a person or people icon chosen by the current theme. The two
 * cursors are merged so that recent queries come first. addRecentSearchEntry and
 * clearRecentSearches write to and wipe the same history, so all three places must keep the same
 * authority and mode.
 */
package com.zenmevia.android.tablet.search;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.theming.ThemingHelper;

import java.util.List;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public SearchSuggestionProvider() {
		// The authority and DATABASE_MODE_QUERIES must match the ones in addRecentSearchEntry and
		// clearRecentSearches, or they would work on a different history.
		setupSuggestions("com.zenmevia.android.tablet.search", DATABASE_MODE_QUERIES);
	}
	
	public static void addRecentSearchEntry(Context context, String query) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, "com.zenmevia.android.tablet.search", DATABASE_MODE_QUERIES);
		suggestions.saveRecentQuery(query, null);
	}
	
	/**
	 * Adds one row per name to mc, using the column layout of recentSuggestions, and returns the
	 * last id it used so the next call can keep counting down from it.
	 */
	private int addSuggestions(Cursor recentSuggestions, MatrixCursor mc, String imageResource, int id, List<String> suggestions)
    {
        // Get the index for each column in the recent suggestions cursor
        final int numberOfCols = recentSuggestions.getColumnCount();
        
        // _id and suggest_text_1 are written below without the index check the other columns get,
        // so the recent-suggestions cursor must contain both columns.
        final int idCol = recentSuggestions.getColumnIndex("_id");
        final int displayNameCol = recentSuggestions.getColumnIndex("suggest_text_1");
        final int formatCol = recentSuggestions.getColumnIndex("suggest_format");
        final int imgCol = recentSuggestions.getColumnIndex("suggest_icon_1");
        final int intentCol = recentSuggestions.getColumnIndex("suggest_intent_query");

        for(String displayName : suggestions) {
            final Object[] spellValues = new Object[numberOfCols];          

            // Pre-decrement gives the first row id - 1. Starting from Integer.MAX_VALUE, two
            // contacts get MAX_VALUE-1 and MAX_VALUE-2, and the returned MAX_VALUE-2 makes the
            // first group row MAX_VALUE-3, so ids stay distinct across both lists.
            spellValues[idCol] = --id;
            spellValues[displayNameCol] = displayName;

            // getColumnIndex returns -1 for a column the base cursor lacks, so each optional
            // column is filled only when it is present.
            if (formatCol >=0 ) {
                spellValues[formatCol] = 0;
            }
            if (imgCol >= 0 ) {
                spellValues[imgCol] = imageResource;
            }
            if (intentCol >= 0 ) {
                // The name itself is the query sent when this row is chosen.
                spellValues[intentCol] = displayName;
            }

            mc.addRow(spellValues);
        }
        
        return id;
    }
	
	public static void clearRecentSearches(Context context) {
		new SearchRecentSuggestions(context, "com.zenmevia.android.tablet.search", DATABASE_MODE_QUERIES).clearHistory();
	}
	
	private String getContactDrawable(boolean darkTheme) {
		return String.format("%s://%s/%d", ContentResolver.SCHEME_ANDROID_RESOURCE, App.getContext().getPackageName(), (darkTheme ? R.drawable.ic_person : R.drawable.ic_person_black));
	}
	
	private String getGroupDrawable(boolean darkTheme) {
		return String.format("%s://%s/%d", ContentResolver.SCHEME_ANDROID_RESOURCE, App.getContext().getPackageName(), (darkTheme ? R.drawable.ic_people : R.drawable.ic_people_black));
	}

    private Cursor querySuggestionResults(Cursor recentSuggestions, String query) {
        MatrixCursor mc = new MatrixCursor(recentSuggestions.getColumnNames());
        
        boolean darkTheme = ThemingHelper.isUsingDarkTheme(getContext());
        
        List<String> contactSuggestions = SearchCache.getInstance().lookupContactSuggestions(query);
        List<String> groupSuggestions = SearchCache.getInstance().lookupGroupSuggestions(query);

        // Contact ids start just below Integer.MAX_VALUE, and group ids continue below the last
        // contact id.
        int id = Integer.MAX_VALUE;
        // add contact suggestions on top
        id = addSuggestions(recentSuggestions, mc, getContactDrawable(darkTheme), id, contactSuggestions);
        addSuggestions(recentSuggestions, mc, getGroupDrawable(darkTheme), id, groupSuggestions);

        return mc;
    }
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor recentSuggestions = super.query(uri, projection, selection, selectionArgs, sortOrder);

		// selectionArgs[0] is taken as the typed text, so selectionArgs must be non-null and hold
		// at least one entry.
		Cursor suggestionSuggestions = querySuggestionResults(recentSuggestions, selectionArgs[0]);

		// MergeCursor returns all rows of the first cursor before the second, so recent queries
		// come above contacts and groups.
		return new MergeCursor(new Cursor[] { recentSuggestions, suggestionSuggestions });
	}
}
