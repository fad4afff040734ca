/*
 * Base for the download and history list adapters that adds a selection mode with a checked flag
 * per row. The checked flag lives on each CommonBeanWrapper item. toggleItemSelected flips it and
 * can post a PAYLOAD_SELECTED_STATE refresh, which the three-argument onBindViewHolder sends to
 * the subclass's updateSelectedState instead of a full rebind.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;

import java.util.List;

public abstract class BaseDownAdapter<T extends RecyclerView.ViewHolder> extends BaseListAdapter2<T, CommonBeanWrapper> {
    public static final int PAYLOAD_SELECTED_STATE = 1;

    /**
     * Read by subclasses when they draw each row; setSelectionMode changes it and rebinds all
     * rows.
     */
    protected boolean selectionMode;

    public BaseDownAdapter(Context context) {
        super(context);
    }

    @Override
    public PagedList<CommonBeanWrapper> getDataList() {
        return super.getDataList();
    }

    public int getListSize() {
        return getItemCount();
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the new checked state. With notify false no refresh is posted, so the row keeps its
     * old look until something rebinds it.
     */
    public boolean toggleItemSelected(int position, boolean notify) {
        CommonBeanWrapper item = getItem(position);
        item.checked = !item.checked;

        if (notify) {
            notifyItemChanged(position, PAYLOAD_SELECTED_STATE);
        }

        return item.checked;
    }

    protected abstract void updateSelectedState(T holder, int position);

    protected void onBindPayload(T holder, int position, int payload) {

    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read, and it is cast to an Integer. Payload values other than
        // PAYLOAD_SELECTED_STATE go to the onBindPayload hook, and an empty list falls back to a
        // full bind.
        if(payloads!=null&&payloads.size()>0){
            int payload = (int) payloads.get(0);
            if (payload == PAYLOAD_SELECTED_STATE) {
                updateSelectedState(holder, position);
            }else {
                onBindPayload(holder, position, payload);
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

}
