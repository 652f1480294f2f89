/*
 * Supplies one row per Comment to a list view, putting each comment's user name, creation time and
 * message into the user_name, time and content text views of the list_item layout.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.model.Comment;

import java.util.ArrayList;

/** Rows of the comment list: user, time and text, in the list_item row of the detail page. */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept as given, and getCount reads its size on every call.
	 */
	private ArrayList<Comment> comments;

	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it identifies a row only as long as the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list offers none to recycle; attachToRoot is false
			// because the ListView attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		// All three fields are set on every call, so a recycled row never keeps text from the
		// comment it showed before.
		Comment c = comments.get(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(c.getUserName());
		((TextView) convertView.findViewById(R.id.time)).setText(c.getCreateTime());
		((TextView) convertView.findViewById(R.id.content)).setText(c.getMessage());
		return convertView;
	}
}
