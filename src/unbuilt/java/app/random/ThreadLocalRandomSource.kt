package app.random

import randomness.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * A [RandomBase] backed by the calling thread's [ThreadLocalRandom].
 */
public class ThreadLocalRandomSource : RandomBase() {
    /**
     * The upper bound is exclusive, and ThreadLocalRandom throws IllegalArgumentException unless
     * from is less than until.
     */
    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    override fun asJavaRandom(): Random = ThreadLocalRandom.current()
}
