/*
 * Decides where a RecyclerView settles. findSnapView picks the child whose center is nearest the
 * container center, calculateDistanceToFinalSnap returns the offset between those centers, and
 * findTargetSnapPosition turns fling velocity into an item jump clamped to one page and to the
 * item range. Both the fling estimate and the page size rest on computeDistancePerChild, the
 * average span of the laid-out children. Orientation helpers are cached and rebuilt when the
 * layout manager changes.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Snap helper that moves at most one page per fling and settles on the child closest to the center. */
public class PagingSnapHelper extends BaseSnapHelper {
  /**
   * Cached helpers; each getter rebuilds its helper when the cached one belongs to a different
   * layout manager.
   */
  public LayoutOrientationHelper verticalHelper;
  public LayoutOrientationHelper horizontalHelper;

  @Override
  public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
    // Index 0 is the x offset and index 1 the y offset; an axis that cannot scroll stays 0. A
    // positive value means the child center lies past the container center, e.g. child center 600
    // against container center 500 gives 100.
    int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }

    if (layoutManager.canScrollVertically()) {
      out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }

    return out;
  }

  @Override
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    View targetSnapView = null;
    // Vertical takes priority: a manager that scrolls both ways is measured only vertically, and
    // one that scrolls neither way yields null.
    targetSnapView =
        layoutManager.canScrollVertically()
            ? findCenterView(layoutManager, getVerticalHelper(layoutManager))
            : (layoutManager.canScrollHorizontally()
                ? findCenterView(layoutManager, getHorizontalHelper(layoutManager))
                : null);
    return targetSnapView;
  }

  @Override
  public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return RecyclerView.NO_POSITION;
    }

    final int itemCount = layoutManager.getItemCount();

    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }

    View currentView = findSnapView(layoutManager);
    if (currentView == null) {
      return RecyclerView.NO_POSITION;
    }

    int currentPosition = layoutManager.getPosition(currentView);
    if (currentPosition == RecyclerView.NO_POSITION) {
      return RecyclerView.NO_POSITION;
    }

    RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
        (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
    // Immediate "last" item, i.e. the next one towards the end of (reverse) scroll
    PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
    if (vectorForEnd == null) {
      // cannot get a vector for the given position.
      return RecyclerView.NO_POSITION;
    }

    // Each axis is estimated separately and negated when the vector toward the last item points
    // negative, so the sign follows item order rather than screen direction.
    int vDeltaJump =
        layoutManager.canScrollVertically()
            ? estimateNextPositionDiffForFling(
                layoutManager, getVerticalHelper(layoutManager), 0, velocityY)
            : 0;
    if (vectorForEnd.y < 0) {
      vDeltaJump = -vDeltaJump;
    }
    int hDeltaJump =
        layoutManager.canScrollHorizontally()
            ? estimateNextPositionDiffForFling(
                layoutManager, getHorizontalHelper(layoutManager), velocityX, 0)
            : 0;
    if (vectorForEnd.x < 0) {
      hDeltaJump = -hDeltaJump;
    }

    // Only the axis findSnapView uses counts; a zero jump returns NO_POSITION.
    int deltaJump = layoutManager.canScrollVertically() ? vDeltaJump : hDeltaJump;
    if (deltaJump == 0) {
      return RecyclerView.NO_POSITION;
    }
    // Limit the jump to one page, i.e. the number of positions that fit in the visible space.
    LayoutOrientationHelper pageHelper =
        layoutManager.canScrollVertically() ? getVerticalHelper(layoutManager) : getHorizontalHelper(layoutManager);
    // Page size is how many average children fit in the total space, at least 1; e.g. 1000 px over
    // 300 px per child gives 3, so a jump of 7 is clamped to 3 and a jump of -7 to -3.
    int pageSize = Math.max(1, (int) (pageHelper.getTotalSpace() / computeDistancePerChild(layoutManager, pageHelper)));
    deltaJump = Math.max(-pageSize, Math.min(pageSize, deltaJump));

    int targetPos = currentPosition + deltaJump;
    if (targetPos < 0) {
      targetPos = 0;
    }
    if (targetPos >= itemCount) {
      targetPos = itemCount - 1;
    }
    return targetPos;
  }

  /**
   * Finds the children with the smallest and largest adapter positions, measures from the earlier
   * start to the later end, and divides by the count of positions between them inclusive. E.g.
   * positions 4 to 7 covering 0 to 800 px give 800/4 = 200. Returns 1 when there are no children,
   * none has a position, or the span is zero.
   */
  public final float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, LayoutOrientationHelper helper) {
    View minPosView = null;
    View maxPosView = null;
    int minPos = Integer.MAX_VALUE;
    int maxPos = Integer.MIN_VALUE;
    int vChildCount = layoutManager.getChildCount();
    if (vChildCount == 0) {
      return 1;
    }

    for (int i = 0; i < vChildCount; i++) {
      View child = layoutManager.getChildAt(i);
      int pos = layoutManager.getPosition(child);
      // Children without an adapter position are skipped so they don't widen or shrink the
      // measured range.
      if (pos == RecyclerView.NO_POSITION) {
        continue;
      }
      if (pos < minPos) {
        minPos = pos;
        minPosView = child;
      }
      if (pos > maxPos) {
        maxPos = pos;
        maxPosView = child;
      }
    }
    if (minPosView == null || maxPosView == null) {
      return 1;
    }
    int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
    int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
    int distance = end - start;
    if (distance == 0) {
      return 1;
    }
    return (1f * distance) / ((maxPos - minPos) + 1);
  }

  public final int distanceToCenter(View targetView, LayoutOrientationHelper helper) {
    final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
    final int containerCenter = helper.getStartAfterPadding() + (helper.getTotalSpace() / 2);
    return childCenter - containerCenter;
  }

  public final int estimateNextPositionDiffForFling(
      RecyclerView.LayoutManager layoutManager, LayoutOrientationHelper helper, int velocityX, int velocityY) {
    int[] distances = calculateScrollDistance(velocityX, velocityY);
    float distancePerChild = computeDistancePerChild(layoutManager, helper);
    if (distancePerChild <= 0) {
      return 0;
    }
    // Takes whichever fling component is larger in magnitude, keeping its sign; callers pass 0 for
    // the other axis.
    int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
    // Rounds to the nearest child count, e.g. 450 px at 200 px per child gives 2.
    return (int) Math.round(distance / distancePerChild);
  }

  public final View findCenterView(RecyclerView.LayoutManager layoutManager, LayoutOrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View closestChild = null;
    final int center = helper.getStartAfterPadding() + (helper.getTotalSpace() / 2);
    int absClosest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
      // Strict less-than below keeps the first child found when two are equally distant.
      int absDistance = Math.abs(childCenter - center);

      /** if child center is closer than previous closest, set it as closest */
      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }

  public final LayoutOrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
    if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
      verticalHelper = LayoutOrientationHelper.createVerticalHelper(layoutManager);
    }
    return verticalHelper;
  }

  public final LayoutOrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
      horizontalHelper = LayoutOrientationHelper.createHorizontalHelper(layoutManager);
    }
    return horizontalHelper;
  }
}
