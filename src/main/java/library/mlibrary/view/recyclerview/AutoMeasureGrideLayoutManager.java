package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager that measures its rows, so a wrap_content RecyclerView (e.g. inside a scroll
 * view) takes the height of all of them.
 */
public class AutoMeasureGrideLayoutManager extends GridLayoutManager {
    /**
     * Defaults to a vertical grid that is not reversed.
     */
    public AutoMeasureGrideLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public AutoMeasureGrideLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        // Lets RecyclerView lay out the rows while measuring, so wrap_content takes their total
        // size.
        setAutoMeasureEnabled(true);
    }
}
