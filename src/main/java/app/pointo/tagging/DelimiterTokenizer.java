/*
 * Splits input for a MultiAutoCompleteTextView into tokens separated by any of the given delimiter
 * characters, skipping leading spaces, and appends a delimiter after a chosen completion.
 */
package app.pointo.tagging;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class DelimiterTokenizer implements MultiAutoCompleteTextView.Tokenizer {

  ArrayList<Character> delimiters;

  DelimiterTokenizer(char[] d) {
    delimiters = new ArrayList<>(d.length);
    for (char c : d) {
      delimiters.add(c);
    }
  }

  @Override
  public int findTokenStart(CharSequence text, int cursor) {
    int i = cursor;

    // Walks back to just after the nearest delimiter, then skips spaces. E.g. with ',' as the only
    // delimiter, text "a, bc" and cursor 5, the start is 3.
    while (i > 0 && !delimiters.contains(text.charAt(i - 1))) {
      i--;
    }
    while (i < cursor && text.charAt(i) == ' ') {
      i++;
    }

    return i;
  }

  @Override
  public int findTokenEnd(CharSequence text, int cursor) {
    int i = cursor;
    int len = text.length();

    // Returns the index of the first delimiter at or after the cursor, or the text length if there
    // is none.
    while (i < len) {
      if (delimiters.contains(text.charAt(i))) {
        return i;
      } else {
        i++;
      }
    }

    return len;
  }

  @Override
  public CharSequence terminateToken(CharSequence text) {
    int i = text.length();

    while (i > 0 && text.charAt(i - 1) == ' ') {
      i--;
    }

    // Text that already ends in a delimiter, ignoring trailing spaces, is returned unchanged.
    if (i > 0 && delimiters.contains(text.charAt(i - 1))) {
      return text;
    } else {
      String delim = "";

      // When space is the first delimiter and another exists, the second one is used instead, so
      // delimiters {' ', ','} turn "tag" into "tag, ".
      if (delimiters.size() > 1 && delimiters.get(0) == ' ') {
        delim = delimiters.get(1) + " ";
      } else {
        delim = delimiters.get(0) + " ";
      }

      if (text instanceof Spanned) {
        // Spans on the original text are copied onto the longer string so styling on the token is
        // kept.
        SpannableString sp = new SpannableString(text + "" + delim);
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
            Object.class, sp, 0);
        return sp;
      } else {
        return text + delim;
      }
    }
  }
}
