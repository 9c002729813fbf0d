/*
 * Binds a list of BabyInfo entries to rows showing a nickname and a face picture. A face file
 * already in FileUtil's download folder is shown at once. Otherwise a task on ExecutorServiceUtil
 * asks MyHttp for the picture and, on an "ok" reply, posts back to the main thread to display it.
 * The ViewHolder kept as each row view's tag links that reply to the row it was started for.
 */
package com.ixrerex.jone.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.sample.widget.util.FileUtil;
import org.util.selectimage.ImageLoader;

public class BabyListAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: setBabyList copies entries into it, so edits to the caller's list are
	 * not seen until that list is passed in again.
	 */
	List<BabyInfo> babyList = new ArrayList<BabyInfo>();

	private Context myContext;

	public BabyListAdapter(List<BabyInfo> list, Context context) {
		myContext = context;
		setBabyList(list);
	}

	public List<BabyInfo> getBabyList() {
		return babyList;
	}

	public void setBabyList(List<BabyInfo> list) {
		this.babyList.clear();
		if (null != list)
			this.babyList.addAll(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return babyList.size();
	}

	@Override
	public BabyInfo getItem(int position) {
		return babyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Monitored babies give type 1 and own babies type 0; both must stay below
		// getViewTypeCount's 2 for the list view's recycling to work.
		BabyInfo babyInfo = getItem(position);
		if (babyInfo.isMonitor()) {// 是监护的
			return 1;
		} else {// 是自己的
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.listview_baby_item,
					null);
			new ViewHolder(convertView);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final BabyInfo babyInfo = getItem(position);
		holder.tv_name.setText(babyInfo.getNickname());

		// For a face value of abc the file is abc.jpg under the download path; the request below
		// sends that face value both with and without .jpg.
		final File file = new File(FileUtil.GetDownloadPath2SD() + "/"
				+ babyInfo.getFace() + ".jpg");
		// The face this row shows now; a download answered after the row was recycled for another
		// baby is not displayed.
		holder.path = file.getAbsolutePath();
		if (!file.exists()) {
			// The default head shows until the download completes. If the reply code is not "ok"
			// or anything throws, it stays. Handing the path to the loader drops a load still
			// running for the baby this recycled row showed before.
			ImageLoader.getInstance().DisplayImage(file.getAbsolutePath(), null, holder.imageView);
			ExecutorServiceUtil.submit(new Runnable() {

				@Override
				public void run() {
					try {
						// Runs on an executor thread, so it must not touch views; account, token
						// and user id are read from AppCache when the task runs.
						final JSONObject result = MyHttp.getInstance()
								.getLogoImage(
										babyInfo.getFace() + ".jpg",
										AppCache.getInstance().getAccount(),
										babyInfo.getBabyId(),
										AppCache.getInstance().getToken(),
										AppCache.getInstance().getUserid(),
										babyInfo.getFace(), null, myContext);

						if (result.getString("code").equalsIgnoreCase(
								"ok")) {
							new Handler(myContext.getMainLooper())
									.post(new Runnable() {

										@Override
										public void run() {
											if (!file.getAbsolutePath().equals(holder.path))
												return;
											ImageLoader
													.getInstance()
													.DisplayImage(
															file.getAbsolutePath(),
															"http://"
																	+ result.optString("result"),
															holder.imageView);
										}
									});
						}
					} catch (Exception e) {

					}

				}
			});
		} else {
			// The file is already on disk, so no request is sent and the loader gets an empty URL.
			ImageLoader.getInstance().DisplayImage(file.getAbsolutePath(), "",
					holder.imageView);
		}
		return convertView;
	}

	/**
	 * Looks up the row's views once per inflated view; path is written by getView and read by the
	 * posted main-thread task.
	 */
	class ViewHolder {
		TextView tv_name;
		ImageView imageView;
		String path;

		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.textview_nickname);
			imageView = (ImageView) view.findViewById(R.id.imageview_face);
			view.setTag(this);
		}
	}
}
