/*
 * Holds a start and an end index, both 0 until they are set; the setters do not check their order.
 */
package com.ralberex.ryann.equitytitle;

/**
 * Start and end index of one freehand stroke inside WalkingFarmMap's list of all points.
 */
public class PointIndexes {
    private int start;
    private int end;

    public PointIndexes() {

    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
