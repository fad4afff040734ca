/*
 * Each constant pairs a left and a right badge drawable with a bit flag, and decodes and caches
 * each bitmap on its first request. Enum constants are single instances, so the cached bitmaps are
 * shared by every TagView. HEIGHT and the WIDTH constants are sizes on a 48-unit design scale,
 * which TagView multiplies by getRatio or by its own scale.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnodex.child.games.babysong.R;

public enum TagType {

	/**
	 * NEW is bit 1 and REC is bit 2, so a type of 3 contains both. PAY and VIP have value 0, so
	 * contains is false for them.
	 */
	NEW(R.drawable.ic_tag_new_l, R.drawable.ic_tag_new_r, 0x01),
	REC(R.drawable.ic_tag_rec_l, R.drawable.ic_tag_rec_r, 0x01 << 1),
	PAY(R.drawable.ic_tag_pay_l, R.drawable.ic_tag_pay_r, 0),
	VIP(R.drawable.ic_tag_vip_l, R.drawable.ic_tag_vip_r, 0);

    public static final int HEIGHT = 48;
    public static final int WIDTH_L = 78;
    public static final int WIDTH_R = 105;
    public static final int WIDTH_EDGE = 12;

	private int value;
    private int resR;
    private int resL;
	private Bitmap bitmapR;
	private Bitmap bitmapL;

	TagType(int resL, int resR, int value) {
		this.resL = resL;
		this.resR = resR;
		this.value = value;
	}

	public Bitmap getBitmapL(Resources resources){
		if (bitmapL == null){
			bitmapL = BitmapFactory.decodeResource(resources, getResL());
		}
		return bitmapL;
	}

	public Bitmap getBitmapR(Resources resources){
		if (bitmapR == null){
			bitmapR = BitmapFactory.decodeResource(resources, getResR());
		}
		return bitmapR;
	}

	/**
	 * The ratio is the decoded bitmap height divided by 48, so a 96-pixel-high bitmap gives 2.
	 * Before any bitmap is decoded it returns 1, so getBitmapL or getBitmapR must be called first.
	 */
	public float getRatio(){
		if (bitmapL != null){
			return 1.0f * bitmapL.getHeight() / HEIGHT;
		} else if (bitmapR != null) {
            return 1.0f * bitmapR.getHeight() / HEIGHT;
		}
		return 1;
	}

	public static boolean contains(int type, TagType tag) {
        // A type of 0 or below gives false for every tag.
        return type > 0 && (type & tag.getValue()) != 0;
    }

	public int getResL() {
		return resL;
	}

	public int getResR() {
		return resR;
	}

	public int getValue() {
		return value;
	}
}
