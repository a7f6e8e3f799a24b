/*
 * Shows a help page listing questions grouped by category, each opening its answer page in a web
 * view. queryQuestions loads help/list once on create, and fixQuestions flattens the response into
 * DataItem rows that each carry their category name. Those rows replace mQuestions, which the
 * grouped adapter reads directly. The adapter keys headers by each row's category id and shows the
 * category name both in the header and as the web page title. Failures are swallowed with no
 * message or log.
 */
package com.brivania.app.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;
import com.brivania.app.base.adapter.BaseGroupAdapter;
import com.brivania.app.pojo.setting.QuestionListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.widget.activity.WebViewActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

public class HelpActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_questions)
    private RecyclerView rv_questions;
    private Adapter adapter;
    /**
     * Shared by reference with the adapter and refilled wholesale on each successful load.
     */
    private ArrayList<DataItem> mQuestions;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // initList must run before the request, since the callback writes into mQuestions and
        // notifies the adapter.
        initList();
        queryQuestions();
    }

    private void initList() {
        mQuestions = new ArrayList<>();
        adapter = new Adapter(this, mQuestions);

        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(adapter);
        rv_questions.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST,
                getResources().getDrawable(R.drawable.shape_div)));
    }

    private void queryQuestions() {
        // No parameters are sent; the whole help list comes in one response, so there is no
        // paging.
        HttpUtils.getInstance().interfaceapi("help/list?").executeGet(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    TypeToken<QuestionListResponse> typeToken = new TypeToken<QuestionListResponse>() {
                    };
                    Type type = typeToken.getType();
                    QuestionListResponse response = gson.fromJson(json, type);
                    // Clears and refills only on code 200; any exception, including one from a
                    // null response, is swallowed.
                    if (response.getApi_code().equals("200")) {
                        mQuestions.clear();
                        ArrayList<DataItem> questions = fixQuestions(response);
                        if (!CommonUtil.isEmpty(questions)) {
                            mQuestions.addAll(questions);
                        }
                        // Notifies even when the new list is empty, so a 200 reply with no data
                        // clears the screen.
                        adapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }


    /**
     * Turns the response into rows in server order, one per Data entry. Each row's typename comes
     * from the first Cate whose cateid equals the entry's type; with no match or no categories it
     * stays null. Example: with categories "1" and "2", a question of type "2" takes the second
     * one's name. A null response or empty data gives an empty list.
     */
    private ArrayList<DataItem> fixQuestions(QuestionListResponse response) {
        ArrayList<DataItem> results = new ArrayList<>();
        if (response != null) {
            ArrayList<QuestionListResponse.Data> datas = response.getData();
            ArrayList<QuestionListResponse.Cate> cates = response.getCate();
            if (!CommonUtil.isEmpty(datas)) {
                for (QuestionListResponse.Data data : datas) {
                    DataItem item = new DataItem();
                    item.setId(data.getId());
                    item.setTitle(data.getTitle());
                    item.setTypeid(data.getType());
                    item.setUrl(data.getUrl());
                    if (!CommonUtil.isEmpty(cates)) {
                        for (QuestionListResponse.Cate cate : cates) {
                            // Stops at the first match, so a duplicated cateid uses the earlier
                            // name.
                            if (data.getType().equals(cate.getCateid())) {
                                item.setTypename(cate.getName());
                                break;
                            }
                        }
                    }
                    results.add(item);
                }
            }
        }

        return results;
    }

    /**
     * Grouped adapter over mQuestions: item_questions_item rows show questions and
     * item_questions_header views show category headers.
     */
    private class Adapter extends BaseGroupAdapter<GroupHolder, ViewHolder, DataItem> {


        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_questions_item, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_questions_header, parent, false);
        }

        @Override
        protected GroupHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new GroupHolder(itemView);
        }

        @Override
        protected ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ViewHolder holder, final int position) {
            // The click listener looks the item up at click time by the bound position, then
            // passes its URL and its category name as the page title.
            holder.feedback_authenticate_tv.setText(getItem(position).getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url",getItem(position).getUrl());
                    intent.putExtra("title",getItem(position).getTypename());
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public String getHeaderString(int position) {
            return getItem(position).getTypeid();
        }

        @Override
        public void onBindHeaderViewHolder(GroupHolder holder, int position) {
            // Header text is the category name, which is null when fixQuestions found no matching
            // category.
            holder.rebind_mobile_tv.setText(getItem(position).getTypename());
        }
    }

    private class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.feedback_authenticate_tv)
        public TextView feedback_authenticate_tv;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GroupHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        @Inject(R.id.rebind_mobile_tv)
        public TextView rebind_mobile_tv;


        public GroupHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One flattened question row: its id, title and answer URL, plus its category id and the
     * category name resolved by fixQuestions.
     */
    private class DataItem implements Serializable{
        private String id;
        private String typeid;
        private String title;
        private String typename;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
