/*
 * Builds a theme (colors, an app title value, a welcome image and a light flag) from a JSON
 * object, and decides whether the theme applies to the running app. fromJson returns null when
 * there is no welcome image, so callers must null-check before calling isAvailable. isAvailable
 * checks an optional version window, an optional date window and an optional disabled-channel list
 * against AppEnvironment values. An empty field skips its check.
 */
package com.melnodex.child.story.data;

import android.graphics.Color;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import org.json.JSONObject;

import com.melnodex.core.utils.DateUtils;
import app.support.AppGate;

public class ThemeConfig {

	private int gradeColor = 0;
	private int navNormalColor = 0;
	private int navSelectColor = 0;
	private int appTitle = 0;

	private int taoColor = 0;

	private String welcomeImage = "";
	private String startVersion = "";
	private String endVersion = "";
	private String startTime = "";
	private String endTime = "";
	private String disableSource = "";

	private boolean lightTheme = true;

	/**
	 * Colors missing from the JSON fall back to fixed hex defaults. A color string that is present
	 * but malformed makes Color.parseColor throw IllegalArgumentException, which is not caught
	 * here.
	 */
	public static ThemeConfig fromJson(JSONObject jsonObject) {
		ThemeConfig config = new ThemeConfig();
		
		config.welcomeImage = JsonUtils2.getString(jsonObject, "welimg", "");
		if (StringUtils.isEmpty(config.welcomeImage)) {
			return null;
		}

		config.gradeColor = Color.parseColor(JsonUtils2.getString(jsonObject, "grade",
				"#00d3de"));
		config.navNormalColor = Color.parseColor(JsonUtils2.getString(jsonObject,
				"navnormal", "#5d646f"));
		config.navSelectColor = Color.parseColor(JsonUtils2.getString(jsonObject,
				"navselect", "#00d3de"));

		config.appTitle = JsonUtils2.getInt(jsonObject, "apptitle", 0);
		config.taoColor = Color.parseColor(JsonUtils2.getString(jsonObject, "taocolor",
				"#00d3de"));

		// Only a value of exactly 1 makes the theme light. An absent key reads as 0, so a parsed
		// theme is not light by default, even though the field starts true.
		config.lightTheme = JsonUtils2.getInt(jsonObject, "lighthheme", 0) == 1;

		config.startVersion = JsonUtils2.getString(jsonObject, "start_ver", "");
		config.endVersion = JsonUtils2.getString(jsonObject, "end_ver", "");
		config.startTime = JsonUtils2.getString(jsonObject, "start_time", "");
		config.endTime = JsonUtils2.getString(jsonObject, "end_time", "");
		config.disableSource = JsonUtils2.getString(jsonObject, "disable_src", "");

		return config;
	}

	/**
	 * Versions compare as plain strings, character by character. With a VERSION_CODE of "9", a
	 * start_ver of "10" sorts lower and passes. The first failing check returns false, and true
	 * means every configured check passed.
	 */
	public boolean isAvailable() {

		if (!StringUtils.isEmpty(startVersion)
				&& startVersion.compareTo(AppEnvironment.VERSION_CODE) > 0) {
			return false;
		}

		if (!StringUtils.isEmpty(endVersion)
				&& endVersion.compareTo(AppEnvironment.VERSION_CODE) < 0) {
			return false;
		}

		DateUtils today = new DateUtils();

		if (!StringUtils.isEmpty(startTime)) {
			DateUtils start = new DateUtils(startTime);
			if (start.after(today)) {
				return false;
			}
		}

		if (!StringUtils.isEmpty(endTime)) {
			DateUtils end = new DateUtils(endTime);
			if (end.before(today)) {
				return false;
			}
		}

		// The channel test is delegated to AppGate.containsChannel, using the configured disable
		// list.
		if (!StringUtils.isEmpty(disableSource)
				&& AppGate.containsChannel(AppEnvironment.UMENG_CHANNEL,
						disableSource)) {
			return false;
		}

		return true;
	}

	public int getAppTitle() {
		return appTitle;
	}

	public int getGradeColor() {
		return gradeColor;
	}

	public int getNavNormalColor() {
		return navNormalColor;
	}

	public int getNavSelectColor() {
		return navSelectColor;
	}

	public boolean isLightTheme() {
		return lightTheme;
	}

	public int getTaoColor() {
		return taoColor;
	}

	public String getWelcomeImage() {
		return welcomeImage;
	}

}
