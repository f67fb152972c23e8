/*
 * Backs a flat list view with News items sorted newest first; each row shows title, summary,
 * relative date and source. The constructor sorts the caller's list in place. NewsFilter narrows
 * it by a case-insensitive match on summary, title and category, keeping the full list in orig and
 * swapping the results into news.
 */
package com.braretix.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.braretix.object.News;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class NewsAdapter extends BaseAdapter {
	private String TAG = "NewsAdapter";
	public ArrayList<News> news, orig;
	private Context context;
	private NewsFilter filter;

	public NewsAdapter(Context c, ArrayList<News> n) {
		super();
		news = n;
		context = c;
		filter = new NewsFilter();
		// Collections.sort reorders the passed list itself, so the caller's list also ends up
		// newest first.
		Collections.sort(n, new CustomComparator());
	}

	@Override
	public View getView(int position, View listEntry, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_adapter,null);
		TextView title = (TextView) view.findViewById(R.id.tvNewsTitle);
		title.setText(getItem(position).getTitle());
		TextView summary = (TextView) view.findViewById(R.id.tvNewsSummary);
		summary.setText(getItem(position).getSummary());
		TextView date = (TextView) view.findViewById(R.id.tvNewsDate);
		date.setText(getItem(position).getFormatedDateDifference(new Date().getTime()));
		TextView source = (TextView) view.findViewById(R.id.tvNewsSource);
		source.setText(getItem(position).getSource());
		return view;
	}

	@Override
	public int getCount() {
		return news != null ? news.size() : 0;
	}

	@Override
	public News getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever filtering removes or reorders rows.
		return position;
	}

	public Filter getFilter() {
		return filter;
	}

	private class NewsFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			String key = constraint.toString().toLowerCase();
			ArrayList<News> results = new ArrayList<News>();
			// The first filter call snapshots the full list, and every later search starts from
			// it.
			if (orig == null)
				orig = news;
			for (News g : orig) {
				if (g.getSummary().toLowerCase().contains(key)
						|| g.getTitle().toLowerCase().contains(key)
						|| g.getCategory().toLowerCase().contains(key))
					results.add(g);
			}
			Collections.sort(results, new CustomComparator());
			oReturn.values = results;
			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			news = (ArrayList<News>) results.values;
			notifyDataSetChanged();
		}

	}

	private class CustomComparator implements Comparator<News> {
		@Override
		public int compare(News o1, News o2) {
			// Swapped arguments give descending date order, newest first.
			return Long.compare(o2.getDate(), o1.getDate());
		}
	}
}
