/*
 * Lays out and paints a grid of child items inside the padded box. layout computes only the total
 * height from the shown rows and narrows the table to its set width, shifting x when align has
 * HCENTER. paint fills the background, then walks the rows and columns. For each cell it resolves
 * the column width, fills the cell colour, optionally frames the cell, and lays out and vertically
 * centres its item. Row 0 is the header, counted and painted only after setHeaderVisible(true).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table of items. A negative column width is a percentage of the table width (at most what the
 * columns before it leave), a positive one is in pixels; row heights are in pixels.
 */
public class TableCell extends CommandSet {
    public int bgColor;
    private final int[] columns;
    private final int[] rows;
    private final CommandSet[][] cells;
    private final int[][] cellBg;
    private boolean headerVisible;
    private boolean frameVisible;
    private int tableWidth;

    public TableCell(int[] columns, int[] rows) {
        this.columns = columns;
        this.rows = rows;
        // Cells and colours are indexed [column][row]. An unset cell has no item and colour 0.
        cells = new CommandSet[columns.length][rows.length];
        cellBg = new int[columns.length][rows.length];
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    public void setFrameVisible(boolean visible) {
        frameVisible = visible;
    }

    public void setWidth(int width) {
        tableWidth = width;
    }

    public void setCell(CommandSet item, int column, int row) {
        cells[column][row] = item;
    }

    public void setCellBg(int column, int row, int color) {
        cellBg[column][row] = color;
    }

    int layout(int x, int y, int width) {
        int h = padTop + padBottom;
        // Starting at 1 leaves the header row's height out when it is hidden; the top and bottom
        // padding are always counted.
        for (int r = headerVisible ? 0 : 1; r < rows.length; r++) {
            h += rows[r];
        }
        height = h;
        int w = Math.min(tableWidth, width);
        return super.layout(x + ((align & Graphics.HCENTER) != 0 ? Messages.centerOffset(width, w) : 0), y, w);
    }

    void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        int inner = width - padLeft - padRight;
        int cy = y + padTop;
        for (int r = headerVisible ? 0 : 1; r < rows.length; r++) {
            int cx = x + padLeft;
            int left = inner;
            for (int c = 0; c < columns.length; c++) {
                // Example: with inner 200 and columns {-30, 50, -100}, the widths are 60, then 50,
                // then min(200, 90) = 90. A large percentage is therefore capped at what is left.
                int cw = columns[c] < 0 ? Math.min(inner * -columns[c] / 100, left) : columns[c];
                left -= cw;
                g.setColor(cellBg[c][r]);
                g.fillRect(cx, cy, cw, rows[r]);
                if (frameVisible) {
                    g.setColor(0xFFFFFF);
                    // Width and height less one make the drawn rectangle cover exactly the cell,
                    // since drawRect spans one pixel more than its size.
                    g.drawRect(cx, cy, cw - 1, rows[r] - 1);
                }
                CommandSet item = cells[c][r];
                if (item != null) {
                    // The first layout measures the item's height at the cell width. The second
                    // places it with that height centred in the row.
                    int ih = item.layout(cx, cy, cw);
                    item.layout(cx, cy + Messages.centerOffset(rows[r], ih), cw);
                    item.paint(g);
                }
                cx += cw;
            }
            cy += rows[r];
        }
    }
}
