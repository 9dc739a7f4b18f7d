package app.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import androidx.work.CoroutineWorker;

import com.belmerix.speechify2.R;
import com.google.android.exoplayer2.util.Util;

import app.billing.TaskType;
import app.lookup.LazyResolver;
import app.notifications.NotificationChannelHelper;
import app.strings.Concatenator;
import app.strings.StringOps;

import java.text.BreakIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextHelpers {

  /**
   * Calendar.add carries overflow into larger fields, so adding 40 days moves into a later month.
   * A negative amount moves backwards.
   */
  public static final Date addToDate(Date date, int amount, int timeUnit) {
    Calendar calendar = Calendar.getInstance(Locale.ROOT);
    calendar.setTime(date);
    calendar.add(timeUnit, amount);
    Date timeToReturn = calendar.getTime();
    y.l_2.m(timeToReturn, "calendar.time");
    return timeToReturn;
  }

  /**
   * Only spans of the same class with exactly this start, end and flags are removed, so
   * re-applying a span replaces it instead of stacking copies. Spans with other bounds stay.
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

  public static final n2.d_2 createUpdatePageForeground(CoroutineWorker $this$updatePageForeground, Context context, int notificationId) {
    y.l_2.n(context, "context");
    // The channel is created before the notification is built, so it exists when the foreground
    // notification is shown.
    NotificationChannelHelper.createChannel(context, TaskType.UpdatePage);
    String title = $this$updatePageForeground.getApplicationContext().getString(R.string.update_page_notification_title);
    y.l_2.m(title, "applicationContext.getSt…_page_notification_title)");

    v0.l_2 builder = new v0.l_2($this$updatePageForeground.getApplicationContext(), "UpdatePage");
    builder.d(title);
    builder.C.tickerText = v0.l_2.b(title);
    builder.C.icon = R.drawable.ic_speechifylogo;
    builder.i(100, 0, true);
    if (Build.VERSION.SDK_INT >= 24) {
      builder.j = 1;
    }

    return new n2.d_2(notificationId, builder.a());
  }

  public static String decorateWithStars(String text) {
    return Concatenator.concat(StringOps.addLength(text, StringOps.addLength(text, 5)), ".", text, ",.", text)
            .append(" *").toString();
  }


  public static SpannableString highlightWordAndSentence(
          String content,
          Context context,
          fk.f_2<Integer, Integer> wordRange,
          fk.f_2<Integer, Integer> sentenceRange,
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
    y.l_2.n(wordRange, "wordBounds");
    y.l_2.n(sentenceRange, "sentenceBounds");
    SpannableString spannableString = new SpannableString(content);

    // An end before its start, in either range, or empty content returns the text with no
    // highlight at all.
    if (((Number) wordRange.z).intValue() >= ((Number) wordRange.y_3).intValue() &&
            ((Number) sentenceRange.z).intValue() >= ((Number) sentenceRange.y_3).intValue() &&
            content.length() != 0) {
      // Only add the sentence highlight if the range is not (0, 0)
      if (!y.l_2.j(sentenceRange, new fk.f_2<>(0, 0))) {
        Object lock = w0.a_2.a;
        int sentenceColorInt = w0.a_2.d_2.a(context, sentenceHighlightColorRes);
        // Each bound is clamped to the text length, so a range past the end shrinks or becomes
        // empty instead of throwing.
        spannableString.setSpan(new BackgroundColorSpan(sentenceColorInt),
                Math.min(((Number) sentenceRange.y_3).intValue(), content.length()),
                Math.min(((Number) sentenceRange.z).intValue(), content.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // Only add the word highlight if the range is not (0, 0)
      if (!y.l_2.j(wordRange, new fk.f_2<>(0, 0))) {
        if (shouldDoWordEffect) {
          Object lock = w0.a_2.a;
          int wordColorInt = w0.a_2.d_2.a(context, wordHighlightColorRes);
          spannableString.setSpan(
                  new BackgroundColorSpan(wordColorInt),
                  Math.min(((Number) wordRange.y_3).intValue(), content.length()),
                  Math.min(((Number) wordRange.z).intValue(), content.length()),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
          );
        }
      }
    }
    return spannableString;
  }

  public static final <T> uk.a_2<Object, T> createLazy(rk.a_2<? extends T> initializer) {
    y.l_2.n(initializer, "initializer");
    return new LazyResolver<>(initializer);
  }

  public static final Bitmap scaleBitmapDown(Bitmap $this$scaleBitmapDown, int maxDimension) {
    Bitmap originalImage = $this$scaleBitmapDown;

    int originalWidth = originalImage.getWidth();
    int originalHeight = originalImage.getHeight();

    int newWidth = originalWidth;
    int newHeight = originalHeight;

    // A bitmap that already fits is returned as the same instance, not a copy.
    if (newWidth > maxDimension || newHeight > maxDimension) {
      // The longer side becomes maxDimension and the other keeps the ratio. With 1000, 4000x3000
      // gives 1000x750 and 3000x4000 gives 750x1000.
      if (newHeight > originalWidth) {
        newHeight = maxDimension;
        newWidth = (int) ((float) newHeight * originalWidth / originalHeight);
      } else if (originalWidth > originalHeight) {
        newWidth = maxDimension;
        newHeight = (int) ((float) newWidth * originalHeight / originalWidth);
      } else {
        newHeight = maxDimension;
        newWidth = maxDimension;
      }
    } else {
      return originalImage;
    }

    // Scale down the bitmap
    Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalImage, newWidth, newHeight, false);
    y.l_2.m(resizedBitmap, "createScaledBitmap(this,…th, resizedHeight, false)");
    return resizedBitmap;
  }

  public static final fk.f_2<Integer, Integer> findSentenceBounds(String $this$sentenceIn, int cursor) {
    String input = $this$sentenceIn;
    y.l_2.n(input, "<this>");
    BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.US);
    iterator.setText(input);
    // following() throws for a cursor outside 0..length, and previous() steps back to the boundary
    // that opens the sentence. For "Hi. Yo." cursor 5 gives (4, 7). The trailing space stays with
    // the earlier sentence, so "Hi. " is (0, 4).
    int sentenceEnd = iterator.following(cursor);
    int sentenceStart = iterator.previous();
    return new fk.f_2<>(sentenceStart, sentenceEnd);
  }

  public static String toRgbaString(int color) {
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    // Alpha becomes a 0..1 fraction with three decimals. formatInvariant keeps a dot as the
    // separator in every locale, so 0x80FF0000 gives rgba(255,0,0,0.502).
    double alpha = Color.alpha(color) / 255.0;

    return Util.formatInvariant("rgba(%d,%d,%d,%.3f)", red, green, blue, alpha);
  }

  public static final fk.f_2<Integer, Integer> findWordBounds(String $this$wordIn, int cursor) {
    String input = $this$wordIn;
    y.l_2.n(input, "<this>");
    BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
    iterator.setText(input);
    // Word boundaries also split around spaces and punctuation, so a cursor on a space returns the
    // space itself: "a b" with cursor 1 gives (1, 2).
    int wordEnd = iterator.following(cursor);
    int wordStart = iterator.previous();
    return new fk.f_2<>(wordStart, wordEnd);
  }
}
