package library.mlibrary.view.wheelview.wheelview_one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;

/**
 * Rows of a WheelView over the list the WheelView gives it. By default each row is a WheelItem
 * showing setData(item); subclasses override setData or bindView.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private List<T> mList = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept, not copied. WheelView passes its own list, so both share it.
     */
    public void setWheelData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only if it is a WheelItem.
        WheelItem item = convertView instanceof WheelItem ? (WheelItem) convertView : new WheelItem(mContext);
        item.setText(setData(getItem(position)));
        return item;
    }

    /** The text of an item's row. */
    public String setData(T item) {
        // Default row text: String.valueOf, so a null item shows "null".
        return String.valueOf(item);
    }
}
