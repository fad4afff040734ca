/*
 * Base for lists of ContentItem rows that can enter an edit mode where rows are selected.
 * setEditMode changes the shared flag and rebinds every row. toggleSelected flips one item and can
 * request a partial rebind tagged with PAYLOAD_SELECTED_STATE. The three-argument onBindViewHolder
 * sends such a payload to updateSelectionState, sends other integer payloads to onPayloadChanged,
 * and passes a bind with no payload to super.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;

import java.util.List;

public abstract class BaseEditAdapter<T extends RecyclerView.ViewHolder> extends RecyclerViewAdapter<T, ContentItem> {
  protected boolean editMode;

  /**
   * An integer payload that tells the rebind to refresh only the selection views.
   */
  public static final int PAYLOAD_SELECTED_STATE = 1;

  public void setEditMode(boolean mode) {
    editMode = mode;
    // Every row is rebound, so each subclass's updateSelectionState sees the new mode.
    notifyDataSetChanged();
  }

  /**
   * Returns the new selected state. With notify set to false the row is not refreshed, and the
   * caller must update the view itself.
   */
  public boolean toggleSelected(int position, boolean notify) {
    final ContentItem item = getItem(position);
    item.selected = !item.selected;
    if (notify) {
      notifyItemChanged(position, PAYLOAD_SELECTED_STATE);
    }
    return item.selected;
  }

  @Override
  public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
    // Payloads are expected to be Integer flags, and only the first one is read.
    if (payloads != null && payloads.size() > 0) {
      int flag = (int) payloads.get(0);
      if (flag == PAYLOAD_SELECTED_STATE) {
        updateSelectionState(holder, position);
      } else {
        onPayloadChanged(holder, position, flag);
      }
    } else {
      // With no payload the bind is handed to super for a full bind.
      super.onBindViewHolder(holder, position, payloads);
    }
  }

  /**
   * A no-op by default; subclasses can override it to handle their own payload flags.
   */
  protected void onPayloadChanged(T holder, int position, int flag) {

  }

  protected abstract void updateSelectionState(T holder, int position);

  public BaseEditAdapter(Context context) {
    super(context);
  }

  @Override
  public PagedList<ContentItem> getDataList() {
    return super.getDataList();
  }

  /**
   * Same value as getItemCount().
   */
  public int getCount() {
    return getItemCount();
  }

  public boolean isEditMode() {
    return editMode;
  }
}
