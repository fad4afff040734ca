/*
 * Generic list adapter that hands row inflation and view lookup to ViewHolder.Builder, set up with
 * the one parser given to the constructor, and hands data binding to bindItem, which subclasses
 * override. getView builds a holder on each call and binds only when dataList has items.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;
import com.melnodex.child.story.ui.adapter.ViewParser.ViewHolder;

public class BaseHolderAdapter<T extends ItemParser, D> extends BaseListAdapter<D> implements ItemBinder<T, D>{

	private T parser;

	public BaseHolderAdapter(Context ctx,T parser) {
		super(ctx);
		this.parser = parser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> holder = new ViewHolder.Builder<T>().setParser(parser).getHolder(context, convertView, parent);
		if( dataList != null && dataList.size() != 0 ) {
			D bean = getItem(position);
			this.bindItem(holder.getParser(), bean, position);
		}
		return holder.getView();
	}

	protected T getHolderParser(){
		return this.parser;
	}

	/**
	 * Empty by default, so rows stay unbound unless a subclass overrides it.
	 */
	@Override
	public void bindItem(T data, D intent,int position) {

	}
}
