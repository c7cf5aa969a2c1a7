/*
 * Holds an x and y screen position; create builds one from both values.
 */
package unnamed;

/**
 * A screen position.
 */
public final class Point {
    public int x;
    public int y;

    public static Point create(int x, int y) {
        Point p = new Point();
        p.x = x;
        p.y = y;
        return p;
    }
}
