/*
 * Encoder singleton for EventRecord values. Loading the class creates INSTANCE first, because
 * static initializers run in textual order, and then runs the tag block once. Tag 1 comes from a
 * directly built TagBuilder given 5, and each builder for tags 2 to 9 comes from TagChain.next
 * with the previous tag and a new empty HashMap. Tag 9 goes to TagChainEnd.finish. The tags live
 * only in locals of that block, so INSTANCE is the only state the class keeps.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.MessageEncoder;
import proto.TagBuilder;

public final class EventEncoder implements MessageEncoder {
  public static final EventEncoder INSTANCE = new EventEncoder();

  // Builds the field tags 1 to 9.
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
    TagBuilder builder4 = TagChain.next(tag3, map3, tag3, map3, 5);
    builder4.tag = 4;
    ProtoTag tag4 = builder4.build();
    HashMap map4 = new HashMap<>();
    TagBuilder builder5 = TagChain.next(tag4, map4, tag4, map4, 5);
    builder5.tag = 5;
    ProtoTag tag5 = builder5.build();
    HashMap map5 = new HashMap<>();
    TagBuilder builder6 = TagChain.next(tag5, map5, tag5, map5, 5);
    builder6.tag = 6;
    ProtoTag tag6 = builder6.build();
    HashMap map6 = new HashMap<>();
    TagBuilder builder7 = TagChain.next(tag6, map6, tag6, map6, 5);
    builder7.tag = 7;
    ProtoTag tag7 = builder7.build();
    HashMap map7 = new HashMap<>();
    TagBuilder builder8 = TagChain.next(tag7, map7, tag7, map7, 5);
    builder8.tag = 8;
    ProtoTag tag8 = builder8.build();
    HashMap map8 = new HashMap<>();
    TagBuilder builder9 = TagChain.next(tag8, map8, tag8, map8, 5);
    builder9.tag = 9;
    ProtoTag tag9 = builder9.build();
    HashMap map9 = new HashMap<>();
    TagChainEnd.finish(tag9, map9, tag9, map9);
  }

  /**
   * A first argument that is not an EventRecord, or a second that is not a b_2, throws
   * ClassCastException at the casts.
   */
  @Override public final void a(Object obj, Object obj2) throws IOException{
    EventRecord record = (EventRecord) obj;
    com.google.firebase.encoders.b_2 context = ((com.google.firebase.encoders.b_2) obj2);
    throw null;
  }
}
