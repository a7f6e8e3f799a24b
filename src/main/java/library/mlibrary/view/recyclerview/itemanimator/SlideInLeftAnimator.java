/*
 * Queues holders from the animate callbacks in three pending lists. runPendingAnimations starts
 * ViewPropertyAnimator animations for every removal, move and addition at once, and then empties
 * the pending lists. Each started holder is kept in mRunning until its animation ends in finished.
 * finished resets the translation, sends the matching dispatch call, and sends
 * dispatchAnimationsFinished once all four lists are empty. endAnimation and endAnimations cut
 * animations short through the same finished path, so the finished callbacks for a holder reach
 * RecyclerView either way.
 */
package library.mlibrary.view.recyclerview.itemanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Added rows slide in from the left, removed rows slide out to the left, moved rows glide to
 * their new place.
 */
public class SlideInLeftAnimator extends SimpleItemAnimator {
    /**
     * Passed from start to finished to choose which dispatch call reports the end.
     */
    private static final int ADD = 0, REMOVE = 1, MOVE = 2;

    private final List<ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<ViewHolder> mPendingRemoves = new ArrayList<>();
    private final List<ViewHolder> mPendingMoves = new ArrayList<>();
    /**
     * Holders whose animation has started; isRunning counts these along with the pending ones.
     */
    private final List<ViewHolder> mRunning = new ArrayList<>();

    @Override
    public boolean animateAdd(ViewHolder holder) {
        // Ends any earlier animation first so its end callback cannot later reset the translation
        // set next.
        endAnimation(holder);
        // Starts one root-view width off screen to the left; runPendingAnimations later animates
        // it to 0.
        holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth());
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        mPendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds the current translation so a row caught mid-animation starts from where it is
        // drawn. This must be read before endAnimation, whose finished call sets the translation
        // back to 0.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        // With nothing to animate it reports the move finished now and returns false, so
        // RecyclerView does not wait on runPendingAnimations for it.
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The row is put back where it was and then animated to translation 0, its new place.
        view.setTranslationX(fromX - toX);
        // For example, fromY 300 and toY 100 give translationY 200, which draws the row at its old
        // place until the animation takes it to 0.
        view.setTranslationY(fromY - toY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // A change that keeps the same holder is animated as a move. A change with a new holder is
        // not animated: both holders are reported finished at once and false is returned.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (ViewHolder holder : mPendingRemoves) {
            // Removals slide to one root-view width left of their place.
            start(holder, REMOVE, -holder.itemView.getRootView().getWidth(), getRemoveDuration());
        }
        for (ViewHolder holder : mPendingMoves) {
            start(holder, MOVE, 0, getMoveDuration());
        }
        for (ViewHolder holder : mPendingAdds) {
            start(holder, ADD, 0, getAddDuration());
        }
        // Cleared after the loops; start only adds to mRunning, so iterating the pending lists
        // here is safe.
        mPendingRemoves.clear();
        mPendingMoves.clear();
        mPendingAdds.clear();
    }

    private void start(final ViewHolder holder, final int type, float toX, long duration) {
        mRunning.add(holder);
        // translationY is also driven to 0, which ends a move's vertical offset and leaves
        // additions and removals level.
        holder.itemView.animate().translationX(toX).translationY(0).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's ViewPropertyAnimator is reused, so the listener is dropped to
                        // keep it from firing again for a later animation of the same view.
                        holder.itemView.animate().setListener(null);
                        mRunning.remove(holder);
                        finished(holder, type);
                    }
                }).start();
    }

    private void finished(ViewHolder holder, int type) {
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        if (type == ADD) {
            dispatchAddFinished(holder);
        } else if (type == REMOVE) {
            dispatchRemoveFinished(holder);
        } else {
            dispatchMoveFinished(holder);
        }
        // dispatchAnimationsFinished fires only when nothing is pending or running.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        // Cancelling a running animation ends it through its listener.
        holder.itemView.animate().cancel();
        // Pending holders never started animating, so they are finished directly with the type of
        // the list they were in.
        if (mPendingAdds.remove(holder)) {
            finished(holder, ADD);
        }
        if (mPendingRemoves.remove(holder)) {
            finished(holder, REMOVE);
        }
        if (mPendingMoves.remove(holder)) {
            finished(holder, MOVE);
        }
    }

    @Override
    public void endAnimations() {
        // Each list is copied because endAnimation removes holders from these same lists while the
        // loop runs; iterating the live list would throw ConcurrentModificationException.
        for (ViewHolder holder : new ArrayList<>(mRunning)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(mPendingRemoves)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(mPendingMoves)) {
            endAnimation(holder);
        }
        for (ViewHolder holder : new ArrayList<>(mPendingAdds)) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mPendingMoves.isEmpty() || !mRunning.isEmpty();
    }
}
