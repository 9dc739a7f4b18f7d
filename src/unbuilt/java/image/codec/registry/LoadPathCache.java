package image.codec.registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import u4.i_2;

public class LoadPathCache {

  /**
   * One shared placeholder path over Object whose only decode path has an empty decoder list.
   */
  public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH = new LoadPath(
      Object.class, Object.class, Object.class, Collections
      .singletonList(
          new DecodePath(Object.class,
              Object.class,
              Object.class,
              Collections.emptyList(),
              new m4.d_2<>(), null)), null);
  public final j0.a_2<i_2, LoadPath<?, ?, ?>> loadPaths =
      new j0.a_2<>();
  /**
   * Holds a key object for reuse between lookups; starts out empty.
   */
  public final AtomicReference<i_2> reusableKey = new AtomicReference<>();
}
