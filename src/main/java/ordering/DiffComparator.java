package ordering;

import android.graphics.PointF;

import java.util.Comparator;

/**
 * Orders points by y - x: the smallest is the top-right corner of a page outline, the largest the
 * bottom-left one, so PolygonView's getter yields the corners clockwise from the top-left.
 */
public final class DiffComparator implements Comparator<PointF> {
    public static final DiffComparator INSTANCE = new DiffComparator();

    @Override
    public int compare(PointF a, PointF b) {
        return Float.compare(a.y - a.x, b.y - b.x);
    }
}
