/*
 * Holds a map from multi-class keys to load paths, an atomic slot for one reusable key, and a
 * shared load path typed on Object whose single decode path has no decoders and a unit transcoder.
 */
package image.codec.registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {

  public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH = new LoadPath(
      Object.class, Object.class, Object.class, Collections
      .singletonList(
          new DecodePath(Object.class,
              Object.class,
              Object.class,
              Collections.emptyList(),
              new UnitTranscoder<>(), null)), null);
  public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPaths =
      new ArrayMap<>();
  public final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();
}
