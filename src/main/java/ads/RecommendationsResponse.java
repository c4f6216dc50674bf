/*
 * Parses a recommendation response whose items sit under "recommendations", adding format,
 * auto-play settings, favorite-button colors, the more-content URL and an optional featured item.
 * Its parseColors override runs inside the base parse, so favorite colors are read alongside the
 * shared ones. Nested Recommendation reads a video item's fields and matches JSON entries by
 * videoId.
 */
package ads;

import lombok.SneakyThrows;

import org.json.JSONObject;

import java.util.Locale;

public class RecommendationsResponse extends BaseResponse {

	private String moreContentUrl;
	private String format;
	private ColorPair favoriteBackgroundColor;
	private ColorPair favoriteTextColor;

	private int autoPlayDuration;
	private boolean autoPlayEnabled;
	private String recommendationsFor;

	/**
	 * Passes response, the same object the base stores in json, so both constructors parse the
	 * same data.
	 */
	public RecommendationsResponse(JSONObject response) {
		super(response, "recommendations");
		parse(response);
	}

	public RecommendationsResponse(String response) {
		super(response, "recommendations");
		parse(json);
	}

	@Override
	public String getMoreUrl() {
		return moreContentUrl;
	}

	/**
	 * The stored lower-case name is upper-cased, whatever the device language, to match the enum; an
	 * unknown value throws IllegalArgumentException.
	 */
	public RecommendationFormat getFormat() {
		return RecommendationFormat.valueOf(format.toUpperCase(Locale.US));
	}

	public ColorPair getFavoriteBackgroundColor() {
		return favoriteBackgroundColor;
	}

	public ColorPair getFavoriteTextColor() {
		return favoriteTextColor;
	}

	public int getAutoPlayDuration() {
		return autoPlayDuration;
	}

	public boolean isAutoPlayEnabled() {
		return autoPlayEnabled;
	}

	public String getRecommendationsFor() {
		return recommendationsFor;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		moreContentUrl = json.optString("moreConentUrl");
		// A missing format defaults to the lower-case name "normal", which getFormat upper-cases
		// back to NORMAL.
		format = json.optString("format",
				RecommendationFormat.NORMAL.toString().toLowerCase());

		autoPlayDuration = json.optInt("autoPlayDuration");
		autoPlayEnabled = json.optBoolean("autoPlayEnabled");
		recommendationsFor = json.optString("recommendationsFor");

		JSONObject featuredContent = json.optJSONObject("featuredContent");
		if (featuredContent != null) {
			super.parseFeaturedItem(featuredContent);
		}
	}

	@Override
	protected void parseColors() {
		super.parseColors();
		JSONObject favoriteButton = json.optJSONObject("favoriteButton");
		// Without a "favoriteButton" object both favorite colors stay null, unlike the base
		// colors, which are ColorPair objects either way.
		if (favoriteButton != null) {
			favoriteBackgroundColor = new ColorPair(
					favoriteButton.optJSONObject("backgroundColor"));
			favoriteTextColor = new ColorPair(
					favoriteButton.optJSONObject("textColor"));
		}
	}

	public enum RecommendationFormat {
		NORMAL, SIMPLE
	}

	/**
	 * A video item; parseFields runs the base parse first and then reads the recommendation keys.
	 */
	public static class Recommendation extends ResponseItem {

		private int videoId;
		private String partnerVideoId;
		private String partnerId;

		private int views;
		private int durationInMinutes;
		private int durationInSeconds;

		private String url;
		private String thumbnailUrl;
		private String previewUrl;
		private String logoUrl;
		private String favoriteUrl;

		@SuppressWarnings("unused")
		private double publishTimestampMillis;

		public Recommendation(JSONObject json) {
			super(json);
			parseFields(json);
		}

		public String getPartnerVideoId() {
			return partnerVideoId;
		}

		public int getViews() {
			return views;
		}

		/**
		 * Prefers seconds and falls back to minutes, e.g. durationInSeconds 0 with
		 * durationInMinutes 3 gives 180.
		 */
		public int getDurationSeconds() {
			return durationInSeconds != 0 ? durationInSeconds
					: durationInMinutes * 60;
		}

		public String getUrl() {
			return url;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public String getFavoriteUrl() {
			return favoriteUrl;
		}

		private void parseFields(JSONObject json) {
			super.parse();
			videoId = json.optInt("videoId");
			partnerVideoId = json.optString("partnerVideoId");
			// A missing view count reads as -1, keeping it distinct from an explicit 0.
			views = json.optInt("views", -1);

			partnerId = json.optString("partnerId");
			durationInMinutes = json.optInt("durationInMinutes");
			durationInSeconds = json.optInt("durationInSeconds");

			url = json.optString("url");
			thumbnailUrl = json.optString("thumbnailUrl");
			previewUrl = json.optString("previewUrl");
			logoUrl = json.optString("logoUrl");
			favoriteUrl = json.optString("favoriteUrl");

			publishTimestampMillis = json.optDouble("publishTimestampMillis");
		}

		/**
		 * Compares by videoId; a missing videoId in this item reads as 0, while a missing one in
		 * the other object throws unchecked.
		 */
		@Override
		@SneakyThrows
		public boolean matches(JSONObject jObj) {
			return videoId == jObj.getInt("videoId");
		}

	}

}
