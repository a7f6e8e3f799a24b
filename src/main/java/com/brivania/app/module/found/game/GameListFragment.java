/*
 * Shows a pull-to-refresh list of games loaded from the "game/list" endpoint, each row opening the
 * game in a web view. afterOnCreate builds the adapter over mGames, shows the progress dialog and
 * fetches once. A header pull fetches again. A reply with api code "200" replaces the contents of
 * mGames in place and notifies the adapter. Every HTTP reply or exception then dismisses the
 * progress dialog and finishes the pull header through a handler message.
 */
package com.brivania.app.module.found.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivania.app.R;
import com.brivania.app.base.App;
import com.brivania.app.base.BaseFragment;
import com.brivania.app.base.adapter.BaseAdapter;
import com.brivania.app.pojo.game.GameListResponse;
import com.brivania.app.util.HttpUtils;
import com.brivania.app.util.Utils;
import com.brivania.app.widget.activity.WebViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;
import library.mlibrary.util.log.LogDebug;
import library.mlibrary.view.pulltorefresh.pullview.PullLayout;
import library.mlibrary.view.recyclerview.DividerItemDecoration;
import library.mlibrary.view.recyclerview.RecyclerView;

public class GameListFragment extends BaseFragment {


	@Inject(R.id.pullView)
	private PullLayout pullView;
	
	@Inject(R.id.rv_games)
	private RecyclerView rv_games;

	private GameAdapter mGameAdapter;
	/**
	 * Backing list shared with mGameAdapter; it is only cleared and refilled, never reassigned, so
	 * the adapter keeps seeing the same instance.
	 */
	private ArrayList<GameListResponse.GameItem> mGames;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_gamelist);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		// Only the header callback is overridden, so a pull from the top reloads the whole list.
		pullView.setPullListener(new PullLayout.PullListener() {
			public void onHeading(PullLayout pullToRefreshLayout) {
				getGames();
			}
			
		});
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// No footer, because the list is loaded in one request with no paging.
		pullView.setNeedFooter(false);
		pullView.setFooterStayTime(0);
		pullView.setDelayDist(150);
		
		// Must run before getGames, because the HTTP callback writes into mGames and mGameAdapter.
		initGameList();
		
		// The dialog is shown only for this first load; later refreshes show just the pull header,
		// and dismissing an already hidden dialog happens on every reply.
		showBbProgress();
		getGames();
	}

	private void initGameList() {
		mGames = new ArrayList<>();
		mGameAdapter = new GameAdapter(getActivity(), mGames);
		rv_games.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_games.setAdapter(mGameAdapter);
		rv_games.addItemDecoration(new DividerItemDecoration(getActivity(),
				DividerItemDecoration.VERTICAL_LIST, getResources().getDrawable(R.drawable.shape_div)));
	}

	private void getGames() {
		HttpUtils.getInstance().interfaceapi("game/list?").executeGet(new HttpUtils.HttpListener() {
			
			@Override
			public void onHttpSuccess(String response) {
				try {
					Gson gson = new Gson();
					TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
					};
					Type type = typeToken.getType();
					GameListResponse responseResult = gson.fromJson(response, type);
					
					// Only code "200" changes the list; any other code keeps the old rows. A null
					// parse result throws inside the try and is only logged.
					if (responseResult.getApi_code().equals("200")) {
						ArrayList<GameListResponse.GameItem> games = responseResult.getData();
						// Clear before addAll so a refresh replaces rows instead of appending
						// them; an empty or missing data array leaves the list empty.
						mGames.clear();
						if (!CommonUtil.isEmpty(games)) {
							mGames.addAll(games);
						}
						mGameAdapter.notifyDataSetChangedHandler();

					}
				} catch (Exception e) {
					LogDebug.e(e);
				}
				// Placed after the try, so the dialog and the header are cleared whether parsing
				// worked, failed or returned a non-200 code.
				dismissBbProgress();
				stopRefresh();
			}
			
			@Override
			public void onException(Throwable e) {
				dismissBbProgress();
				stopRefresh();
			}
		});
	}

	/**
	 * Message 0 finishes the pull header; every other what value is ignored. The no-argument
	 * Handler binds to the looper of the thread that creates the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pullView.headFinish();
				break;
			default:
				break;
			}
		};
	};
	private void stopRefresh() {
		// Posted rather than called directly, so headFinish runs on the handler's thread whichever
		// thread delivers the HTTP callback.
		mHandler.sendEmptyMessage(0);
	}
	private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {

		public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
		}

		@Override
		protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new GameHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(GameHolder holder, int position) {
			// Final so the click listener below can capture the item of this position.
			final GameListResponse.GameItem item = getItem(position);
			// String.valueOf is needed because setText with an int would be read as a string
			// resource id.
			holder.tv_num.setText(String.valueOf(item.getOnline()));
			holder.tv_name.setText(item.getName());
			Utils.showImage(getContext(), holder.iv_ico, 150, 150, item.getIcon());
			// A fresh listener is set on each bind, so a recycled row always launches its current
			// item.
			holder.tv_play.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					// The user's token is appended as a query parameter: address A with token T
					// gives "A?token=T".
					intent.putExtra("url", item.getHttp_address()+"?token="+App.getApp().getUserInfo().getToken());
					intent.putExtra("title", item.getName());
					getContext().startActivity(intent);
				}
				
			});
		}
	}
	
	private class GameHolder extends android.support.v7.widget.RecyclerView.ViewHolder{

		@Inject(R.id.tv_num)
		public TextView tv_num;
		
		@Inject(R.id.iv_ico)
		public ImageView iv_ico;
		
		@Inject(R.id.tv_name)
		public TextView tv_name;
		
		@Inject(R.id.tv_play)
		public TextView tv_play;
		
		public GameHolder(View itemView) {
			super(itemView);
		}
		
	}
	
}
