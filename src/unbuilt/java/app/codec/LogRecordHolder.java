/*
 * Holds a payload, a delegate and a depth whose types depend on which constructor ran, and kind
 * records that choice. The (LogModel, int) form feeds encodeToUtf8Bytes, the (int, TraceTrimmer[])
 * form feeds trim, and the (String, String, int) form only feeds toString. Both trim and
 * encodeToUtf8Bytes cast the fields, so calling either one on an instance of another form throws
 * ClassCastException.
 */
package app.codec;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import encoding.MessageEncoder;
import json.JsonEncoderConfig;
import json.JsonEncodingContext;
import logging.LogModel;
import logging.LogOptionsBuilder;
import trace.CenterTrimmer;
import trace.TraceTrimmer;

public class LogRecordHolder implements TraceTrimmer {
  public final Object payload;
  public Object delegate;
  public final int depth;
  /** Selects the role of this instance: 0 log encoding, 1 stack trace trimming, 2 text triple. */
  public final int kind;
  /**
   * encodeToUtf8Bytes later configures the builder made here and builds the model's new options
   * from it.
   */
  public LogRecordHolder(LogModel base, int depth) {
    this.kind = 0;
    delegate = new LogOptionsBuilder(4);
    payload = base;
    LoggingRuntime.check();
    this.depth = depth;
  }


  @Override
  public String toString() {
    switch (kind) {
        case 2:
          // For example, "a", "b" and depth 3 give "a-b-3".
          return payload + "-" + delegate + "-" + depth;
        default:
          return super.toString();
    }
  }

  @Override
  public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
    // A trace of at most depth elements comes back as the same array. With depth 3, a 3-element
    // trace skips every filter and the center trim.
    if (stackTrace.length <= depth) {
      return stackTrace;
    }

    StackTraceElement[] preFiltered = stackTrace;
    // Filters run in array order, and the loop stops as soon as the latest result fits. With depth
    // 10, a first filter that returns 8 elements ends the loop before the second filter runs.
    for (TraceTrimmer filter : (TraceTrimmer[]) payload) {
      if (preFiltered.length <= depth) {
        break;
      }
      preFiltered = filter.trim(stackTrace);
    }

    // The CenterTrimmer, built with the same limit, makes the last cut only when the filters left
    // the trace too long.
    if (preFiltered.length > depth) {
      StackTraceElement[] filtered = ((CenterTrimmer) delegate).trim(preFiltered);
      return filtered;
    }
    return preFiltered;
  }

  public byte[] encodeToUtf8Bytes(int format, boolean includeTimestamp) {
    // The format is stored on the builder and a fresh LogOptions is set on the model before either
    // path runs, so format 0 marks the options as JSON and any other value does not.
    boolean generateJson = format == 0;
    ((LogOptionsBuilder) delegate).jsonFormat = generateJson;
    ((LogOptionsBuilder) delegate).legacyMode = false;
    ((LogModel) payload).options = new LogOptions((LogOptionsBuilder) delegate);
    LoggingRuntime.check();

    if (format == 0) {

      LogModel model = (LogModel) payload;
      ModelOptionsHolder options = new ModelOptionsHolder(model);
      JsonEncoderConfig builder = new JsonEncoderConfig();
      LogEncoderConfig configuratorA = (LogEncoderConfig) LogEncoderConfig.INSTANCE;
      configuratorA.configure(builder);
      builder.ignoreNulls = true;
      StringWriter writer = new StringWriter();
      try {
          JsonEncodingContext formatter = new JsonEncodingContext(writer, builder.objectEncoders, builder.valueEncoders, builder.fallbackEncoder, builder.ignoreNulls);
          formatter.add(options, false);
          formatter.finish();
          formatter.jsonWriter.flush();
      } catch (IOException ignored) {
          /* This should never happen in practice because the StringWriter should never have an IOException. */
      }
      try {
          return writer.toString().getBytes("utf-8");
      } catch (UnsupportedEncodingException e) {
          throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
      }
    }

    LogModel model = (LogModel) payload;
    ModelOptionsHolder options = new ModelOptionsHolder(model);
    ProtoEncoderConfig builder = new ProtoEncoderConfig();
    LogEncoderConfig configuratorA = (LogEncoderConfig) LogEncoderConfig.INSTANCE;
    configuratorA.configure(builder);
    // The context gets its own copies of the encoder maps, so later changes to the config's maps
    // do not reach it.
    Map objectEncoders =
            new HashMap<>(builder.objectEncoders);
    HashMap valueEncoders =
            new HashMap<>(builder.valueEncoders);
    MessageEncoder<Object> fallbackEncoder = builder.fallbackEncoder;
    ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream();
    try {
        final ProtoEncodingContext writer = new ProtoEncodingContext(byteArrayOutputStream, objectEncoders, valueEncoders, fallbackEncoder);
        // The lookup uses the exact runtime class of the ModelOptionsHolder, and a class with no
        // entry makes the method throw EncodingException.
        com.google.firebase.encoders.a_2 encoder = (MessageEncoder) objectEncoders.get(options.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for ".concat(String.valueOf(options.getClass())));
        }
        encoder.a(options, writer);
    } catch (IOException ignored) {
        /* This should never happen in practice because the ByteArrayOutputStream should never have an
         * IOException. */
    }
    return byteArrayOutputStream.toByteArray();
  }

  public LogRecordHolder(int units, TraceTrimmer[] filters) {
    this.kind = 1;
    depth = units;
    payload = filters;
    delegate = new CenterTrimmer(units, 0);
  }

  public LogRecordHolder(String first, String second, int depth) {
    this.kind = 2;
    payload = first;
    delegate = second;
    this.depth = depth;
  }
}
