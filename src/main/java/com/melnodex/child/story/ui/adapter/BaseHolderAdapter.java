package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One parser instance is given to the holder builder for every row. Subclasses fill rows by
 * overriding bindItem.
 */
public class BaseHolderAdapter<T extends ViewParser.ItemParser, D> extends BaseListAdapter<D> implements ViewParser.ItemBinder<T, D>{

	private T parser;

	public BaseHolderAdapter(Context ctx,T parser) {
		super(ctx);
		this.parser = parser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewParser.ViewHolder<T,D> holder = new ViewParser.ViewHolder.Builder<T,D>().setParser(parser).getHolder(context, convertView, parent);
		// With a null or empty list, the view is returned without binding.
		if( dataList != null && dataList.size() != 0 ) {
			D bean = getItem(position);
			this.bindItem(holder.getParser(), bean, position);
		}
		return holder.getView();
	}

	protected T getHolderParser(){
		return this.parser;
	}

	@Override
	public void bindItem(T data, D intent,int position) {

	}
}
