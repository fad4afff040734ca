/*
 * Binds picture books into item_books rows: cover, title, a star row for progress, an unread
 * badge, a coloured label or a formatted rtime, counts, an audio button and a lock overlay. Two
 * flags set by the owner switch the label area between category, time and hidden, and both are
 * read at bind time. The lock overlay depends on the user held by BookUserMgr and stays hidden
 * when there is none.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.TimeUtils;

import java.util.List;

public class PictureBookAdapter extends RecyclerArrayAdapter<PictureBook> {

    /**
     * Both flags are read during each bind, so a change affects only rows bound afterwards,
     * because the setters do not refresh the list.
     */
    private boolean showTime = false;
    private boolean hideLabel = false;

    /**
     * Six backgrounds, one picked per book from its cid by the index calculation in setData.
     */
    private int[] labelBackgrounds = new int[]{R.drawable.bg_label1,R.drawable.bg_label2
            ,R.drawable.bg_label3,R.drawable.bg_label4,R.drawable.bg_label5,R.drawable.bg_label6};


    public PictureBookAdapter(Context context, List<PictureBook> data) {
        super(context, data);
    }

    @Override
    public com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_books,parent,false);
        return new PictureBookViewHolder(view);
    }

    public boolean getShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    private class PictureBookViewHolder extends com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder<PictureBook> {

        //图书封面
        ImageView bookIcon = findView(R.id.iv_book_icon);

        ImageView unreadBackground = findView(R.id.iv_bg_unread);
        //未读数量
        TextView unreadCountView = findView(R.id.tv_unread);
        //音频按钮
        ImageView audioButton = findView(R.id.iv_audio);
        //图书名字
        TextView bookNameView = findView(R.id.tv_book_name);
        //图书标签
        TextView labelView = findView(R.id.tv_book_label1);
        //总汉字数量
        TextView totalCountView = findView(R.id.tv_total_zi_count);
        //生字数量
        TextView newCountView = findView(R.id.tv_new_zi_count);

        LinearLayout progressLayout = findView(R.id.ll_progress);

        LinearLayout labelLayout = findView(R.id.ll_label);

        FrameLayout lockLayout = findView(R.id.fl_lock);

        public PictureBookViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PictureBook book) {
            super.setData(book);

            Glide.with(getContext()).load(book.cover).placeholder(R.drawable.ic_default_img).into(bookIcon);
            // The unread badge shows only while step is 0.
            if (book.step == 0){
                unreadBackground.setVisibility(View.VISIBLE);
                unreadCountView.setVisibility(View.VISIBLE);
            }else {
                unreadBackground.setVisibility(View.GONE);
                unreadCountView.setVisibility(View.GONE);
            }

            // Each child of the progress layout is a star, and the first step stars are drawn as
            // passed. For example, step 2 with three stars gives passed, passed, normal.
            for (int i = 0; i < progressLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) progressLayout.getChildAt(i);
                if(i < book.step){
                    imageView.setImageResource(R.drawable.ic_star_passed);
                }else {
                    imageView.setImageResource(R.drawable.ic_star_normal);
                }
            }

            bookNameView.setText(book.title);
            // showTime takes precedence over hideLabel: the time replaces the category text, and
            // the label's visibility and background are not touched.
            if(showTime){
                labelView.setText(TimeUtils.formatTime(book.rtime));
            }else {
                if(hideLabel){
                    labelLayout.setVisibility(View.GONE);
                }else {
                    labelLayout.setVisibility(View.VISIBLE);
                    labelView.setText(book.type);
                    // The last two digits of cid choose a background, cycling through six. For
                    // example, cid 203 gives 3 % 6 - 1 = 2, which is bg_label3. Cid 106 gives 6 %
                    // 6 - 1 = -1, which is mapped to the last entry, bg_label6.
                    int labelIndex = book.cid % 100 % 6 - 1;
                    if(labelIndex == -1){
                        labelIndex = 5;
                    }
                    labelView.setBackgroundResource(labelBackgrounds[labelIndex]);
                }
            }

            totalCountView.setText(String.format(getContext().getString(R.string._ge_zi),book.count));

            // A null unknow list is shown as a count of zero.
            newCountView.setText(String.format(getContext().getString(R.string._ge_sheng_zi),book.unknow == null ? 0 : book.unknow.size()));
            // The listener is reset on every bind so that a recycled row plays the audio of the
            // book it now shows.
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.getInstance().playAudio(book.audio, null);
                }
            });
            if(BookUserMgr.getIns().getUser() != null){
                int leftUnknownCount = book.getUnknownCount();
                // An unknown count above 10 always locks. A count of 6 to 10 locks only when it
                // also exceeds half the user's know size, using integer division. For example,
                // know size 8 gives a half of 4, so 6 left locks; know size 20 gives 10, so 6 left
                // stays unlocked.
                if((leftUnknownCount > 5 && leftUnknownCount > BookUserMgr.getIns().getUser().know.size() / 2) || leftUnknownCount > 10){
                    lockLayout.setVisibility(View.VISIBLE);
                }else {
                    lockLayout.setVisibility(View.GONE);
                }
            }else {
                lockLayout.setVisibility(View.GONE);
            }
        }
    }
}
