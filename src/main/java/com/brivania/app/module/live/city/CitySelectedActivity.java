/*
 * Lets the user pick a city from a grouped, letter-indexed list and hands the choice back to the
 * calling activity. On create, initList wires both lists to their backing ArrayLists, then
 * QueryLevelListTask reads every city from the local city table, sorts it and fills mCitys. A
 * Handler message 0 then builds the side bar's letter index, and the grouped adapter is refreshed.
 * getAllCities can fill the same list from the server's region/cities response in the same way.
 * Typing in the search box filters mCitys into a second list, and tapping a city in any of the
 * three adapters returns its id, name and code with RESULT_OK and finishes.
 */
package com.brivania.app.module.live.city;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.base.adapter.BaseGroupAdapter;
import com.brivania.app.db.city.CityAllTable;
import com.brivania.app.db.city.CityAllTableManager;
import com.brivania.app.pojo.city.CityListResponse;
import com.brivania.app.util.HttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.recyclerview.AutoMeasureGrideLayoutManager;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;
import library.mlibrary.view.recyclerview.quickguide.QuickSideBarView;

public class CitySelectedActivity extends BaseActivity {
    @Inject(R.id.rv_citys)
    private RecyclerView rv_citys;
    @Inject(R.id.qsb_sidebar)
    private QuickSideBarView qsb_sidebar;
    private CityAdapter mCityAdapter;
    /**
     * Shared backing list of mCityAdapter and the source for search and setLetters. Loaders clear
     * and refill it rather than replace it, because the adapter holds this reference. When it is
     * not empty, index 0 is the placeholder inserted by sortCitis.
     */
    private ArrayList<CityListResponse.City> mCitys;
    /**
     * Maps each header label to the first list position carrying it. The LinkedHashMap keeps
     * insertion order, so the side bar gets the labels in list order.
     */
    private LinkedHashMap<String, Integer> letters;


    @Inject(R.id.rv_search)
    private RecyclerView rv_search;
    /**
     * Backing list of mSearchAdapter; search clears and refills it on each edit of the search box.
     */
    private ArrayList<CityListResponse.City> mSearchs;
    private SearchAdapter mSearchAdapter;
    @Inject(R.id.et_search)
    private EditText et_search;

    @Inject(R.id.iv_back)
    private ImageView iv_back;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cityselect);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text only hides the result list; otherwise the whole of mCitys is searched
                // again with the full current text on every change.
                if (CommonUtil.isEmpty(et_search.getText().toString())) {
                    rv_search.setVisibility(View.GONE);
                } else {
                    rv_search.setVisibility(View.VISIBLE);
                    search(et_search.getText().toString());
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run first, because the task's onPostExecute writes mCitys and notifies
        // mCityAdapter, and both are created there.
        initList();
        new QueryLevelListTask().execute();
    }

    private void initList() {
        mCitys = new ArrayList<>();
        mCityAdapter = new CityAdapter(this, mCitys);
        rv_citys.setLayoutManager(new LinearLayoutManager(this));
        rv_citys.setAdapter(mCityAdapter);
        rv_citys.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)
        ));

        mSearchs = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mSearchs);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(mSearchAdapter);
        rv_search.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)
        ));


    }

    /**
     * 获取全部城市
     */
    private void getAllCities() {
        // A response counts only when api_code is "200". Any parse failure or missing field is
        // caught and logged, and the progress dialog is dismissed on every path except
        // onException's own.
        showBbProgress();
        HttpUtils.getInstance().interfaceapi("region/cities?")
                .executeGet(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissBbProgress();
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            Gson mGson = new Gson();
                            CityListResponse response = mGson.fromJson(string, CityListResponse.class);
                            if (response.getApi_code().equals("200")) {
                                ArrayList<CityListResponse.City> cities = response.getData();
                                // With empty data the list is still cleared and the adapter
                                // notified, but no message is sent, so the side bar keeps its
                                // previous letters.
                                mCitys.clear();
                                if (!CommonUtil.isEmpty(cities)) {
                                    cities = sortCitis(cities);
                                    mCitys.addAll(cities);
                                    // setLetters runs afterwards on the Handler's thread rather
                                    // than inside this callback.
                                    mHandler.sendEmptyMessage(0);
                                }
                                mCityAdapter.notifyDataSetChangedHandler();

                            }
                        } catch (Exception e) {
                            LogDebug.e(e);
                        }
                        dismissBbProgress();
                    }
                });
    }

    /**
     * Sorts the given list in place and returns that same list. Collections.sort is stable, so
     * cities sharing a first letter keep their incoming order. An empty City is then put at index
     * 0 as the slot for the hot-city grid. Example: pinyin [shanghai, beijing, suzhou] becomes
     * [placeholder, beijing, shanghai, suzhou].
     */
    private ArrayList<CityListResponse.City> sortCitis(ArrayList<CityListResponse.City> cities) {
        Collections.sort(cities, new CityComparator());
        //加一个热门
        CityListResponse.City remen = new CityListResponse.City();
        cities.add(0, remen);
        return cities;
    }

    /**
     * Compares only the first character of the pinyin, case-sensitively, so uppercase letters sort
     * before lowercase. Empty pinyin throws from substring, and null pinyin throws as well.
     */
    private class CityComparator implements Comparator<CityListResponse.City> {

        @Override
        public int compare(CityListResponse.City o1, CityListResponse.City o2) {
            String s1 = o1.getPinyin().substring(0, 1);
            String s2 = o2.getPinyin().substring(0, 1);
            return (s1.compareTo(s2));
        }
    }

    /**
     * Position 0 is labelled "热门" (hot) and every other position by its uppercased first pinyin
     * letter; only the first position of each label is kept. Example: [placeholder, beijing,
     * baoding, chengdu] gives {热门:0, B:1, C:3}.
     */
    private void setLetters() {
        letters = new LinkedHashMap<>();
        int i = 0;
        for (CityListResponse.City city : mCitys) {
            String letter;
            if (i == 0) {
                letter = "热门";
            } else {
                letter = city.getPinyin().substring(0, 1).toUpperCase();
            }
            if (!letters.containsKey(letter)) {
                letters.put(letter, i);
            }
            i++;
        }
        qsb_sidebar.setLetters(letters);
    }

    /**
     * Grouped adapter over mCitys. Position 0 is the hot-city grid and every later position is one
     * city row. getHeaderString and onBindHeaderViewHolder supply each position's group label.
     */
    private class CityAdapter extends BaseGroupAdapter<HeaderHolder, CityHolder, CityListResponse.City> {

        public CityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes 0 the only item with view type 0, which is the test
            // createItemView uses to inflate the hot-grid layout instead of a plain row.
            return position;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);
            }
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_header, parent, false);
        }

        @Override
        protected HeaderHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new HeaderHolder(itemView);
        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CityHolder holder, final int position) {
            // Row 0 ignores its placeholder item and builds a fixed list of nine hot cities with
            // ids and area codes. It shows them three per row through HotCityAdapter. These
            // entries have no pinyin and are not in mCitys, so search never finds them through
            // this grid.
            if (position == 0) {
                ArrayList<CityListResponse.City> cities = new ArrayList<>();
                //北京上海广州深圳杭州南京天津武汉重庆
                CityListResponse.City city1 = new CityListResponse.City();
                city1.setId("2");
                city1.setRegion_name("北京");
                city1.setCode("010");
                CityListResponse.City city2 = new CityListResponse.City();
                city2.setId("10");
                city2.setRegion_name("上海");
                city2.setCode("021");
                CityListResponse.City city3 = new CityListResponse.City();
                city3.setId("235");
                city3.setRegion_name("广州");
                city3.setCode("020");
                CityListResponse.City city4 = new CityListResponse.City();
                city4.setId("237");
                city4.setRegion_name("深圳");
                city4.setCode("0755");
                CityListResponse.City city5 = new CityListResponse.City();
                city5.setId("125");
                city5.setRegion_name("杭州");
                city5.setCode("0571");
                CityListResponse.City city6 = new CityListResponse.City();
                city6.setId("112");
                city6.setRegion_name("南京");
                city6.setCode("025");
                CityListResponse.City city7 = new CityListResponse.City();
                city7.setId("3");
                city7.setRegion_name("天津");
                city7.setCode("022");
                CityListResponse.City city8 = new CityListResponse.City();
                city8.setId("207");
                city8.setRegion_name("武汉");
                city8.setCode("027");
                CityListResponse.City city9 = new CityListResponse.City();
                city9.setId("23");
                city9.setRegion_name("重庆");
                city9.setCode("023");
                cities.add(city1);
                cities.add(city2);
                cities.add(city3);
                cities.add(city4);
                cities.add(city5);
                cities.add(city6);
                cities.add(city7);
                cities.add(city8);
                cities.add(city9);

                HotCityAdapter adapter = new HotCityAdapter(getContext(), cities);
                holder.rv_city.setLayoutManager(new AutoMeasureGrideLayoutManager(getContext(), 3));
                holder.rv_city.setAdapter(adapter);

            } else {
                holder.tv_city.setText(getItem(position).getRegion_name());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The keys "cityid", "cityname" and "citycode" are repeated in
                        // HotCityAdapter and SearchAdapter; all three must stay identical for the
                        // caller to read one result format.
                        intent.putExtra("cityid", getItem(position).getId());
                        intent.putExtra("cityname", getItem(position).getRegion_name());
                        intent.putExtra("citycode", getItem(position).getCode());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
            if (position == 0) {
                holder.tv_head.setText("热门");
            } else {
                // The header text is uppercased here, while getHeaderString below returns the
                // first letter in its original case.
                holder.tv_head.setText(getItem(position).getPinyin().substring(0, 1).toUpperCase());
            }

        }

        @Override
        public String getHeaderString(int position) {
            if (position == 0) {
                return "热门";
            } else {
                return getItem(position).getPinyin().substring(0, 1);
            }
        }
    }

    /**
     * Holds the header text view for one group label.
     */
    private class HeaderHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_head)
        public TextView tv_head;

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves both row layouts: regular rows and search results use tv_city, and only the hot row
     * at position 0 uses rv_city.
     */
    private class CityHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_city)
        public TextView tv_city;

        @Inject(R.id.rv_city)
        public RecyclerView rv_city;


        public CityHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Grid cells for the fixed hot-city list built in CityAdapter; a tap returns the chosen city
     * exactly as a list row does.
     */
    private class HotCityAdapter extends BaseAdapter<HotCityHolder, CityListResponse.City> {

        public HotCityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot_item, parent, false);
        }

        @Override
        protected HotCityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HotCityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HotCityHolder holder, final int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname", getItem(position).getRegion_name());
                    intent.putExtra("citycode", getItem(position).getCode());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private class HotCityHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        @Inject(R.id.tv_city)
        public TextView tv_city;


        public HotCityHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows search results with the same row layout and holder as the main list, using only
     * tv_city.
     */
    private class SearchAdapter extends BaseAdapter<CityHolder, CityListResponse.City> {

        public SearchAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);
        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CityHolder holder, final int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname", getItem(position).getRegion_name());
                    intent.putExtra("citycode", getItem(position).getCode());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Matches the pinyin case-insensitively and the region name exactly as typed. Example: key
     * "BEI" matches pinyin "beijing", and key "京" matches name "北京". A city whose getPinyin or
     * getRegion_name lookup throws is skipped by the empty catch, and results keep mCitys order.
     */
    private void search(String key) {
        ArrayList<CityListResponse.City> temps = new ArrayList<>();
        for (CityListResponse.City city : mCitys) {
            try {
                if (city.getPinyin().toLowerCase().contains(key.toLowerCase()) ||
                        city.getRegion_name().contains(key)) {
                    temps.add(city);
                }
            } catch (Exception e) {

            }

        }
        mSearchs.clear();
        mSearchs.addAll(temps);
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * activity. Message 0 rebuilds the side bar letters from mCitys.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLetters();
                    break;
            }
        }
    };

    /**
     * Reads all stored city rows off the main thread and copies each row's fields into a City. It
     * sorts them with the hot placeholder first and returns null when the table is empty;
     * onPostExecute then publishes the result on the main thread.
     */
    private class QueryLevelListTask extends AsyncTask<Void, Void, ArrayList<CityListResponse.City>> {

        @Override
        protected ArrayList<CityListResponse.City> doInBackground(Void... voids) {
            showBbProgress();
            ArrayList<CityAllTable> cityTables = (ArrayList<CityAllTable>) CityAllTableManager.
                    getInstance().findAll();
            ArrayList<CityListResponse.City> datas = null;
            if (!CommonUtil.isEmpty(cityTables)) {
                datas = new ArrayList<>();
                for (CityAllTable table : cityTables) {
                    CityListResponse.City city = new CityListResponse.City();
                    city.setId(table.getS_id());
                    city.setPinyin(table.getPinyin());
                    city.setRegion_name(table.getRegion_name());
                    city.setParent_id(table.getParent_id());
                    city.setRegion_type(table.getRegion_type());
                    city.setCode(table.getCode());
                    datas.add(city);
                }
                // The return value is not needed, because sortCitis sorts and inserts into datas
                // in place.
                sortCitis(datas);
            }
            return datas;
        }

        @Override
        protected void onPostExecute(ArrayList<CityListResponse.City> cities) {
            // Clearing first means a null or empty result leaves the list empty. In that case no
            // letters message is sent and the side bar is not rebuilt.
            mCitys.clear();
            if (!CommonUtil.isEmpty(cities)) {
                mCitys.addAll(cities);
                mHandler.sendEmptyMessage(0);
            }
            mCityAdapter.notifyDataSetChangedHandler();
            dismissBbProgress();
        }
    }

}
