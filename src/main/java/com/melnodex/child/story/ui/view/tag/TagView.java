/*
 * Draws a row of tag badges as one composited image whose top-left corner can be rounded.
 * onMeasure derives scale from the measured height and recomputes the width from the tag count.
 * onDraw then paints the badges into a bitmap and cuts it with a round-rect mask through a DST_IN
 * blend inside a saved layer. setTags replaces the list and requests layout, and measuring must
 * run before drawing because drawTags and drawMask read width, height and scale.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签
 */
public class TagView extends View {
	private final static String TAG = TagView.class.getSimpleName();

	private List<TagType> tags = new ArrayList<>();
	private float scale = 1;
	private float cornerRadius = 0;
	/**
	 * Radii come in x,y pairs per corner, starting at the top-left, so only the top-left corner
	 * gets cornerRadius.
	 */
	private float cornerRadii[] = {0, 0, 0, 0, 0, 0, 0, 0};
	private int width;
	private int height;

	private Path path;
	private RectF rect;
	private Paint paint;
	private Rect srcRect;
	private Rect dstRect;
	private PorterDuffXfermode xfermode;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Index 0 of the TagView styleable is read as the corner radius dimension, and recycle
		// releases the TypedArray. initPaints must run after this read because it copies
		// cornerRadius into cornerRadii.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView);
		if (typedArray.hasValue(0)) {
			cornerRadius = typedArray.getDimension(0, 0);
		}
		typedArray.recycle();
		initPaints();
	}

	private Bitmap drawTags(){
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A single tag uses only its right bitmap. It is cropped by the edge width, scaled to the
		// bitmap, and stretched over the whole view.
		if (tags.size() == 1){
			Bitmap bitmap1 = tags.get(0).getBitmapR(getResources());
			int padding = (int) (TagType.WIDTH_EDGE * tags.get(0).getRatio());
			srcRect.set(padding, 0, bitmap1.getWidth(), bitmap1.getHeight());
			dstRect.set(0, 0, width, height);
			canvas.drawBitmap(bitmap1, srcRect, dstRect, paint);
		} else {
			int offset = 0;
			// With several tags, the first is its left bitmap cropped from the edge to 102 design
			// units and drawn 90*scale wide. Middle tags use the full 102-unit left piece. The
			// last tag's right bitmap fills from offset to the view edge. Each offset advance is
			// shorter than the piece just drawn, so each piece overlaps the next.
			for (int i = 0; i < tags.size(); i++) {
				TagType type = tags.get(i);
				if (i == tags.size() - 1){
					Bitmap bitmap1 = type.getBitmapR(getResources());
					srcRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
					dstRect.set(offset, 0, width, height);
					canvas.drawBitmap(bitmap1, srcRect, dstRect, paint);
					Logger.d(TAG, this + "pos: " + i + " left: " + offset + " right: " + width);
				} else if (i == 0){
					Bitmap bitmapL = type.getBitmapL(getResources());
					int left = (int) (TagType.WIDTH_EDGE * type.getRatio());
					int right = (int) (102 * type.getRatio());
					srcRect.set(left, 0, right,  bitmapL.getHeight());
					int paddingRight = (int) (90 * scale) + offset;
					dstRect.set(offset, 0, paddingRight, height);
					canvas.drawBitmap(bitmapL, srcRect, dstRect, paint);
					Logger.d(TAG, this + "pos: " + i + " left: " + offset + " right: " + paddingRight);
					// With scale 2 and three tags, the first piece spans 0..180 and offset becomes
					// 155. The middle piece spans 155..359 and offset becomes 334, and the last
					// piece fills 334..570.
					offset = offset + (int)(TagType.WIDTH_L * scale) - 1;
				} else {
					Bitmap bitmapL = type.getBitmapL(getResources());
					int clipWidth = (int) (102 * type.getRatio());
					srcRect.set(0, 0, clipWidth,  bitmapL.getHeight());
					int paddingRight = (int) (102 * scale) + offset;
					dstRect.set(offset, 0, paddingRight, height);
					canvas.drawBitmap(bitmapL, srcRect, dstRect, paint);
					Logger.d(TAG, this + "pos: " + i + " left: " + offset + " right: " + paddingRight);
					offset = offset + (int)(90 * scale) - 1;
				}
			}
		}
		return bitmap;
	}

	private Bitmap drawMask(){
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The mask is opaque white, so DST_IN keeps the tag pixels fully wherever the rounded rect
		// covers them.
		paint.setColor(0xffffffff);
		// The path is reset so that it holds only the round rect for the current size.
		path.reset();
		path.addRoundRect(rect, cornerRadii, Path.Direction.CCW);
		canvas.drawPath(path, paint);
		return bitmap;
	}

	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		dstRect = new Rect();
		srcRect = new Rect();
		path = new Path();
		rect = new RectF();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		if (cornerRadius > 0){
			cornerRadii[0] = cornerRadius;
			cornerRadii[1] = cornerRadius;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasTags()) {
			return;
		}
		// rect must be set before drawMask, which builds its round rect from it.
		rect.set(0, 0, width, height);
		// Drawing into a saved layer lets the DST_IN mask cut only the tag pixels, not what the
		// parent has already drawn beneath.
		canvas.saveLayer(rect, null);
		canvas.drawBitmap(drawTags(), 0, 0, paint);
		Bitmap maskBitmap = drawMask();
		paint.setXfermode(xfermode);
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
		// The xfermode is cleared so the next drawTags call, which uses the same paint, blends
		// normally.
		paint.setXfermode(null);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		if (hasTags()) {
			// scale maps the 48-unit design height to the measured height. For example, height 96
			// gives scale 2, and three tags then give a width of (2*90+105)*2 = 570.
			scale = 1.0f * height / TagType.HEIGHT;
			if (tags.size() == 1){
				// The width from the measure spec is replaced. Without tags, the measured size is
				// kept and onDraw draws nothing.
				width = (int)(TagType.WIDTH_R * scale);
			} else {
				width = (int)(((tags.size() - 1) * 90 + TagType.WIDTH_R) * scale);
			}
		}
		this.width = width;
		this.height = height;
		setMeasuredDimension(width, height);
	}

	public void setTags(List<TagType> tags) {
		// The list is stored, not copied, and requestLayout makes onMeasure recompute the width
		// for the new tag count.
		this.tags = tags;
		requestLayout();
	}

	private boolean hasTags() {
		return this.tags != null && this.tags.size() > 0;
	}

}
