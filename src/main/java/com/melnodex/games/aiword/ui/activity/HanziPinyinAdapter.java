/*
 * Binds a list of character ids to cells that show each character's pinyin and glyph, and gives
 * ids in the highlight list a different text colour. SpaceItemDecoration is an inner class that
 * reads this adapter's data count and treats the items as rows of eight, giving the final row
 * extra bottom space.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class HanziPinyinAdapter extends RecyclerArrayAdapter<Integer> {

  public HanziPinyinAdapter(Context context, List<Integer> list) {
    super(context, list);
  }

  @Override
  public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_hanzi_pinyin, parent, false);
    return new PinyinViewHolder(itemView);
  }

  private class PinyinViewHolder extends BaseViewHolder<Integer> {

    public TextView pinyinText;
    public TextView hanziText;

    public PinyinViewHolder(View itemView) {
      super(itemView);
      pinyinText = (TextView) findView(R.id.tv_pinyin);
      hanziText = (TextView) findView(R.id.tv_hanzi);
    }

    @Override
    public void setData(Integer item) {
      // Each bind looks the id up in HanziRepository, so the adapter's list holds only ids.
      Hanzi hanzi = HanziRepository.getHanzi(item);
      pinyinText.setText(hanzi.pinyin);
      hanziText.setText(hanzi.zi);
      if(isHighlighted(item)) {
        hanziText.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23bf4d));
      } else {
        hanziText.setTextColor(ContextCompat.getColor(getContext(), R.color.c_12141a));
      }
    }
  }

  public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

      int count = getDataCount();
      int position = parent.getChildAdapterPosition(view);
      int m = count % 8;

      // Items in the final row of eight get 30 dp, others 10 dp: 20 items give remainder 4, so
      // positions 16–19 get 30 dp; 16 items give remainder 0, so positions 8–15 get 30 dp.
      if((m == 0 && (count - position) <= 8) || (m != 0 && (count - position) <= m)) {
        outRect.bottom = DisplayUtils.dpToPx(getContext(), 30);
      } else {
        outRect.bottom = DisplayUtils.dpToPx(getContext(), 10);
      }
    }
  }

  private List<Integer> highlightIds = new ArrayList<>();

  /**
   * A linear scan of the highlight list on every bind.
   */
  private boolean isHighlighted(int id) {
    for(int hid: highlightIds) {
      if(id == hid) return true;
    }
    return false;
  }

  public List<Integer> getHighlightIds() {
    return highlightIds;
  }

  public void setHighlightIds(List<Integer> l) {
    // Stores the caller's list itself and does not refresh any rows, so rows already bound change
    // colour only when they are bound again.
    this.highlightIds = l;
  }

}
