/*
 * Shows a multiplication quiz dialog that must be answered correctly before an action proceeds.
 * show builds and sizes the window, onCreate wires the views and draws the first question, and the
 * adapter's tap handler either reports success through the listener and closes, or draws a new
 * question. The listener lives in a static field that show sets and dismiss clears, so only one
 * pending callback exists at a time and a newer show replaces the previous one.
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

public class MathQuizDialog extends Dialog {
	private TextView sumText;
	private RecyclerView optionList;

	private NumberAdapter adapter;

	/**
	 * Product of the two displayed factors, compared against the value of the tapped option.
	 */
	private int answer;

	private static OnAnswerListener answerCallback;

	/**
	 * Factors run 1..9, so the answer is 1..81 and always falls inside the 1..99 range the decoys
	 * are drawn from.
	 */
	private void refreshQuestion() {
		Random r = new Random();
		int a = r.nextInt(9) + 1;
		int b = r.nextInt(9) + 1;

		sumText.setText(a + "x" + b + "=?");
		answer = a * b;

		// Eight distinct decoys are drawn from 1..99, excluding the answer; a duplicate or a hit
		// on the answer undoes the loop step and draws again. For 3x4 the answer is 12, so no
		// decoy can be 12.
		ArrayList<Integer> temp = new ArrayList<>();
		HashSet<Integer> tempMap = new HashSet<>();
		for (int i = 0; i < 8; i++) {
			int nextVal = r.nextInt(99) + 1;
			if(!tempMap.contains(nextVal) && nextVal != answer){
				tempMap.add(nextVal);
				temp.add(nextVal);
			}else{
				i--;
			}
		}

		// Overwriting a slot instead of inserting keeps the list at eight entries, which is two
		// rows of the four-column grid. Because no decoy equals the answer, the answer appears
		// exactly once.
		int answerIndex = r.nextInt(8);
		temp.set(answerIndex,answer);

		adapter.setItems(temp);
	}

	class NumberViewHolder extends RecyclerView.ViewHolder{

		private TextView numberText;
		public NumberViewHolder(@NonNull View itemView) {
			super(itemView);
			numberText = itemView.findViewById(R.id.tv_sum);
		}
	}

	public class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder>{


		private ArrayList<Integer> items;

		public ArrayList<Integer> getItems() {
			if(items == null){
				items = new ArrayList<>();
			}

			return items;
		}

		@Override
		public void onBindViewHolder(@NonNull NumberViewHolder holder, int position) {
			// The cast requires the item's text view to sit inside a FrameLayout. Copying the
			// width into the height makes each cell square.
			FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) holder.numberText.getLayoutParams();
			clp.height = clp.width;
			holder.numberText.setLayoutParams(clp);
			int width = clp.width;

			holder.numberText.setText(String.valueOf(items.get(position)));
			// Sizing is measured against the sample "99" rather than the cell's own label, so
			// every option gets the same text size.
			fitTextSize(holder.numberText, "99", width);

			holder.numberText.setOnClickListener(v -> {
				// The callback runs before dismiss because dismiss clears the static listener; in
				// the reverse order onCorrect would never fire. A wrong tap replaces the whole
				// question instead of marking the choice.
				if(items.get(position) == answer){
					if(null != answerCallback){
						answerCallback.onCorrect();
					}

					dismiss();
				}else{
					refreshQuestion();
				}

			});
		}

		public void setItems(ArrayList<Integer> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new NumberViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.recycler_parent, parent,false));
		}

		@Override
		public int getItemCount() {
			// Relies on setItems having already run; refreshQuestion in onCreate calls it before
			// the list is laid out.
			return items.size();
		}
	}

	/**
	 * The text is only ever shrunk: if the sample already fits, its size is left unchanged.
	 * Otherwise the size steps down from 25sp one unit at a time and stops at the first size that
	 * fits, ending at 1sp if none does.
	 */
	private void fitTextSize(TextView tv, String tvStr, float w){
		if (tv.getPaint().measureText(tvStr) > w) {
			for (int i = 25; i > 0; i--) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
				if (tv.getPaint().measureText(tvStr) <= w) {
					break;
				}
			}
		}
		tv.invalidate();
	}

	private void initList() {
		GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
		optionList.setLayoutManager(manager);
		adapter = new NumberAdapter();
		optionList.setAdapter(adapter);

		optionList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void bindViews() {
		sumText = findViewById(R.id.tv_addition);
		optionList = findViewById(R.id.rv);
		initList();
	}

	/**
	 * A null activity falls back to MainActivity.Instance. If that is also null, nothing is shown
	 * and the listener is not stored. The window is fixed at 280x250 dp, and the prompt sound
	 * plays once the dialog is showing.
	 */
	public static void show(Activity ac, OnAnswerListener listener){
		Activity activity = ac;
		if(activity == null){
			activity = MainActivity.Instance;
		}

		if(activity == null){
			return;
		}

		MathQuizDialog.answerCallback = listener;
		Dialog dialog = new MathQuizDialog(activity);
		DialogUtils.enterImmersiveMode(dialog.getWindow());

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();

		params.width = DensityUtils.dpToPx(280);
		params.height = DensityUtils.dpToPx(250);

		win.setAttributes(params);
		dialog.show();

		SoundPlayer.playSound(R.raw.parent_help);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		answerCallback = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow_parent);

		// bindViews must run first because refreshQuestion writes to sumText and to the adapter
		// that bindViews creates.
		bindViews();
		refreshQuestion();
	}

	public MathQuizDialog(@NonNull Context context) {
		super(context, R.style.ChooseAgeDialog);
	}

	public interface OnAnswerListener {
		void onCorrect();
	}
}
