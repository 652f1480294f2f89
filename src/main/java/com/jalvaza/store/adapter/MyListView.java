package com.jalvaza.store.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of topics in the zhuanti layout. */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
