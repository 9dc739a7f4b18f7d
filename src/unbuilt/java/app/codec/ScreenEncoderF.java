/*
 * Encoder singleton for CardRecord values. The one-time static block runs after INSTANCE is
 * assigned and builds tags 1 to 3. It gets each later builder from TagChain.next with the previous
 * tag and hands tag 3 to TagChainEnd.finish, so INSTANCE is the only class state left.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.MessageEncoder;
import proto.TagBuilder;

public final class ScreenEncoderF implements MessageEncoder {
  public static final ScreenEncoderF INSTANCE = new ScreenEncoderF();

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

  @Override public final void a(Object obj, Object obj2) throws IOException{
    CardRecord record = (CardRecord) obj;
    com.google.firebase.encoders.b_2 context = ((com.google.firebase.encoders.b_2) obj2);
    throw null;
  }
}
