/*
 * Runs a listening quiz: a character's audio plays and the user picks it from four cards. The
 * questions are the current book's unknown characters, or review ids chosen from the user's known
 * words when the for_review extra is set. showQuestion fills the cards for currentIndex. A card
 * tap or revealAnswer marks the question answered, and then Next, OK or the handler's message 0
 * advances or calls submitResults. Correct picks gather in rightHanzis, which submitResults turns
 * into a test result screen in review mode or a word update plus progress result otherwise.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.TestHanzi;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.utils.AppPrefs;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.SoundPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import events.BookProgressEvent;

public class FindZiActivity extends ToolbarActivity implements View.OnClickListener {

  private TextView indexText;
  private View ziView1;
  private View ziView2;
  private View ziView3;
  private View ziView4;
  private ImageView nextButton;
  private ImageView okButton;
  private ImageView playButton;
  private ImageView hintIcon;
  private TextView hintText;
  /**
   * The four card views in screen order; showQuestion fills them by index from its shuffled list
   * of four characters.
   */
  private List<View> ziViews = new ArrayList<>();
  /**
   * The character whose audio is being asked; card taps and revealAnswer compare each card's
   * tagged Hanzi id against it.
   */
  private Hanzi currentHanzi;
  private int currentIndex = 0;
  /**
   * Correct picks, at most one per question, because every card listener is cleared after the
   * first tap or a reveal.
   */
  private List<Hanzi> rightHanzis = new ArrayList<>();
  /**
   * False until the current question is tapped or revealed; while false, Next and OK reveal the
   * answer, and after that they advance or submit.
   */
  private boolean answered = false;
  private boolean isReview = false;
  /**
   * Question ids in order; in normal mode this is the session's own unknow list object, since the
   * reference is assigned without copying.
   */
  private List<Integer> hanziIds = new ArrayList<>();
  /**
   * Created in the instance initializer below, so it already exists when onCreate schedules
   * message 100.
   */
  private Handler h;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_zi);
    isReview = getIntent().getBooleanExtra("for_review", false);
    if(isReview) {
      setTitle(R.string.test);
    } else {
      setTitle(R.string.book_progress_find_zi);
    }
    indexText = findViewById(R.id.tv_zi_index);
    hintIcon = findViewById(R.id.iv_hint);
    hintText = findViewById(R.id.tv_hint);
    ziView1 = findViewById(R.id.view_zi1);
    ziView2 = findViewById(R.id.view_zi2);
    ziView3 = findViewById(R.id.view_zi3);
    ziView4 = findViewById(R.id.view_zi4);
    nextButton = findViewById(R.id.iv_next_zi);
    okButton = findViewById(R.id.iv_find_zi_ok);
    playButton = findViewById(R.id.iv_play_audio);

    ziViews.add(ziView1);
    ziViews.add(ziView2);
    ziViews.add(ziView3);
    ziViews.add(ziView4);

    // OK stays hidden until the last question is shown.
    okButton.setVisibility(View.GONE);
    nextButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    playButton.setOnClickListener(this);

    if(isReview) {
      List<Integer> knowWords = new ArrayList<>();
      // With no signed-in user the known list stays empty rather than null.
      if(BookUserMgr.getIns().getUser() != null) {
        for(int i: BookUserMgr.getIns().getUser().know) {
          knowWords.add(i);
        }
      }
      hanziIds = HanziRepository.pickReviewIds(knowWords, HanziRepository.reviewIndex.findIndex,false);
      showQuestion();
      SoundPlayer.getInstance().playRaw(R.raw.ceshi);
      // Message 100 plays the hint clip 1.5 s later, and the hint's completion then replays the
      // question audio.
      h.sendEmptyMessageDelayed(100, 1500);
    } else {
      // With nothing unknown the dialog finishes the activity, progress is still posted, and
      // hanziIds stays empty, which the later index guards handle.
      if (BookSession.getCurrent().getUnknownCount() <= 0) {
        showAllKnownDialog();
        EventBus.getDefault().post(new BookProgressEvent(BookProgress.FIND, BookSession.getCurrent()));
        return;
      }
      hanziIds = BookSession.getCurrent().unknow;
      showQuestion();
      // The intro clip plays only on the first visit, because the flag is set before it starts;
      // both branches end by playing the question audio on completion.
      if (AppPrefs.isFindIntroPlayed()) {
        playHintAudio();
      } else {
        AppPrefs.setFindIntroPlayed();
        SoundPlayer.getInstance().playRawWithCallback(R.raw.find_zi, new SoundPlayer.PlaybackListener() {
          @Override
          public void onPrepared(@NonNull MediaPlayer mediaPlayer) {


          }

          @Override
          public void onError(Exception e) {

          }

          @Override
          public void onCompletion(@NonNull MediaPlayer mediaPlayer) {
            playQuestionAudio();
          }
        });
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (h != null) {
      // Drops any pending message 0 or 100 so neither one advances the quiz or plays audio after
      // the screen is gone.
      h.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_next_zi) {
      // After an answer, Next moves on and cancels any pending auto-advance or hint message;
      // before an answer, it reveals the correct card and counts the question as wrong.
      if(answered) {
        if(currentIndex < hanziIds.size() - 1) {
          currentIndex++;
          showQuestion();
        }
        h.removeCallbacksAndMessages(null);
        if(isReview) {
          // Review mode stores the next find position each time a question is left through Next.
          HanziRepository.setFindIndex(HanziRepository.reviewIndex.findIndex + 1);
        }
      } else {
        revealAnswer();
      }
      ShareHelper.stopHintAnimation(nextButton);
    } else if (v.getId() == R.id.iv_play_audio) {
      // Guards the empty list left when onCreate returns early.
      if(currentIndex >= hanziIds.size()) return;
      int i = hanziIds.get(currentIndex);
      if(isReview) {
        if (BookUserMgr.getIns().getUser() != null) {
          String url = BookUserMgr.getIns().getUser().baseUrl + "character/v1/find/" + i + ".m4a";
          SoundPlayer.getInstance().playUrl(url);
        } else {
          String url = "https://cdn.example/chineseAI/character/v1/find/" + i + ".m4a";
          SoundPlayer.getInstance().playUrl(url);
        }
      } else {
        String url = BookSession.getCurrent().baseUrl + "character/v1/find/" + i + ".m4a";
        SoundPlayer.getInstance().playUrl(url);
      }
    } else if(v.getId() == R.id.iv_find_zi_ok) {
      if(answered) {
        // Cancels the pending auto-advance so that the handler does not run submitResults a second
        // time.
        h.removeMessages(0);
        submitResults();
        if(isReview) {
          HanziRepository.setFindIndex(HanziRepository.reviewIndex.findIndex + 1);
        }
      } else {
        revealAnswer();
      }
    }
  }

  /**
   * Reports the results and closes the screen; in normal mode a failed word update only dismisses
   * the loading view and leaves the quiz open.
   */
  private void submitResults() {
    if(isReview) {
      List<Integer> rightIds = new ArrayList<>();
      for(int i = 0; i < rightHanzis.size(); i++) {
        rightIds.add(rightHanzis.get(i).id);
      }
      List<TestHanzi> testHanzis = new ArrayList<>();
      // Each question becomes a TestHanzi, and test is set to 1 when its id is among the correct
      // picks: with ids [5, 8] and only 8 right, 5 keeps its default and 8 gets 1.
      for(int id:hanziIds) {
        TestHanzi t = new TestHanzi();
        Hanzi h = HanziRepository.getHanzi(id);
        t.id = h.id;
        t.word = h.zi;
        testHanzis.add(t);
        for (int rightid:rightIds) {
          if(rightid == id) {
            t.test = 1;
            break;
          }
        }
      }
      Intent intent = new Intent(this, TestZiResultActivity.class);
      intent.putExtra("test_zi_json", JSON.toJSONString(testHanzis));
      intent.putExtra("for_test_write", false);
      startActivity(intent);
      finish();
    } else {
      showLoading();

      if(rightHanzis.size() > 0) {
        List<Integer> ids = new ArrayList<>();
        for(int i = 0; i < rightHanzis.size(); i++) {
          ids.add(rightHanzis.get(i).id);
        }
        // Only the correctly found ids are sent; on success the same event and result screen as
        // the empty branch follow, with those ids added as the new extra.
        BookUserMgr.getIns().updateWord(ids, false, new BookUserMgr.OnActionListener() {
          @Override
          public void onActionSuccess(ApiResult apiResult) {
            EventBus.getDefault().post(new BookProgressEvent(BookProgress.FIND, BookSession.getCurrent()));
            Intent intent = new Intent(FindZiActivity.this, BookProgressResultActivity.class);
            intent.putExtra("step", 3);
            intent.putExtra("new", JSON.toJSONString(ids));
            startActivity(intent);
            finish();
          }

          @Override
          public void onActionFailed() {
            dismissLoading();
          }

        });
      } else {
        EventBus.getDefault().post(new BookProgressEvent(BookProgress.FIND, BookSession.getCurrent()));
        Intent intent = new Intent(FindZiActivity.this, BookProgressResultActivity.class);
        intent.putExtra("step", 3);
        startActivity(intent);
        finish();
      }
    }
  }

  /**
   * Shows question currentIndex as one correct card plus three random distractors in shuffled
   * order, and plays its audio.
   */
  private void showQuestion() {
    if(currentIndex >= hanziIds.size()) {
      return;
    }
    answered = false;
    int id = hanziIds.get(currentIndex);
    currentHanzi = HanziRepository.getHanzi(id);
    List<Hanzi> showHanzis = new ArrayList<>();
    showHanzis.add(currentHanzi);
    // One-based counter: index 2 of 5 questions shows 3/5.
    indexText.setText((currentIndex + 1) + "/" + hanziIds.size());

    playQuestionAudio();

    // The distractor pool is the default ids plus the user's known words, each skipping the
    // current id; known ids that look up to null are dropped.
    List<Hanzi> otherHanzis = new ArrayList<>();
    int[] ids = HanziRepository.getDefaultIds();
    for(int i = 0; i < ids.length; i++) {
      if(ids[i] != id) {
        otherHanzis.add(HanziRepository.getHanzi(ids[i]));
      }
    }
    hintText.setText(R.string.click_audio_zi);
    hintIcon.setImageResource(R.drawable.find_waiting);

    List<Integer> knowWords = new ArrayList<>();
    if(BookUserMgr.getIns().getUser() != null) {
      knowWords = BookUserMgr.getIns().getUser().know;
    }
    for(int i = 0; i < knowWords.size(); i++) {
      if(knowWords.get(i) != id) {
        Hanzi hanzi = HanziRepository.getHanzi(knowWords.get(i));
        if(hanzi != null) {
          otherHanzis.add(hanzi);
        }
      }
    }
    // Only the first three entries after shuffling are used, so the pool needs at least three
    // entries.
    Collections.shuffle(otherHanzis);
    for(int i = 0; i < 3; i++) {
      showHanzis.add(otherHanzis.get(i));
    }

    Collections.shuffle(showHanzis);
    // On the last question OK replaces Next before any answer is given.
    if(currentIndex == hanziIds.size() - 1) {
      nextButton.setVisibility(View.GONE);
      okButton.setVisibility(View.VISIBLE);
    }

    for(int i = 0; i < ziViews.size(); i++) {
      View view = ziViews.get(i);
      Hanzi hanzi = showHanzis.get(i);
      ((TextView)view.findViewById(R.id.tv_big_zi)).setText(hanzi.zi);
      final ImageView resultIcon = view.findViewById(R.id.iv_find_result);
      resultIcon.setVisibility(View.INVISIBLE);
      // The tag keeps each card's Hanzi so that the tap handler and revealAnswer can find the
      // correct card later.
      view.setTag(hanzi);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap answers the question: it records a right pick, marks the chosen card, also marks
          // the correct card, and clears every listener so only one tap counts.
          answered = true;
          if(hanzi.id == currentHanzi.id) {
            resultIcon.setImageResource(R.drawable.find_zi_right);
            rightHanzis.add(hanzi);
            hintText.setText(R.string.find_right);
            hintIcon.setImageResource(R.drawable.find_right);
            SoundPlayer.getInstance().playRaw(R.raw.find_right);
          } else {
            resultIcon.setImageResource(R.drawable.find_zi_wrong);
            hintText.setText(R.string.find_wrong);
            hintIcon.setImageResource(R.drawable.find_wrong);
            SoundPlayer.getInstance().playRaw(R.raw.find_wrong);
          }

          for(int j = 0; j < ziViews.size(); j++) {
            View view = ziViews.get(j);
            view.setOnClickListener(null);
            if(((Hanzi) view.getTag()).id == currentHanzi.id) {
              ImageView iv = view.findViewById(R.id.iv_find_result);
              iv.setImageResource(R.drawable.find_zi_right);
              iv.setVisibility(View.VISIBLE);
            }
          }
          resultIcon.setVisibility(View.VISIBLE);
          // Offers Next, or OK on the last question, with a hint animation.
          if(currentIndex < hanziIds.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
            ShareHelper.startHintAnimation(nextButton);
          } else {
            okButton.setVisibility(View.VISIBLE);
            ShareHelper.startHintAnimation(okButton);
          }
        }
      });
    }

  }

  private void playQuestionAudio() {

    // Audio completion callbacks can arrive after the activity closes; this stops playback in that
    // case.
    if(isFinishing() || isDestroyed()) {
      return;
    }

    // Delayed audio callbacks can arrive with an empty question list, so the index is checked here.
    if(currentIndex >= hanziIds.size()) {
      return;
    }
    int id = hanziIds.get(currentIndex);
    // Review audio uses the signed-in user's base URL, or a fixed host when nobody is signed in;
    // normal mode uses the session's base URL; all append character/v1/find/<id>.m4a.
    if(isReview) {
      if (BookUserMgr.getIns().getUser() != null) {
        String url = BookUserMgr.getIns().getUser().baseUrl + "character/v1/find/" + id + ".m4a";
        SoundPlayer.getInstance().playUrl(url);
      } else {
        String url = "https://cdn.example/chineseAI/character/v1/find/" + id + ".m4a";
        SoundPlayer.getInstance().playUrl(url);
      }
    } else {
      String url = BookSession.getCurrent().baseUrl + "character/v1/find/" + id + ".m4a";
      SoundPlayer.getInstance().playUrl(url);
    }
  }

  /**
   * Pressing Next or OK without choosing counts as wrong. It shows the correct card and schedules
   * message 0, which advances or submits 2.5 s later unless Next or OK cancels it.
   */
  private void revealAnswer() {
    answered = true;
    for(int i = 0; i < ziViews.size(); i++) {
      View view = ziViews.get(i);
      view.setOnClickListener(null);
      if(((Hanzi) view.getTag()).id == currentHanzi.id) {
        ImageView iv = view.findViewById(R.id.iv_find_result);
        iv.setImageResource(R.drawable.find_zi_right);
        iv.setVisibility(View.VISIBLE);
      }
    }
    hintText.setText(R.string.find_wrong);
    hintIcon.setImageResource(R.drawable.find_wrong);
    h.sendEmptyMessageDelayed(0, 2500);
    SoundPlayer.getInstance().playRaw(R.raw.find_wrong);
  }

  /**
   * Not cancelable, so the only way out is OK, which finishes the activity.
   */
  private void showAllKnownDialog() {
    AlertDialogs.Builder builder = new AlertDialogs.Builder(this);
    builder.setTitle(R.string.hint).setMessage(R.string.all_know).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
      }
    }).create().show();
  }

  /**
   * Plays the tap-a-card hint clip, then the current question's audio once the clip completes.
   */
  private void playHintAudio() {
    SoundPlayer.getInstance().playRawWithCallback(R.raw.click_hint_zi, new SoundPlayer.PlaybackListener() {
      @Override
      public void onPrepared(@NonNull MediaPlayer mediaPlayer) {

      }

      @Override
      public void onError(Exception e) {

      }

      @Override
      public void onCompletion(@NonNull MediaPlayer mediaPlayer) {
        playQuestionAudio();
      }
    });
  }

  {
    // Message 100 plays the hint audio; any other message moves on to the next question or submits.
    h = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (!isFinishing() && !isDestroyed()) {
          // Message 0 from revealAnswer takes the else branch; both kinds are ignored while the
          // activity is finishing or destroyed.
          if(msg.what == 100) {
            playHintAudio();
          } else {
            // Same rule as Next: move on while questions remain, otherwise submit.
            if (currentIndex < hanziIds.size() - 1) {
              currentIndex++;
              showQuestion();
            } else {
              submitResults();
            }
          }
        }
      }
    };
  }
}
