/*
 * Encoder singleton for EventKey values. Loading the class creates INSTANCE, then builds tags 1 to
 * 3 once: the builders for tags 2 and 3 come from TagChain.next with the tag before, and tag 3 is
 * passed to TagChainEnd.finish.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.MessageEncoder;
import proto.TagBuilder;

public final class LogEventEncoder implements MessageEncoder {
  public static final LogEventEncoder INSTANCE = new LogEventEncoder();

  // Builds the field tags 1 to 3.
  static {
    TagBuilder builder1 = new TagBuilder(5);
    builder1.tag = 1;
    ProtoTag tag1 = builder1.build();
    HashMap map1 = new HashMap<>();
    TagBuilder builder2 = TagChain.next(tag1, map1, tag1, map1, 5);
    builder2.tag = 2;
    ProtoTag tag2 = builder2.build();
    HashMap map2 = new HashMap<>();
    TagBuilder builder3 = TagChain.next(tag2, map2, tag2, map2, 5);
    builder3.tag = 3;
    ProtoTag tag3 = builder3.build();
    HashMap map3 = new HashMap<>();
    TagChainEnd.finish(tag3, map3, tag3, map3);
  }

  /**
   * Inputs that are not an EventKey and a b_2 fail at these casts with ClassCastException.
   */
  @Override public final void a(Object obj, Object obj2) throws IOException{
    EventKey key = (EventKey) obj;
    com.google.firebase.encoders.b_2 context = ((com.google.firebase.encoders.b_2) obj2);
    throw null;
  }
}
