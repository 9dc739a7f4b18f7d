package app.cache;

import java.io.File;

/**
 * Writes an arbitrary data type to a file.
 *
 * @param <T> The type of the data that will be written to a file.
 */
public interface FileEncoder<T> {

  /**
   * Writes the given data to the given file and returns true if the write succeeded.
   *
   * @param data The data to write.
   * @param file The File to write the data to.
   * @param options The set of {@link Option}s to apply when encoding.
   */
  boolean encode(T data, File file, Options options);
}
