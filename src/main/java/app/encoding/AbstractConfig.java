/*
 * Abstract settings source that exposes an enabled flag, a priority and a name.
 */
package app.encoding;

public abstract class AbstractConfig {
  public abstract boolean isEnabled();
  public abstract int getPriority();
  public abstract String getName();
}
