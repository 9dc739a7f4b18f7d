/*
 * Encoder singleton for MarkupRecord values with a single tag. Tag 1 is built and passed straight
 * to TagChainEnd.finish, with no TagChain.next step.
 */
package app.codec;

import java.io.IOException;
import java.util.HashMap;

import encoding.MessageEncoder;
import proto.TagBuilder;

public final class ScreenEncoderH implements MessageEncoder {
  public static final ScreenEncoderH INSTANCE = new ScreenEncoderH();

  // Builds the field tag 1.
  static {
    TagBuilder builder1 = new TagBuilder(5);
    builder1.tag = 1;
    ProtoTag tag1 = builder1.build();
    HashMap map1 = new HashMap<>();
    TagChainEnd.finish(tag1, map1, tag1, map1);
  }

  @Override public final void a(Object obj, Object obj2) throws IOException{
    MarkupRecord record = (MarkupRecord) obj;
    com.google.firebase.encoders.b_2 context = ((com.google.firebase.encoders.b_2) obj2);
    throw null;
  }
}
