/*
 * Feeds an ExpandableListView from a list of News items: each item is a group, and the items from
 * its getRelated() are that group's children. Tapping a group row opens BrowserActivity with the
 * item's URL. A More/Collapse label expands or collapses groups that have related items.
 * NewsFilter narrows the list by a case-insensitive text match and sorts the matches newest first.
 * It keeps the unfiltered list in orig and swaps the result into news, which every getter reads.
 */
package com.braretix.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.image.ImageLoader;
import com.braretix.object.News;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MultiNewsAdapter extends BaseExpandableListAdapter {
	private String TAG = "NewsAdapter";
	/**
	 * news is what the list shows and is replaced by each filter pass. orig is set on the first
	 * filter call and then holds the full list, so later searches start from every item rather
	 * than from the previous result.
	 */
	public ArrayList<News> news, orig;
	private Context context;
	ImageLoader imageLoader;
	private NewsFilter filter;

	public MultiNewsAdapter(Context c, ArrayList<News> n) {
		super();
		news = n;
		context = c;
		imageLoader = new ImageLoader(context);
		filter = new NewsFilter();
	}

	public ArrayList<News> getNews() {
		return news;
	}

	@Override
	public News getChild(int groupPosition, int childPosition) {
		// Returns null when the list or the group entry is null. The list only asks for child
		// indexes below getChildrenCount, which is zero when the related list is null.
		return news != null && news.get(groupPosition) != null ? news.get(groupPosition).getRelated().get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return news != null && news.get(groupPosition) != null ? news.get(groupPosition).getRelated().get(childPosition).getId(): 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_child_view, null);
		TextView title = (TextView) view.findViewById(R.id.tvNewsTitle);
		title.setText(getChild(groupPosition, childPosition).getTitle());
		TextView source = (TextView) view.findViewById(R.id.tvNewsSource);
		source.setText(getChild(groupPosition, childPosition).getSource());
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return news != null && news.get(groupPosition).getRelated() != null ? news.get(groupPosition).getRelated().size(): 0;
	}

	@Override
	public News getGroup(int position) {
		return news.get(position);
	}

	@Override
	public int getGroupCount() {
		return news != null ? news.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * position and parent are final because the click listeners capture them. The listeners call
	 * getGroup(position) when clicked, so they read whatever list news holds at that moment.
	 */
	@Override
	public View getGroupView(final int position, boolean isExpanded,View convertView, final ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_adapter, null);
		RelativeLayout rlnews = (RelativeLayout)view.findViewById(R.id.RLNews);
		rlnews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(context, BrowserActivity.class);
				browserIntent.putExtra("URL", getGroup(position).getUrl());
				context.startActivity(browserIntent);
			}
		});
		imageLoader.DisplayImage(getGroup(position).getImage(), (ImageView) view.findViewById(R.id.newsLogo));
		final TextView exp = (TextView) view.findViewById(R.id.tvMore);
		// The toggle is only made visible for items with a related list. Its first label follows
		// the state the list reports, so an expanded group shows Collapse.
		if (getGroup(position).getRelated() != null) {
			exp.setVisibility(View.VISIBLE);
			exp.setText(isExpanded ? "Collapse" : "More");
			exp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Assumes the parent is the ExpandableListView this adapter is attached to.
					// The label is flipped before expanding or collapsing, and the next redraw
					// sets it again from isExpanded.
					ExpandableListView eLV = (ExpandableListView) parent;
					if (eLV.isGroupExpanded(position)) {
						exp.setText("More");
						eLV.collapseGroup(position);
					} else {
						exp.setText("Collapse");
						eLV.expandGroup(position);
					}
				}
			});
		}
		TextView title = (TextView) view.findViewById(R.id.tvNewsTitle);
		title.setText(getGroup(position).getTitle());
		TextView summary = (TextView) view.findViewById(R.id.tvNewsSummary);
		summary.setText(getGroup(position).getSummary());
		summary.setVisibility(View.VISIBLE);
		TextView date = (TextView) view.findViewById(R.id.tvNewsDate);
		date.setText(getGroup(position).getFormatedDateDifference(new Date()
				.getTime()));
		TextView source = (TextView) view.findViewById(R.id.tvNewsSource);
		source.setText(getGroup(position).getSource());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Filter getFilter() {
		return filter;
	}

	private class NewsFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults oReturn = new FilterResults();
			// The match is a case-insensitive substring test on summary, title and category. An
			// empty constraint lowercases to empty, which every string contains, so it brings back
			// the full list, now sorted.
			String key = constraint.toString().toLowerCase();
			ArrayList<News> results = new ArrayList<News>();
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
			// The arguments are swapped to sort by descending date. For dates 100 and 200,
			// compare(100-item, 200-item) returns Long.compare(200, 100) = 1, so the newer item
			// comes first.
			return Long.compare(o2.getDate(), o1.getDate());
		}
	}
}
