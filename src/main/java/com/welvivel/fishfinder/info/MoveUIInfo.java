/*
 * State for dragging a view: type, state, touch start, position, size, move limit and points.
 */
package com.welvivel.fishfinder.info;

import android.graphics.PointF;

public class MoveUIInfo {
	 public int nViewType = 0;
     public int nState;
     public float nClickX;
     public float nClickY;
     public int nX;
     public int nY;
     public int nWidth;
     public int nHeight;
     public float nMoveMaxLen;
     public PointF mPoint;
     public PointF mCurrentPoint;
}
