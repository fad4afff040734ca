/*
 * Draws lyrics that scroll with playback and highlights the current line. A CountdownTimer calls
 * onTimer every refreshInterval. onTimer eases the text alpha and, through refresh, calls
 * invalidate only when the fetch state, the current line, the scroll animation or the highlighted
 * percentage has changed. onDraw asks the shared LyricProvider for its state and lyric, maps
 * MainPlayController's position to a line and a percent, and lays the lines out from lineRect.
 * scrollOffset, currentPosition, lastPosition and alpha carry state between timer ticks and draws,
 * while running gates refresh and setLyricVisible sets it together with the parent's visibility.
 */
package com.melnodex.child.story.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.CountdownTimer;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.ui.controller.MainPlayController;
import app.display.DensityUtils;

import java.util.List;

public class DrawLyricView extends View implements CountdownTimer.CountdownCallback {
	static final String TAG = "DrawLyricView";

	/**
	 * Defaults that initAttributes replaces when the layout sets textColor or highlightColor.
	 */
	private int normalColor = Color.parseColor("#717882");
	private int highlightColor = Color.parseColor("#00d3de");

	final int ALIGN_LEFT = 0;
	final int ALIGN_CENTER = 1;
	final int ALIGN_RIGHT = 2;

	private Paint textPaint;
	private Paint hintPaint;
	private String emptyText = AppEnvironment.getStringRes(R.string.sologan);
	private LyricViewListener listener;
	private int lineHeight;
	/**
	 * How far, in pixels, the list has scrolled toward the current line. After a line change it
	 * grows by scrollStep per draw from 0 up to lineHeight, and it equals lineHeight at rest.
	 */
	private int scrollOffset;

	final int scrollStep = 4;
	/**
	 * The line index onDraw last laid out; a different index starts a new scroll animation.
	 */
	private int currentPosition = -1;
	/**
	 * -1 means no manual scroll position. Only while it is -1 does a line change reset
	 * scrollOffset to 0.
	 */
	private float lastScrollY = -1.0F;
	private boolean scrollLocked = false;

	final int refreshInterval = 50;
	CountdownTimer refreshTimer;

	/**
	 * The line index refresh last saw. While it is 0, refresh redraws on every tick.
	 */
	private int lastPosition;
	/**
	 * Set to true after onDraw shows the searching text or lyric lines, and to false after it
	 * shows the empty text; hasLyric returns it.
	 */
	private boolean lyricDrawn;

	/**
	 * Both default to 15sp, so every line keeps one size unless the layout sets textSizeMin or
	 * textSizeMax.
	 */
	private int textSizeMin = DensityUtils.spToPx(App.getContext(), 15.0F);
	private int textSizeMax = DensityUtils.spToPx(App.getContext(), 15.0F);

	int lastLine = -1;
	int baseLineY;

	private boolean running = false;

	LyricProvider lyricSource = LyricLoader.getInstance();
	Lyrics.FetchState state = Lyrics.FetchState.INITIALIZATION;
	Lyrics.LyricProgress position = new Lyrics.LyricProgress();
	/**
	 * When false, the current line is split at position.percent into a highlighted part and a
	 * normal part, and refresh also redraws when that percent changes.
	 */
	boolean centerHighlight = false;
	private Rect lineRect = new Rect();
	Rect clipRect = new Rect();

	boolean fullLyricMode = false;

	public DrawLyricView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public DrawLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * The percent last drawn for the current line; refresh compares the new percent against it.
	 */
	int progress = 0;
	float alpha = 1.0f;

	/**
	 * The controller's playback position, used for lyric lookup.
	 */
	private int getPlayPosition() {
		return MainPlayController.getInstance().getPosition();
	}

	private void applyAlpha(float alpha) {

	}

	// Fades in while playing, fades out down to 0.6 otherwise
	private void updateFade() {
		// While searching, a view that has already faded stays faded. Each tick moves alpha by
		// 0.2: up while playing and not failed until it reaches 1.0, and down otherwise while it
		// is at least 0.6, so it settles just below 0.6. onDraw uses it as paint alpha, alpha *
		// 255.
		if (state == Lyrics.FetchState.SEARCHING && alpha < 0.6f) return;

		boolean playing = MainPlayController.getInstance().isPlaying();
		if ((state != Lyrics.FetchState.FAIL) && playing) {
			if (alpha < 1.0f) {
				alpha += 0.2;
			}
			applyAlpha(alpha);
		} else if (alpha >= 0.6f) {
			alpha -= 0.2;
			if (alpha < 0.6f) {
				applyAlpha(0.6f);
			} else {
				applyAlpha(alpha);
			}
		}
	}

	public void refresh() {
		// Does nothing while hidden or while the scroll position is locked.
		if (!running)
			return;

		if (scrollLocked)
			return;
		// A new fetch state redraws at once, because onDraw shows different content for each
		// state.
		if (state != lyricSource.getState()) {
			state = lyricSource.getState();
			invalidate();
			return;
		}
		if (state == Lyrics.FetchState.SUCCESS) {
			// While the remembered line is 0, it redraws each tick without querying the position.
			if (this.lastPosition == 0) {
				this.invalidate();
				return;
			}
			LyricSource lrc = lyricSource.getLyric();
			if (lrc == null)
				return;
			if (!lrc.fillPosition(getPlayPosition(), position))
				return;

			int line = position.lineIndex;
			// Redraws when the line changed, when the scroll animation has not yet reached
			// lineHeight, or, in split-highlight mode, when the percent moved; otherwise the frame
			// is left as it is.
			if (line != this.lastPosition || scrollOffset != lineHeight || (!centerHighlight && position.percent != progress)) {
				this.lastPosition = line;
				this.invalidate();
				return;
			}
		}
	}

	void pause() {
		// Needs refreshTimer still set, so it must not follow releaseTimer.
		running = false;
		refreshTimer.stop();
	}

	public void releaseTimer() {
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		refreshTimer = null;
	}

	void resume() {
		running = true;
		refreshTimer.start(refreshInterval);
		LyricSource source = lyricSource.getLyric();
		// Jumps straight to the current line: currentPosition is updated and scrollOffset set to
		// lineHeight, so the next draw sees no line change and runs no scroll animation.
		if (source != null && source.fillPosition(getPlayPosition(), position)) {
			currentPosition = position.lineIndex;
			scrollOffset = lineHeight;
		}
		invalidate();

	}

	public void setLyricVisible(boolean flag) {
		// Requires the parent to be a View. Showing also asks the provider to load lyrics for the
		// current chapter, and the null checks let this run after releaseTimer.
		if (flag) {
			((View) getParent()).setVisibility(View.VISIBLE);
			running = true;
			lyricSource.loadLyric(PlaybackState.getCurrentChapter());
			if (refreshTimer != null) {
				refreshTimer.start(refreshInterval);
			}
		} else {
			((View) getParent()).setVisibility(View.INVISIBLE);
			running = false;
			if (refreshTimer != null) {
				refreshTimer.stop();
			}
		}
	}

	public void toggle() {
		// running doubles as the visibility flag, so each call flips between shown and hidden.
		setLyricVisible(!running);
	}

	public void setListener(LyricViewListener listener) {
		this.listener = listener;
	}

	public boolean hasLyric() {
		return lyricDrawn;
	}

	public boolean isScrollLocked() {
		return scrollLocked;
	}

	@Override
	public void onTimer() {
		updateFade();
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer once the view leaves the window.
		releaseTimer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = super.getWidth();
		int h = super.getHeight();
		// The resting current line sits one lineHeight above this baseline: for h = 300 and
		// lineHeight = 60, baseLineY is 150 + 75 = 225, and the current line is drawn at 165.
		baseLineY = 0 + (h + 0) / 2 + lineHeight * 5 / 4;

		canvas.drawText("" + getPlayPosition(), 0, 0, textPaint);

		// Paint alpha follows the fade value that updateFade maintains.
		textPaint.setAlpha((int) (alpha * 255));
		Lyrics.FetchState state = lyricSource.getState();
		// The state is read fresh from the provider here, not from the field refresh keeps, so
		// each draw matches the provider.
		if (state == Lyrics.FetchState.SEARCHING) {
			canvas.drawText("正在搜索歌词...", w / 2, baseLineY - lineHeight, textPaint);
			this.lyricDrawn = true;
			return;
		} else if (state == Lyrics.FetchState.INITIALIZATION || state == Lyrics.FetchState.FAIL || state == Lyrics.FetchState.CANCEL) {

			// With no lyric to show, the empty text is drawn and the listener is told the lyric is
			// hidden, on every such draw.
			canvas.drawText(emptyText, w / 2, baseLineY - lineHeight, textPaint);
			this.lyricDrawn = false;
			if (listener != null) {
				listener.onLyricHidden();
			}
			return;
		} else {
			// The only remaining state is SUCCESS, and the listener hears onLyricShown on every
			// draw.
			if (listener != null) {
				listener.onLyricShown();
			}
			lyricDrawn = true;
			LyricSource lrc = lyricSource.getLyric();
			if (lrc == null)
				return;
			List<String> lines = lrc.getLines();
			int len = 0;
			int row = -1;
			int idx = 0;

			if (!scrollLocked) {
				lrc.fillPosition(getPlayPosition(), position);
				idx = position.lineIndex;
				// A new line restarts the scroll: scrollOffset drops to 0 and then grows by
				// scrollStep each draw, so with lineHeight 60 the text slides up one line over 15
				// draws.
				if (idx != currentPosition) {
					currentPosition = idx;
					if (lastScrollY == -1.0F) {
						scrollOffset = 0;
					}
				}
				// Index -1 leaves nothing to animate, so the list is held at rest.
				if (idx == -1)
					scrollOffset = lineHeight;

				if (lastScrollY != -1.0F) {
					lastScrollY = -1.0F;
				}
				if (scrollOffset < lineHeight) {
					scrollOffset += scrollStep;
				} else {
					scrollOffset = lineHeight;
				}
				// Top of row 0. With currentPosition 3, lineHeight 60, scrollOffset 60 and
				// baseLineY 225, it is -180 - 60 + 225 = -15, so row 3 starts at 165; a smaller
				// scrollOffset puts it lower, which makes it slide.
				len = -currentPosition * lineHeight - scrollOffset + baseLineY;
				lineRect.set(0, len, w, len + lineHeight);
			}

			for (String line : lines) {
				row++;
				// lineRect moves down one lineHeight for every row, whether drawn or skipped, so
				// row n's top stays at len + n * lineHeight.
				if (lineRect.bottom < 0) {
					lineRect.offset(0, lineHeight);
					continue;
				}
				if (lineRect.top > h)
					break;
				if (row == idx) {
					textPaint.setColor(highlightColor);
				} else {
					textPaint.setColor(normalColor);
				}
				// setColor also sets alpha, so the fade alpha is applied again after every color
				// change.
				textPaint.setAlpha((int) (alpha * 255));
				// Rows farther than div from the current line are skipped, and text size shrinks
				// linearly with distance. For h = 300 and lineHeight = 60, div is 5 / 2 + 1 = 3,
				// and a row two away has minDis 0.67 and a size two thirds of the way from
				// textSizeMax to textSizeMin.
				int div = (h / lineHeight) / 2 + 1;
				float minDis = (float) Math.abs(idx - row) / div;
				if (minDis > 1) {
					lineRect.offset(0, lineHeight);
					continue;
				}
				int textSize = (int) (textSizeMax - (textSizeMax - textSizeMin) * minDis);
				textPaint.setTextSize(textSize);
				if (row == idx) {
					if (centerHighlight) {
						canvas.drawText(line, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
					} else {
						this.progress = position.percent;
						canvas.save();
						textPaint.getTextBounds(line, 0, line.length(), clipRect);
						// Splits the centered text at percent of its width. For a 400 px row and
						// 200 px of text at 25 percent, split is 50 and div2 is 50 + (400 - 200) /
						// 2 = 150: the part left of 150 is drawn highlighted and the rest in the
						// normal color.
						int split = position.percent * clipRect.width() / 100;
						int div2 = (split + (lineRect.right + lineRect.left - clipRect.width()) / 2);
						// The clip spans one lineHeight above and below lineRect.top because the
						// text is drawn with its baseline at top.
						clipRect.set(lineRect.left, lineRect.top - lineHeight, div2, lineRect.top + lineHeight);
						canvas.clipRect(clipRect);
						canvas.drawText(line, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
						canvas.restore();

						textPaint.setColor(normalColor);
						textPaint.setAlpha((int) (alpha * 255));
						canvas.save();
						clipRect.set(div2, lineRect.top - lineHeight, lineRect.right, lineRect.top + lineHeight);
						canvas.clipRect(clipRect);
						canvas.drawText(line, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
						canvas.restore();
					}
				} else {
					canvas.drawText(line, (lineRect.left + lineRect.right) / 2, lineRect.top, textPaint);
				}
				lineRect.offset(0, lineHeight);
			}

		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.DrawLyricView);
		this.normalColor = styles.getColor(R.styleable.DrawLyricView_textColor, this.normalColor);
		this.highlightColor = styles.getColor(R.styleable.DrawLyricView_highlightColor, this.highlightColor);
		// lineHeight defaults to 25dp. textSizeMin and textSizeMax are read as integers in sp and
		// converted to pixels.
		this.lineHeight = styles.getDimensionPixelSize(R.styleable.DrawLyricView_lineHeight, DensityUtils.dpToPx(25));
		if (styles.hasValue(R.styleable.DrawLyricView_noLyricText)) {
			this.emptyText = styles.getString(R.styleable.DrawLyricView_noLyricText);
		}
		if (styles.hasValue(R.styleable.DrawLyricView_textSizeMin)) {
			this.textSizeMin = DensityUtils.spToPx(styles.getInteger(R.styleable.DrawLyricView_textSizeMin, 15));
		}

		if (styles.hasValue(R.styleable.DrawLyricView_textSizeMax)) {
			this.textSizeMax = DensityUtils.spToPx(styles.getInteger(R.styleable.DrawLyricView_textSizeMax, 15));
		}

		// Starts the provider and the refresh timer during construction, so the view ticks before
		// it is attached or shown.
		lyricSource.init();
		refreshTimer = new CountdownTimer(this);
		refreshTimer.start(refreshInterval);

		// Starting at lineHeight makes the first draw show the list at rest rather than
		// mid-scroll.
		this.scrollOffset = this.lineHeight;
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(this.normalColor);
		this.textPaint.setStrokeWidth(1.0F);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTextSize(DensityUtils.spToPx(getContext(), 15));

		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.WHITE);
		hintPaint.setStrokeWidth(1.0F);
		hintPaint.setTextAlign(Paint.Align.LEFT);
		hintPaint.setTextSize(DensityUtils.spToPx(getContext(), 10));

		// Seeding state from the provider keeps the first refresh from treating the current state
		// as a change.
		state = lyricSource.getState();
	}

	/**
	 * onDraw calls these on every draw, not only when the shown content changes.
	 */
	public interface LyricViewListener {
		public void onLyricShown();

		public void onLyricHidden();
	}

	public void setFullLyric(boolean full) {
		fullLyricMode = full;
		// Needs layout params, so call it once the view is in a layout. Compact mode is three
		// lines tall, and full mode wraps its content.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (full) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			lp.height = (int) (lineHeight * 3);
		}
		setLayoutParams(lp);
		invalidate();
	}

}
