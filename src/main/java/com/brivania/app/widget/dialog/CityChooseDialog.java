/*
 * Bottom sheet with two linked wheels for choosing a province and then one of its cities. setCitys
 * supplies the province list and a map from each province to its cities. showCitys loads both
 * wheels and preselects the first entries whenever the data and views are both present. The
 * province and city fields follow the wheel selection listeners. Confirm passes them to
 * Listener.onSelected, and every button closes the dialog.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;
import com.brivania.app.db.city.CityTable;
import com.brivania.app.db.city.ProvinceTable;

import java.util.ArrayList;
import java.util.HashMap;

import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.wheelview.wheelview_one.adapter.ArrayWheelAdapter;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelItem;
import library.mlibrary.view.wheelview.wheelview_one.widget.WheelView;

public class CityChooseDialog extends BaseDialog implements View.OnClickListener
{
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.wv_province)
    private WheelView wv_province;
    @Inject(R.id.wv_city)
    private WheelView wv_city;
    private ArrayList<ProvinceTable> mProvinces;
    /**
     * Keyed by ProvinceTable, so lookups use that class's equals and hashCode. The instances taken
     * from mProvinces are the ones looked up.
     */
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitis;
    /**
     * Current selections, seeded by showCitys and updated by the wheel listeners. Until then they
     * are null, and confirm would pass nulls.
     */
    private ProvinceTable province;
    private CityTable city;
    private Listener listener;

    public CityChooseDialog(Context context) {
        super(context);
    }

    public CityChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CityChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choosecity);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        wv_province.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<ProvinceTable>() {
            @Override
            public void onItemSelected(int position, ProvinceTable o) {
                province = o;
            }
        });

        wv_city.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CityTable>() {
            @Override
            public void onItemSelected(int position, CityTable o) {
                city = o;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reports a choice. Cancel, and any other view routed here, just
        // falls through to cancel().
        switch (v.getId()) {
            case R.id.tv_confirm:
                if(listener != null) {
                    listener.onSelected(province, city);
                }
                break;
        }
        cancel();
    }

    private class ProvinceAdapter extends ArrayWheelAdapter<ProvinceTable>{
        private Context mContext;

        public ProvinceAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Builds a WheelItem only when there is no view to reuse, and relabels a reused one,
            // so the cast below relies on every convertView being a WheelItem.
            if(convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            ProvinceTable item = getItem(position);
            wheelItem.setText(item.getRegion_name());

            return convertView;
        }
    }


    private class CityAdapter extends ArrayWheelAdapter<CityTable>{
        public CityAdapter(Context context) {
            super(context);
        }

        /**
         * Gives the wheel each city's region name as its text.
         */
        @Override
        public String setData(CityTable item) {
            return item.getRegion_name();
        }
    }

    public void setCitys(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> citis) {
        mProvinces = provinces;
        mCitis = citis;
        // If the views are not ready yet, the data waits and afterOnCreate calls showCitys
        // instead.
        if(wv_province != null) {
            showCitys();
        }
    }

    /** Puts the lists on the wheels, the first province and its first city chosen. */
    private void showCitys() {
        wv_province.setWheelAdapter(new ProvinceAdapter(getActivity()));
        wv_city.setWheelAdapter(new CityAdapter(getActivity()));
        wv_province.setWheelData(mProvinces);
        province = mProvinces.get(0);
        wv_province.setSelection(0);
        // Needs at least one province, and a non-empty city list mapped to the first province;
        // otherwise get(0) or the map lookup throws.
        wv_city.setWheelData(mCitis.get(province));
        city = mCitis.get(province).get(0);
        wv_city.setSelection(0);
        // join and joinDatas attach the city wheel and the whole cities map to the province wheel,
        // after both wheels already hold data.
        wv_province.join(wv_city);
        wv_province.joinDatas(mCitis);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Wheel sizes are set before showCitys loads data, and the shared style is applied
        // afterward.
        wv_province.setWheelSize(5);
        wv_city.setWheelSize(5);
        if(mProvinces != null) {
            showCitys();
        }

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);
        wv_province.setStyle(style);
        wv_city.setStyle(style);
    }

    /**
     * A concrete class with an empty onSelected, so callers override only that method.
     */
    public static class Listener{
        public void onSelected(ProvinceTable province, CityTable city){};
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
