/*
 * Passes font family, style, size and colors straight to TextAppearanceSpan as its own distinct
 * span type.
 */
package app.pointo.tagging;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

class HintSpan extends TextAppearanceSpan {

  HintSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
    super(family, style, size, color, linkColor);
  }
}
