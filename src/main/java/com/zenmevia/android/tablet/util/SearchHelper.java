/*
 * Turns a search query into case-insensitive patterns and marks their matches in text with yellow
 * background spans. retrieveHighlightPatternList splits the query at spaces, escapes a few regex
 * characters, turns * and ? into wildcards and anchors each part at a word boundary. highlightText
 * then runs every pattern over the text.
 */
package com.zenmevia.android.tablet.util;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;

import com.zenmevia.android.tablet.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchHelper
{

	private static String escapeRegexChars(String s)
	{
		// Only these seven characters are escaped; any other character is passed to the regex as
		// typed.
		String[] delimitors = new String[]
		{ "^", "$", "(", ")", "[", "]", "." };

		for (String del : delimitors)
		{
			// Example: "a.b" becomes "a\.b", so the dot matches only a literal dot.
			s = s.replace(del, "\\" + del);
		}

		return s;
	}

	public static CharSequence highlightText(CharSequence text, List<Pattern> patterns)
	{
		SpannableString result = new SpannableString(text);
		if (patterns != null && !TextUtils.isEmpty(text))
		{
			for (Pattern pattern : patterns)
			{
				Matcher matcher = pattern.matcher(text);
				while (matcher.find())
				{
					BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.YELLOW);
					// Each match gets its own span, so matches from several patterns can overlap.
					result.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return result;
	}

	private static boolean partContainsRegexSyntax(String part)
	{
		return (part.contains("*") || part.contains("?"));
	}

	public static List<Pattern> retrieveHighlightPatternList(String text)
	{
		if (text == null || text.length() == 0)
		{
			return Collections.emptyList();
		}

		String escaped = escapeRegexChars(text);
		// Splitting happens after escaping, so each part keeps its backslashes.
		String[] parts = escaped.split(" ");

		List<Pattern> patterns = new ArrayList<Pattern>();
		for (String part : parts)
		{
			try
			{
				if (partContainsRegexSyntax(part))
				{
					// Example: "ca*" becomes "\bca.*", matching from a word starting with "ca" to
					// the end of that line.
					part = part.replace("*", ".*");
					part = part.replace("?", ".?");
				}
				patterns.add(Pattern.compile("\\b" + part, Pattern.CASE_INSENSITIVE));
			}
			catch (PatternSyntaxException e)
			{
				// A part that fails to compile is logged and skipped; the other parts still
				// highlight.
				Log.e(App.getLogTag(), String.format("failed to add highlight pattern for part: %s", part), e);
			}
		}

		return patterns;
	}

}
