/*
 * Encoder singleton for EventKeyA values, with six tags, the longest chain among ScreenEncoderA to
 * ScreenEncoderH. After INSTANCE is created, the static block builds tag 1 from a new
 * TagBuilder(5). Each of tags 2 to 6 comes from a builder that TagChain.next returns for the prior
 * tag and a fresh empty HashMap, and tag 6 goes to TagChainEnd.finish. Nothing from the block is
 * stored in fields.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.MessageEncoder;
import proto.TagBuilder;

public final class ScreenEncoderE implements MessageEncoder {
  public static final ScreenEncoderE INSTANCE = new ScreenEncoderE();

  // Builds the field tags 1 to 6.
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
    TagChainEnd.finish(tag6, map6, tag6, map6);
  }

  /**
   * Arguments that are not an EventKeyA and a b_2 fail the casts with ClassCastException.
   */
  @Override public final void a(Object obj, Object obj2) throws IOException{
    EventKeyA key = (EventKeyA) obj;
    com.google.firebase.encoders.b_2 context = ((com.google.firebase.encoders.b_2) obj2);
    throw null;
  }
}
