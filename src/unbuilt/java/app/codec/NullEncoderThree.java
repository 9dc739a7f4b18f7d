/*
 * Object encoder for ModelConfigHolder values; class loading creates INSTANCE and then runs a
 * three-level ConfigBuilder chain ending in ConfigRegistrar.register.
 */
package app.codec;

import config.ConfigBuilder;
import encoder.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class NullEncoderThree implements ObjectEncoder {
  /**
   * Created before the static block, since static initialisers run in textual order.
   */
  public static final NullEncoderThree INSTANCE = new NullEncoderThree();

  static {
    // Level 1 comes from new ConfigBuilder(5); each ConfigBuilderFactory.create call takes the
    // previous config and a fresh HashMap twice plus 5, and its builder's level goes up by one,
    // ending at 3.
    ConfigBuilder _PPDIDATAHOLDER_CONFIGBUILDER = new ConfigBuilder(5);
    _PPDIDATAHOLDER_CONFIGBUILDER.level = 1;
    EncoderConfig _PPDIDATAHOLDER_ENCODERCONFIG = _PPDIDATAHOLDER_CONFIGBUILDER.build();
    HashMap _PPDIDATAHOLDER_HASHMAP = new HashMap();
    ConfigBuilder _PPDIDATAHOLDER_CONFIGBUILDER2 = ConfigBuilderFactory.create(_PPDIDATAHOLDER_ENCODERCONFIG, _PPDIDATAHOLDER_HASHMAP, _PPDIDATAHOLDER_ENCODERCONFIG, _PPDIDATAHOLDER_HASHMAP, 5);
    _PPDIDATAHOLDER_CONFIGBUILDER2.level = 2;
    EncoderConfig _PPDIDATAHOLDER_ENCODERCONFIG2 = _PPDIDATAHOLDER_CONFIGBUILDER2.build();
    HashMap _PPDIDATAHOLDER_HASHMAP2 = new HashMap();
    ConfigBuilder _PPDIDATAHOLDER_CONFIGBUILDER3 = ConfigBuilderFactory.create(_PPDIDATAHOLDER_ENCODERCONFIG2, _PPDIDATAHOLDER_HASHMAP2, _PPDIDATAHOLDER_ENCODERCONFIG2, _PPDIDATAHOLDER_HASHMAP2, 5);
    _PPDIDATAHOLDER_CONFIGBUILDER3.level = 3;
    EncoderConfig _PPDIDATAHOLDER_ENCODERCONFIG3 = _PPDIDATAHOLDER_CONFIGBUILDER3.build();
    HashMap _PPDIDATAHOLDER_HASHMAP3 = new HashMap();
    // Only the level-3 config and the newest map are registered; the rest stay local.
    ConfigRegistrar.register(_PPDIDATAHOLDER_ENCODERCONFIG3, _PPDIDATAHOLDER_HASHMAP3, _PPDIDATAHOLDER_ENCODERCONFIG3, _PPDIDATAHOLDER_HASHMAP3);
  }

  @Override
  public final void encode(Object value, Object context) throws IOException {
    // A value that is not a ModelConfigHolder or a context that is not a b_2 fails here with
    // ClassCastException.
    ModelConfigHolder val = (ModelConfigHolder)value;
    com.google.firebase.encoders.b_2 ctx = (com.google.firebase.encoders.b_2)context;
    throw null;
  }
}
