/*
 * Shows a gate dialog that asks a random multiplication of two numbers from 1 to 9 and offers
 * eight answer tiles in a four-column grid. The static show method stores the listener, sizes the
 * window and plays a sound. onCreate inflates the layout, wires the grid and builds the first
 * question. Tapping the tile equal to the stored answer calls onCorrect and dismisses the dialog,
 * while any other tile replaces the question with a new one. The listener lives in a static field
 * that dismiss clears.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import app.display.DensityUtils;
import com.melnodex.child.story.util.SoundPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class ParentDialog extends Dialog {

  private TextView additionView;
  private RecyclerView recyclerView;
  private Adapter adapter;
  /**
   * Product of the current question; the tiles compare against it, and each call to
   * generateQuestion overwrites it.
   */
  private int answer;

  /**
   * Fills eight distinct random choices in 1..99, none equal to the product, then writes the
   * product over one random slot so it appears exactly once. Example: 7x8 gives answer 56, and if
   * temp comes out as 56 or repeats an earlier value, the slot is drawn again. Requires initViews
   * to have run, since it writes to additionView and adapter.
   */
  private void generateQuestion(){
    Random random = new Random();
    int num1 = random.nextInt(9)+1;
    int num2 = random.nextInt(9)+1;
    additionView.setText(num1+"x"+num2 + "=?");
    answer = num1 * num2;
    ArrayList<Integer> data = new ArrayList<>();
    HashSet<Integer> set = new HashSet<>();
    for(int i=0;i<8;i++){
      int temp = random.nextInt(99) + 1;
      if(!set.contains(temp) && temp!=answer) {
        set.add(temp);
        data.add(temp);
      }else {
        // Decrementing the counter repeats this iteration, so the list always ends with exactly
        // eight entries.
        i--;
      }
    }
    // Replaces one of the eight decoys instead of inserting, so the grid stays at eight tiles.
    data.set(random.nextInt(8),answer);
    adapter.setData(data);
  }

  private void setupRecycler(){
    // Four columns lay the eight tiles out as two rows.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
    adapter = new Adapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });
  }

  private void initViews() {
    additionView = findViewById(R.id.tv_addition);
    recyclerView = findViewById(R.id.rv);
    setupRecycler();
  }


  public ParentDialog(@NonNull Context context) {
    super(context, R.style.ChooseAgeDialog);
  }


  class AnswerViewHolder extends RecyclerView.ViewHolder {

    private TextView tvSum;

    public AnswerViewHolder(@NonNull View view) {
      super(view);
      tvSum = view.findViewById(R.id.tv_sum);
    }

  }

  /**
   * 使TextView里面的文字大小适应其宽度
   *
   * @param t  需要适应的TextView
   * @param s  需要适应的文本
   * @param lw TextView的宽度
   */
  private void fitText(TextView t, String s, float lw) {
    float fc = lw;
    //计算预设文字所占宽度大小
    float strw = t.getPaint().measureText(s);
    //先判断需要设置的文字大小是否需要改变
    if (strw > fc) {
      // Steps down from 25 sp one size at a time until the measured width fits. If even 1 sp is
      // too wide, the text is left at 1 sp.
      int maxTextSize = 25;
      for (int i = maxTextSize; i > 0; i--) {
        //textSize 以像素为单位
        //所以要根据屏幕密度转换 否则各个尺寸手机文字大小会出现一定偏差
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        strw = t.getPaint().measureText(s);
        //更改字体大小后 直接比较是否符合 符合退出循环
        if (strw <= fc) {
          break;
        }
      }
    }
    t.invalidate();
  }

  /**
   * Static, so it is shared by every instance; show overwrites it and dismiss clears it.
   */
  private static OnAnswerListener listener;

  /**
   * Falls back to MainActivity.Instance when no activity is given and does nothing if that is also
   * null. Immersive mode is applied to the window before show(), and the window is sized to
   * 280x250 dp.
   */
  public static void show(Activity activity,OnAnswerListener listener) {
    if (activity == null) {
      activity = MainActivity.Instance;
    }
    if (activity == null) {
      return;
    }
    ParentDialog.listener = listener;
    ParentDialog dialog = new ParentDialog(activity);
    Window window1 = dialog.getWindow();
    DialogUtils.enterImmersiveMode(window1);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = DensityUtils.dpToPx(280f);
    lp.height = DensityUtils.dpToPx(250f);
    window.setAttributes(lp);
    dialog.show();
    SoundPlayer.playSound(R.raw.parent_help);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Clears the static listener so it is not kept after the dialog closes.
    listener = null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popupwindow_parent);
    // Views must be found first, because generateQuestion writes to the question text and the
    // adapter.
    initViews();
    generateQuestion();
  }

  public interface OnAnswerListener {
    void onCorrect();
  }

  public class Adapter extends RecyclerView.Adapter<AnswerViewHolder> {

    private ArrayList<Integer> data;

    /**
     * Replaces the list reference and redraws every tile.
     */
    public void setData(ArrayList<Integer> data) {
      this.data = data;
      notifyDataSetChanged();
    }


    public ArrayList<Integer> getData() {
      if(data==null){
        data = new ArrayList<>();
      }
      return data;
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
      return new AnswerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.recycler_parent,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
      // Makes each tile square by copying the width into the height. This expects the tile's
      // layout params to be FrameLayout params.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.tvSum.getLayoutParams();
      lp.height = lp.width;
      holder.tvSum.setLayoutParams(lp);
      float width = lp.width;
      holder.tvSum.setText(String.valueOf(data.get(position)));
      // Sizes the text against "99", the widest two-digit value, so every tile gets the same font
      // size whatever its number.
      fitText(holder.tvSum, "99", width);
      holder.tvSum.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A right answer notifies the listener before dismiss clears it. A wrong one builds a
          // fresh question and rebinds all tiles.
          if(data.get(position)== answer){
            if(listener!=null){
              listener.onCorrect();
            }
            dismiss();
          }else {
            generateQuestion();
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return data.size();
    }

  }
}
