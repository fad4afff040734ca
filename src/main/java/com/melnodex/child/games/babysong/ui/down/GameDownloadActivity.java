/*
 * Shows game downloads stored in a greenDAO table, either only unfinished ones or all of them.
 * Tapping a finished game starts it, and tapping an unfinished one queues it again. In edit mode
 * the user checks rows and deletes them. onCreate reads the "downloadState" extra, loads the list
 * with loadDownloads, builds the views and then registers for EventBus. The main-thread handlers
 * then change the shared downloads list as GameDownloadManager reports progress, completion or
 * errors, and they refresh the adapter, which reads that same list by position and picks a row
 * layout from each item's downloadState.
 */
package com.melnodex.child.games.babysong.ui.down;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.down.GameDownloadManager;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.greendao.GameDownloadDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.StudyBean;
import com.melnodex.child.story.messagemgr.events.BeanEventSet;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDownloadActivity extends ToolbarActivity {

  /**
   * These two values serve as the intent extra, the adapter view type and the item's own
   * downloadState; 0 marks an unfinished download, as the query in loadDownloads shows.
   */
  public static final int DOWNLOADING = 0;
  public static final int DOWNLOAD_ALL = 1;
  /**
   * Toggled from the menu; it decides whether checkboxes show and whether a row tap checks the row
   * or opens it.
   */
  private boolean editMode = false;
  /**
   * Which rows to load; set once in onCreate from the intent, defaulting to DOWNLOAD_ALL.
   */
  private int downloadState;
  private View editView;
  private TextView selectAllView, deleteView;
  private DownloadAdapter adapter;
  /**
   * Single source of rows for the adapter; null until loadDownloads runs, which getItemCount
   * guards against.
   */
  private List<GameDownload> downloads;
  private EasyRecyclerView recyclerView;

  /**
   * Wires the edit bar buttons and the list; onCreate calls it after loadDownloads so the first
   * empty check counts loaded rows.
   */
  private void initViews() {
    editView = findViewById(R.id.v_edit);
    selectAllView = findViewById(R.id.tv_all);
    deleteView = findViewById(R.id.tv_del);
    selectAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // toggles: clears all when every item is checked, otherwise checks all
        boolean di = true;
        for (GameDownload d : downloads) {
          if (!d.checked) {
            di = false;
            break;
          }
        }

        // Example: three rows with two checked leaves di false, so all three become checked; a
        // second tap finds all checked and clears them.
        for (GameDownload d : downloads) {
          d.checked = !di;
        }
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
          recyclerView.showEmpty();
        }

        if (adapter.getItemCount() == 0) {
          showEmptyView();
        } else {
          hideEmptyView();
        }
      }
    });

    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean checked = false;
        for (GameDownload d : downloads) {
          if (d.checked) {
            checked = true;
            break;
          }
        }

        // With nothing checked the user gets a hint and neither the list nor the manager is
        // touched.
        if (!checked) {
          ToastUtils2.showShort(R.string.at_least_check_one);
          return;
        }

        // Each checked row is handed to GameDownloadManager.removeDownload and dropped from the
        // list. The i-- makes the row that slides into slot i get examined too: [A✓, B✓, C]
        // removes A at 0, then checks B at 0 again.
        for (int i = 0; i < downloads.size(); i++) {
          GameDownload download = downloads.get(i);
          if (download.checked) {
            GameDownloadManager.getInstance().removeDownload(download);
            downloads.remove(i);
            i--;
          }
        }
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
          showEmptyView();
        } else {
          hideEmptyView();
        }
      }
    });
    recyclerView = findViewById(R.id.rv_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    adapter = new DownloadAdapter();
    recyclerView.setAdapter(adapter);
    if (adapter.getItemCount() == 0) {
      showEmptyView();
    } else {
      hideEmptyView();
    }
  }

  /**
   * A locked game (lock == 1) opens its detail screen instead of running. Otherwise ori 0 picks
   * CocosLoadingActivity and any other value the portrait loader. The play time is then stamped
   * and the game row is written with insertOrReplace.
   */
  private void startGame(Game game) {
    if (game.lock == 1) {
      GameDetailActivity.start(activity, game.getCommonBean());
      return;
    }
    Intent intent =
        new Intent(activity, game.ori == 0 ? CocosLoadingActivity.class : PortraitCocosLoadingActivity.class);
    CommonBean cmBean = game.getCommonBean();
    cmBean.guid = "0";
    intent.putExtras(cmBean.buildBundle("me", 8));
    startActivity(intent);
    game.time = System.currentTimeMillis();
    DatabaseManager.getInstance().getDaoSession().getGameDao().insertOrReplace(game);
  }

  /**
   * Sorts by GameDownload's own comparison, then moves the first row the manager reports as
   * downloading to index 0. Only one row moves because the loop breaks: [A, B, C] with C
   * downloading becomes [C, A, B].
   */
  private void moveDownloadingToTop() {
    Collections.sort(downloads);
    for (int i = 0; i < downloads.size(); i++) {
      GameDownload download = downloads.get(i);
      if (GameDownloadManager.getInstance().isDownloading(download.id)) {
        downloads.remove(i);
        downloads.add(0, download);
        break;
      }
    }
  }

  /**
   * DOWNLOADING loads only rows whose stored DownloadState is 0. DOWNLOAD_ALL loads every row by
   * Time descending, though moveDownloadingToTop then re-sorts by GameDownload's comparison.
   */
  private void loadDownloads() {
    switch (downloadState) {
      case DOWNLOADING:
        downloads = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().queryBuilder()
            .where(GameDownloadDao.Properties.DownloadState.eq(0)).list();
        break;
      case DOWNLOAD_ALL:
        downloads = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().queryBuilder()
            .orderDesc(GameDownloadDao.Properties.Time).list();
        break;
    }

    // A fresh load starts with nothing selected, whatever checked value the objects held before.
    for (final GameDownload d : downloads) {
      d.checked = false;
    }

    moveDownloadingToTop();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_down);
    setToolbarTitleWithBack(R.string.game, true);
    // Without the extra the screen shows every download.
    downloadState = getIntent().getIntExtra("downloadState", DOWNLOAD_ALL);
    loadDownloads();
    initViews();
    // Registered after the adapter exists; the handlers still return early while adapter is null.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops event delivery to this destroyed activity.
    EventBus.getDefault().unregister(this);
    downloads.clear();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownError(BeanEventSet.EpisodeBeanEvent event) {
    Log.i("download error ", event.getBean().tableId + " rid " + adapter);
    if (adapter == null) {
      return;
    }
    if (adapter.getItemCount() > 0) {
      GameDownload download = downloads.get(0);
      download.isDownloading = false;
      download.isDown = false;
    }
    moveDownloadingToTop();
    adapter.notifyDataSetChanged();
    if (adapter.getItemCount() == 0) {
      showEmptyView();
    } else {
      hideEmptyView();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownFin(BeanEventSet.AlbumBeanEvent event) {
    Log.i("download ", "finish: ");
    if (adapter == null) {
      return;
    }
    for (int i = 0; i < adapter.getItemCount(); i++) {
      GameDownload download = downloads.get(i);
      if (download.id == event.getBean().tableId) {
        download.isDownloading = false;
        download.downloadState = DOWNLOAD_ALL;
        if (downloadState == DOWNLOADING) {
          downloads.remove(i);
        }
        break;
      }
    }
    moveDownloadingToTop();
    adapter.notifyDataSetChanged();
    if (adapter.getItemCount() == 0) {
      showEmptyView();
    } else {
      hideEmptyView();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownUpdate(BeanEventSet.TopicBeanEvent event) {
    Log.i("download ", "UpdateUI: " + event.getBean().tableId);
    if (adapter == null) {
      return;
    }
    for (int i = 0; i < adapter.getItemCount(); i++) {
      GameDownload download = downloads.get(i);
      Log.i("download ", "UpdateUI: " + download.id);
      if (download.id == event.getBean().tableId) {
        download.isDownloading = true;
        download.progress = event.getBean().getProgress();
        adapter.notifyItemChanged(i);
        break;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsgBuyStudy(StudyEvents.StudyListEvent event) {
    List<StudyBean> courses = event.getStudies();
    if (courses != null && courses.size() > 0) {
      for (StudyBean sb : courses) {
        if (downloads != null) {
          for (GameDownload download : downloads) {
            if (sb.getId() == download.id) {
              download.lock = 0;
            }
          }
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.edit) {
      editMode = !editMode;
      if (editMode) {
        editView.setVisibility(View.VISIBLE);
        item.setTitle(R.string.cancel);
      } else {
        editView.setVisibility(View.GONE);
        item.setTitle(R.string.edit);
      }
      adapter.notifyDataSetChanged();
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit, menu);
    return true;
  }

  /**
   * Reads the activity's downloads list directly, so it holds no copy of its own.
   */
  private class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
      // The item's downloadState doubles as the view type; onCreateViewHolder treats DOWNLOAD_ALL
      // as the downloaded layout and any other value as the downloading layout.
      return downloads.get(position).downloadState;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1,
                                 final int position) {
      final com.melnodex.child.games.babysong.model.GameDownload download = downloads.get(position);
      GameViewHolder holder = (GameViewHolder) holder1;
      Glide.with(activity).load(download.pic)
          .apply(new RequestOptions().placeholder(R.drawable.default_story))
          .into(holder.coverImage);
      holder.titleText.setText(download.name);
      if (editMode) {
        Log.i("check", download.id + "  " + download.checked);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(download.checked);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }
      // This listener only logs; the item's checked flag is written by the row click handler
      // below.
      holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          Log.i("check", "position " + b);
        }
      });
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (editMode) {
            // Copies the checkbox state onto the item so that select-all and delete see it.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            downloads.get(position).checked = holder.checkBox.isChecked();
          } else if (downloads.get(position).downloadState == DOWNLOAD_ALL) {
            startGame(downloads.get(position).getGame());
          } else {
            // An unfinished row is queued again only when it is neither downloading nor waiting,
            // so one tap can't add it twice.
            boolean isDownloading = GameDownloadManager.getInstance()
                .isDownloading(downloads.get(position).id);
            boolean isWaiting = GameDownloadManager.getInstance()
                .isWaiting(downloads.get(position).id);
            if (!isDownloading && !isWaiting) {
              GameDownloadManager.getInstance().addDownload(downloads.get(position).getGame());
              notifyDataSetChanged();
            }
          }
        }
      });
      // Status text comes from the manager's live state. The 0 to 100 progress bar is set only
      // while the download runs, and waiting or paused rows keep whatever progress the bar already
      // had.
      if (download.downloadState == DOWNLOADING) {
        DownloadingViewHolder downloadingViewHolder = (DownloadingViewHolder) holder1;
        boolean isDownloading = GameDownloadManager.getInstance().isDownloading(download.id);
        downloadingViewHolder.progressBar.setMax(100);
        if (isDownloading) {
          downloadingViewHolder.stateText.setText(R.string.downloading);
          downloadingViewHolder.progressBar.setProgress(download.progress);
        } else if (GameDownloadManager.getInstance().isWaiting(download.id)) {
          downloadingViewHolder.stateText.setText(R.string.waiting);
        } else {
          downloadingViewHolder.stateText.setText(R.string.paused);
        }
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
      RecyclerView.ViewHolder viewHolder;
      // i is the view type returned by getItemViewType.
      if (i == DOWNLOAD_ALL) {
        View view =
            LayoutInflater.from(activity).inflate(R.layout.item_game_downloaded, viewGroup, false);
        viewHolder = new GameViewHolder(view);
      } else {
        View view =
            LayoutInflater.from(activity).inflate(R.layout.item_game_downloading, viewGroup, false);
        viewHolder = new DownloadingViewHolder(view);
      }
      return viewHolder;
    }

    @Override
    public int getItemCount() {
      return downloads == null ? 0 : downloads.size();
    }
  }

  /**
   * Views shared by both row layouts, so both layouts need the cb_game_down, iv_cover and tv_title
   * ids.
   */
  private class GameViewHolder extends RecyclerView.ViewHolder {
    CheckBox checkBox;
    ImageView coverImage;
    TextView titleText;

    public GameViewHolder(@NonNull View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.cb_game_down);
      coverImage = itemView.findViewById(R.id.iv_cover);
      titleText = itemView.findViewById(R.id.tv_title);
    }
  }

  /**
   * Extends GameViewHolder so onBindViewHolder can cast any holder to it, and can cast to this
   * type only for rows in the DOWNLOADING state.
   */
  private class DownloadingViewHolder extends GameViewHolder {
    TextView stateText;
    ProgressBar progressBar;

    public DownloadingViewHolder(@NonNull View itemView) {
      super(itemView);
      stateText = itemView.findViewById(R.id.tv_state);
      progressBar = itemView.findViewById(R.id.v_prog);
    }
  }

}
