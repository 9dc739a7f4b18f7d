/*
 * Static, stateless helpers for a text-reading screen: date arithmetic, replacing and applying
 * background-colour spans to highlight a word and a sentence, finding word and sentence bounds
 * with `BreakIterator`, shrinking bitmaps, formatting colours as CSS-style strings, and building
 * the foreground notification for a page-update worker. `findWordBounds` and `findSentenceBounds`
 * return start/end `Pair`s in the same form `highlightWordAndSentence` takes for its ranges. No
 * fields are shared, so the methods can be called in any order.
 */
package app.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.CoroutineWorker;
import androidx.work.ForegroundInfo;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.belmerix.speechify2.R;
import com.google.android.exoplayer2.util.Util;

import app.billing.TaskType;
import app.lookup.LazyResolver;
import app.lookup.Resolver;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ForegroundInfo;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.notifications.NotificationChannelHelper;
import app.strings.Concatenator;
import app.strings.StringOps;

import java.text.BreakIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextHelpers {

  /**
   * `timeUnit` is a `Calendar` field constant such as `Calendar.DAY_OF_MONTH`, and a negative
   * `amount` moves backwards. The result is a new `Date` read from the calendar, so the input
   * `date` is left unchanged.
   */
  public static final Date addToDate(Date date, int amount, int timeUnit) {
    Calendar calendar = Calendar.getInstance(Locale.ROOT);
    calendar.setTime(date);
    calendar.add(timeUnit, amount);
    Date timeToReturn = calendar.getTime();
    Intrinsics.checkNotNullExpressionValue(timeToReturn, "calendar.time");
    return timeToReturn;
  }

  /**
   * Existing spans of the same class with exactly the same start, end and flags are removed first,
   * so repeated calls do not stack duplicates. Spans of that class with other bounds or flags stay
   * in place.
   */
  public static void replaceSpan(Spannable str, Object span, int start, int end, int flags) {
    Object[] spans = str.getSpans(start, end, span.getClass());
    for (Object spanToFind : spans) {
      if (str.getSpanStart(spanToFind) == start &&
              str.getSpanEnd(spanToFind) == end &&
              str.getSpanFlags(spanToFind) == flags) {
        str.removeSpan(spanToFind);
      }
    }
    str.setSpan(span, start, end, flags);
  }

  /**
   * The channel is created before the builder uses the "UpdatePage" channel id, so the
   * notification has a channel to post to.
   */
  public static final ForegroundInfo createUpdatePageForeground(CoroutineWorker $this$updatePageForeground, Context context, int notificationId) {
    Intrinsics.checkNotNullParameter(context, "context");
    NotificationChannelHelper.createChannel(context, TaskType.UpdatePage);
    String title = $this$updatePageForeground.getApplicationContext().getString(R.string.update_page_notification_title);
    Intrinsics.checkNotNullExpressionValue(title, "applicationContext.getSt…_page_notification_title)");

    NotificationCompat.Builder builder = new NotificationCompat.Builder($this$updatePageForeground.getApplicationContext(), "UpdatePage");
    builder.setContentTitle(title);
    builder.setTicker(title);
    builder.setSmallIcon(R.drawable.ic_speechifylogo);
    // Indeterminate progress bar: the max of 100 and the current value of 0 are ignored while the
    // third argument is true.
    builder.setProgress(100, 0, true);
    // High priority is set only on SDK 24 and later.
    if (Build.VERSION.SDK_INT >= 24) {
      builder.setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    return new ForegroundInfo(notificationId, builder.build());
  }

  /**
   * Appends " *" to the builder returned by `Concatenator.concat` and returns it as a string.
   */
  public static String decorateWithStars(String text) {
    return Concatenator.concat(StringOps.addLength(text, StringOps.addLength(text, 5)), ".", text, ",.", text)
            .append(" *").toString();
  }


  public static SpannableString highlightWordAndSentence(
          String content,
          Context context,
          Pair<Integer, Integer> wordRange,
          Pair<Integer, Integer> sentenceRange,
          boolean shouldDoWordEffect,
          int sentenceHighlightColorRes,
          int wordHighlightColorRes,
          int defaultsMask
  ) {
    // Each set bit of defaultsMask replaces the matching argument with its default value
    if ((defaultsMask & 8) != 0) {
      shouldDoWordEffect = true;
    }
    if ((defaultsMask & 0x10) != 0) {
      sentenceHighlightColorRes = R.color.sentence_highlight_background_no_alpha;
    }
    if ((defaultsMask & 0x20) != 0) {
      wordHighlightColorRes = R.color.word_highlight_background_no_alpha;
    }
    Intrinsics.checkNotNullParameter(wordRange, "wordBounds");
    Intrinsics.checkNotNullParameter(sentenceRange, "sentenceBounds");
    // The span is built even when nothing gets highlighted, so callers always get the full text
    // back.
    SpannableString spannableString = new SpannableString(content);

    // Highlighting is skipped if either range ends before it starts or if the text is empty. In
    // those cases the plain text is returned.
    if (((Number) wordRange.getSecond()).intValue() >= ((Number) wordRange.getFirst()).intValue() &&
            ((Number) sentenceRange.getSecond()).intValue() >= ((Number) sentenceRange.getFirst()).intValue() &&
            content.length() != 0) {
      // Only add the sentence highlight if the range is not (0, 0)
      if (!Intrinsics.areEqual(sentenceRange, new Pair<>(0, 0))) {
        int sentenceColorInt = ContextCompat.getColor(context, sentenceHighlightColorRes);
        // Both ends are clamped to the text length, so a range running past the end is cut short.
        // For example, with 10 characters, sentence (4, 15) is highlighted over 4..10.
        spannableString.setSpan(new BackgroundColorSpan(sentenceColorInt),
                Math.min(((Number) sentenceRange.getFirst()).intValue(), content.length()),
                Math.min(((Number) sentenceRange.getSecond()).intValue(), content.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // Only add the word highlight if the range is not (0, 0)
      if (!Intrinsics.areEqual(wordRange, new Pair<>(0, 0))) {
        // Added after the sentence span, so the word colour sits on top of the sentence colour
        // where the two overlap.
        if (shouldDoWordEffect) {
          int wordColorInt = ContextCompat.getColor(context, wordHighlightColorRes);
          spannableString.setSpan(
                  new BackgroundColorSpan(wordColorInt),
                  Math.min(((Number) wordRange.getFirst()).intValue(), content.length()),
                  Math.min(((Number) wordRange.getSecond()).intValue(), content.length()),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
          );
        }
      }
    }
    return spannableString;
  }

  /**
   * Wraps `initializer` in a `LazyResolver` without calling it here.
   */
  public static final <T> Resolver<Object, T> createLazy(Function0<? extends T> initializer) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    return new LazyResolver<>(initializer);
  }

  /**
   * Returns the original bitmap when both sides already fit within `maxDimension`. Otherwise it
   * scales the longer side down to `maxDimension` and keeps the aspect ratio.
   */
  public static final Bitmap scaleBitmapDown(Bitmap $this$scaleBitmapDown, int maxDimension) {
    Bitmap originalImage = $this$scaleBitmapDown;

    int originalWidth = originalImage.getWidth();
    int originalHeight = originalImage.getHeight();

    int newWidth = originalWidth;
    int newHeight = originalHeight;

    if (newWidth > maxDimension || newHeight > maxDimension) {
      // `newHeight` still equals `originalHeight` here, so this branch runs for portrait images.
      // For example, 3000x4000 with max 1000 gives 750x1000.
      if (newHeight > originalWidth) {
        newHeight = maxDimension;
        newWidth = (int) ((float) newHeight * originalWidth / originalHeight);
      } else if (originalWidth > originalHeight) {
        newWidth = maxDimension;
        newHeight = (int) ((float) newWidth * originalHeight / originalWidth);
      } else {
        // A square image becomes `maxDimension` on both sides.
        newHeight = maxDimension;
        newWidth = maxDimension;
      }
    } else {
      return originalImage;
    }

    // Scale down the bitmap
    Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalImage, newWidth, newHeight, false);
    Intrinsics.checkNotNullExpressionValue(resizedBitmap, "createScaledBitmap(this,…th, resizedHeight, false)");
    return resizedBitmap;
  }

  /**
   * `following(cursor)` gives the first sentence boundary after `cursor`, and `previous()` steps
   * back to the boundary before it. Together they give the start and end of the sentence
   * containing `cursor`. `cursor` must lie within the text's bounds, or `BreakIterator` throws.
   */
  public static final Pair<Integer, Integer> findSentenceBounds(String $this$sentenceIn, int cursor) {
    String input = $this$sentenceIn;
    Intrinsics.checkNotNullParameter(input, "<this>");
    BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.US);
    iterator.setText(input);
    int sentenceEnd = iterator.following(cursor);
    int sentenceStart = iterator.previous();
    return new Pair<>(sentenceStart, sentenceEnd);
  }

  /**
   * Alpha is scaled from 0..255 to 0..1. For example, 0x80FF0000 gives "rgba(255,0,0,0.502)".
   */
  public static String toRgbaString(int color) {
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    double alpha = Color.alpha(color) / 255.0;

    // `formatInvariant` formats in a fixed locale, so the decimal separator is a dot on any
    // device.
    return Util.formatInvariant("rgba(%d,%d,%d,%.3f)", red, green, blue, alpha);
  }

  /**
   * Same `following`/`previous` pairing as `findSentenceBounds`, but at word boundaries. Spaces
   * and punctuation also count as boundary units, so a cursor on a space returns the span of that
   * space.
   */
  public static final Pair<Integer, Integer> findWordBounds(String $this$wordIn, int cursor) {
    String input = $this$wordIn;
    Intrinsics.checkNotNullParameter(input, "<this>");
    BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
    iterator.setText(input);
    int wordEnd = iterator.following(cursor);
    int wordStart = iterator.previous();
    return new Pair<>(wordStart, wordEnd);
  }
}
