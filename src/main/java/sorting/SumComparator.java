package sorting;

import android.graphics.PointF;

import java.util.Comparator;

/**
 * Orders points by x + y: the smallest is the top-left corner of a page outline, the largest the
 * bottom-right one (PolygonView's getter).
 */
public final class SumComparator implements Comparator<PointF> {
    public static final SumComparator INSTANCE = new SumComparator();

    @Override
    public int compare(PointF a, PointF b) {
        return Float.compare(a.x + a.y, b.x + b.y);
    }
}
