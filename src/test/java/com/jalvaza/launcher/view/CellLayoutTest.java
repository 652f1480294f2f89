/*
 * Builds a 4 by 4 CellLayout holding three views and checks its occupancy map and placement
 * searches. These cover the first fit for a span, treating a dragged view's own cells as vacant,
 * the effect of removing a view, and the nearest vacant area from pixel coordinates.
 */
package com.jalvaza.launcher.view;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The grid rules: which cells are vacant, where an item of a given span fits, nearest drop area. */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {

    private CellLayout mLayout; // 4 x 4 cells by default
    private View mBig;

    @Before
    public void fill() {
        mLayout = new CellLayout(RuntimeEnvironment.getApplication());
        assertEquals(4, mLayout.getCountX());
        assertEquals(4, mLayout.getCountY());
        // The filled cells are (0,0) to (1,1), (3,0) and the whole bottom row, which leaves (2,0),
        // (2,1), (3,1) and row 2 free.
        mBig = add(0, 0, 2, 2);
        add(3, 0, 1, 1);
        add(0, 3, 4, 1);
    }

    private View add(int x, int y, int spanX, int spanY) {
        View v = new View(RuntimeEnvironment.getApplication());
        mLayout.addView(v, new CellLayout.LayoutParams(x, y, spanX, spanY));
        return v;
    }

    private String find(CellLayout.CellInfo info, int spanX, int spanY) {
        int[] cell = new int[2];
        // findCellForSpan writes x and y into cell when it succeeds; "none" marks a false return.
        return info.findCellForSpan(cell, spanX, spanY) ? cell[0] + "," + cell[1] : "none";
    }

    @Test
    public void findsFirstVacantAreaForEachSpan() {
        CellLayout.CellInfo info = mLayout.findAllVacantCells(null, null);
        boolean[][] occupied = info.occupied;
        assertTrue(occupied[1][1] && occupied[3][0] && occupied[2][3] && !occupied[2][0]);
        // A 2x2 at (2,0) fails because (3,0) is taken, while (2,1) fits, covering (2,1) to (3,2).
        assertEquals("2,1", find(info, 2, 2));
        // A 4x2 area needs two full free rows, and row 2 is the only one.
        assertEquals("none", find(info, 4, 2));

        // the dragged view's own cells count as vacant
        assertEquals("0,0", find(mLayout.findAllVacantCells(null, mBig), 2, 2));

        mLayout.removeView(mBig);
        assertNull(mLayout.getChildAtCell(1, 1));
        // With the big view gone, columns 0 to 2 of rows 0 and 1 are free, so a 3x2 area fits at
        // the origin.
        assertEquals("0,0", find(mLayout.findAllVacantCells(null, null), 3, 2));
    }

    @Test
    public void findsTheNearestVacantArea() {
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)); // 100 px cells
        // Exact 400 px over four columns gives 100 px cells, so (190, 150) falls in (1,1). That
        // cell is taken, and the free 1x1 cell closest to it is (2,1).
        int[] cell = mLayout.findNearestVacantArea(190, 150, 1, 1, null, null);
        assertArrayEquals(new int[] {2, 1}, cell);
        // null means no 4x2 area is free anywhere.
        assertNull(mLayout.findNearestVacantArea(0, 0, 4, 2, null, null));
    }
}
