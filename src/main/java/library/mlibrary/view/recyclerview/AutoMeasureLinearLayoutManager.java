package library.mlibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager that measures its rows, so a wrap_content RecyclerView (e.g. inside a
 * scroll view) takes the height or width of all of them.
 */
public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {
    public AutoMeasureLinearLayoutManager(Context context) {
        // Defaults to a vertical list that is not reversed.
        this(context, VERTICAL, false);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Lets RecyclerView lay out the rows while measuring, so wrap_content takes their total
        // size.
        setAutoMeasureEnabled(true);
    }
}
