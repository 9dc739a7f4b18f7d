/*
 * Object encoder for NullEqualsHolder values. Loading the class first creates the shared INSTANCE,
 * then runs a static chain of five ConfigBuilder levels whose last config is registered with
 * ConfigRegistrar.
 */
package app.codec;

import config.ConfigBuilder;
import encoder.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class NullEncoderFive implements ObjectEncoder {
  /**
   * Assigned before the static block runs, because static initialisers execute in textual order.
   */
  public static final NullEncoderFive INSTANCE = new NullEncoderFive();

  static {
    // Level 1 starts from new ConfigBuilder(5). Each later step passes the previous config and a
    // fresh empty HashMap, each twice, with 5 to ConfigBuilderFactory.create and sets the returned
    // builder's level one higher: level 1 feeds 2, 2 feeds 3, up to 5.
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
    ConfigBuilder _PPDIDATAHOLDER_CONFIGBUILDER4 = ConfigBuilderFactory.create(_PPDIDATAHOLDER_ENCODERCONFIG3, _PPDIDATAHOLDER_HASHMAP3, _PPDIDATAHOLDER_ENCODERCONFIG3, _PPDIDATAHOLDER_HASHMAP3, 5);
    _PPDIDATAHOLDER_CONFIGBUILDER4.level = 4;
    EncoderConfig _PPDIDATAHOLDER_ENCODERCONFIG4 = _PPDIDATAHOLDER_CONFIGBUILDER4.build();
    HashMap _PPDIDATAHOLDER_HASHMAP4 = new HashMap();
    ConfigBuilder _PPDIDATAHOLDER_CONFIGBUILDER5 = ConfigBuilderFactory.create(_PPDIDATAHOLDER_ENCODERCONFIG4, _PPDIDATAHOLDER_HASHMAP4, _PPDIDATAHOLDER_ENCODERCONFIG4, _PPDIDATAHOLDER_HASHMAP4, 5);
    _PPDIDATAHOLDER_CONFIGBUILDER5.level = 5;
    EncoderConfig _PPDIDATAHOLDER_ENCODERCONFIG5 = _PPDIDATAHOLDER_CONFIGBUILDER5.build();
    HashMap _PPDIDATAHOLDER_HASHMAP5 = new HashMap();
    // Only the level-5 config and its fresh map reach ConfigRegistrar.register; the earlier
    // configs and maps stay local to this block.
    ConfigRegistrar.register(_PPDIDATAHOLDER_ENCODERCONFIG5, _PPDIDATAHOLDER_HASHMAP5, _PPDIDATAHOLDER_ENCODERCONFIG5, _PPDIDATAHOLDER_HASHMAP5);
  }

  @Override
  public final void encode(Object value, Object context) throws IOException {
    // Both casts run first, so a value that is not a NullEqualsHolder or a context that is not a
    // b_2 fails with ClassCastException.
    NullEqualsHolder val = (NullEqualsHolder)value;
    com.google.firebase.encoders.b_2 ctx = (com.google.firebase.encoders.b_2)context;
    throw null;
  }
}
