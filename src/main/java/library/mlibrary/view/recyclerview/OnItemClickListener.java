package library.mlibrary.view.recyclerview;

import android.view.View;

/**
 * Click on a row of a library RecyclerView; position is the row's adapter position.
 */
public interface OnItemClickListener {
    /**
     * The library RecyclerView never passes NO_POSITION here.
     */
    void onItemClick(View view, int position);
}
