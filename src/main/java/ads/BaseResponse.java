/*
 * Common base for parsed server responses: it holds the response JSON, reads type, validity,
 * placement and colors, and turns the array under a subclass-chosen key into ResponseItem objects.
 * create picks the subclass from the "type" field, and each subclass constructor calls parse after
 * super so the json field is already set. ResponseItem and ColorPair are the shared item and color
 * wrappers; items keep their JSON so removeItem can find their entries by key.
 */
package ads;

import android.graphics.Color;
import android.text.TextUtils;

import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.ItemType;
import com.valvozo.android.ui.ActionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
	private String typeName;
	private String validUntil;
	private String placement;

	private ColorPair backgroundColor;
	private ColorPair textColor;

	private final String itemsKey;

	protected List<ResponseItem> items;
	private ResponseItem featuredItem;

	protected JSONObject json;

	/**
	 * A type parseType does not know gives ErrorResponse, "recommendation" gives
	 * RecommendationsResponse, and every other known type, such as "video", gives AdResponse.
	 */
	public static BaseResponse create(JSONObject response) {
		ItemType type = parseType(response.optString("type"));
		return type == null ? new ErrorResponse(response) : type
				.equals(ItemType.RECOMMENDATION_CENTER) ? new RecommendationsResponse(
				response) : new AdResponse(response);
	}

	public BaseResponse(JSONObject json, String key) {
		this.json = json;
		this.itemsKey = key;
	}

	/**
	 * An empty or null string throws IllegalStateException; text that is not valid JSON throws
	 * JSONException unchecked via SneakyThrows.
	 */
	@SneakyThrows
	public BaseResponse(String jsonAsString, String key) {
		if (TextUtils.isEmpty(jsonAsString)) {
			throw new IllegalStateException();
		}

		json = new JSONObject(jsonAsString);
		itemsKey = key;
	}

	public ItemType getItemType() {
		return parseType(this.typeName);
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Maps wire names to ItemType; "discovery" and "appwall" both map to DISCOVERY_CENTER, and
	 * unknown names map to null.
	 */
	private static ItemType parseType(String type) {
		switch (type) {
		case "interstitial":
			return ItemType.INTERSTITIAL;
		case "featured":
			return ItemType.FEATURED;
		case "engagement":
			return ItemType.ENGAGEMENT;
		case "recommendation":
			return ItemType.RECOMMENDATION_CENTER;
		case "discovery":
		case "appwall":
			return ItemType.DISCOVERY_CENTER;
		case "video":
			return ItemType.VIDEO;
		default:
			return null;
		}
	}

	public String getValidUntil() {
		return validUntil;
	}

	public String getPlacement() {
		return placement;
	}

	public List<ResponseItem> getItems() {
		return items;
	}

	public ResponseItem getFeaturedItem() {
		return featuredItem;
	}

	public ColorPair getBackgroundColor() {
		return backgroundColor;
	}

	public ColorPair getTextColor() {
		return textColor;
	}

	protected void setFeaturedItem(ResponseItem item) {
		featuredItem = item;
	}

	protected void parseFeaturedItem(JSONObject item) {
		featuredItem = parseItem(item);
	}

	public abstract String getMoreUrl();

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * Removes the item from the list, then deletes each JSON entry under itemsKey that the item's
	 * matches accepts, so toString follows getItems.
	 */
	@SneakyThrows
	public void removeItem(ResponseItem item) {
		items.remove(item);
		JSONArray itemsJson = json.optJSONArray(itemsKey);
		if (itemsJson != null) {
			for (int i = 0; i < itemsJson.length(); i++) {
				if (item.matches(itemsJson.getJSONObject(i))) {
					itemsJson.remove(i);
				}
			}
		}
	}

	/**
	 * Colors are parsed before items; items stays null when the items key holds no array.
	 */
	protected void parse(JSONObject json) {
		typeName = json.optString("type");
		validUntil = json.optString("validUntil");
		placement = json.optString("placement");

		parseColors();
		parseItems();
	}

	/**
	 * Missing color objects still yield ColorPair instances, whose colors are then null.
	 */
	protected void parseColors() {
		backgroundColor = new ColorPair(
				json.optJSONObject("backgroundColor"));
		textColor = new ColorPair(json.optJSONObject("textColor"));
	}

	@SneakyThrows
	protected void parseItems() {
		JSONArray itemsJson = json.optJSONArray(itemsKey);
		if (itemsJson != null) {
			items = new ArrayList<>();
			for (int i = 0; i < itemsJson.length(); i++) {
				ResponseItem item = parseItem(itemsJson.getJSONObject(i));
				items.add(item);
			}
		}
	}

	/**
	 * The item type decides the class: "recommendation" builds a Recommendation, anything else an
	 * Ad.
	 */
	protected ResponseItem parseItem(JSONObject object) {
		return object.optString("type").equals(
				ActionType.RECOMMENDATION.name().toLowerCase(Locale.US)) ? new RecommendationsResponse.Recommendation(
				object) : new AdResponse.Ad(object);
	}

	/**
	 * Normal and selected colors from the "normal" and "selected" objects, each null when absent
	 * or lacking any of r, g, b.
	 */
	public static class ColorPair {

		private JSONObject json;

		private Integer normalColor;
		private Integer selectedColor;

		public Integer getNormalColor() {
			return normalColor;
		}

		public Integer getSelectedColor() {
			return selectedColor;
		}

		public ColorPair(JSONObject json) {
			this.json = json;
			parseColors();
		}

		private void parseColors() {
			if (json != null) {
				this.selectedColor = parseColor(json
						.optJSONObject("selected"));
				this.normalColor = parseColor(json.optJSONObject("normal"));
			}
		}

		/**
		 * Returns null instead of throwing when a channel is missing, and logs the object as debug
		 * output.
		 */
		protected Integer parseColor(JSONObject colorJson) {
			if (colorJson != null) {
				try {
					return Color.rgb(colorJson.getInt("r"),
							colorJson.getInt("g"), colorJson.getInt("b"));
				} catch (JSONException e) {
					SdkLog.logDebug("Unsupported color values in "
							+ colorJson + ". Should be r, g, b.");
					if (ColorTvSdk.isDebugMode())
						e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return json.toString();
		}

	}

	/**
	 * Base of Ad and Recommendation; subclasses call parse and then read their own keys from the
	 * same JSON.
	 */
	public abstract static class ResponseItem {

		protected JSONObject json;

		private String impressionUrl;
		private String clickTracker;
		private String type;
		private String title;
		private String description;
		private double rating;

		private ActionButton actionButton;

		private List<String> genres;

		public String getImpressionUrl() {
			return impressionUrl;
		}

		public ActionButton getActionButton() {
			return actionButton;
		}

		public List<String> getGenres() {
			return genres;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public double getRating() {
			return rating;
		}

		public String getClickTracker() {
			return clickTracker;
		}

		public ActionType getActionType() {
			return ActionType.fromName(type);
		}

		public ResponseItem(JSONObject json) {
			this.json = json;
		}

		/**
		 * Missing strings become empty, a missing rating NaN and missing genres an empty list;
		 * actionButton stays null without an "actionButton" object.
		 */
		@SneakyThrows
		protected void parse() {

			impressionUrl = json.optString("impressionUrl");
			clickTracker = json.optString("clickTracker");
			type = json.optString("type");
			title = json.optString("title");
			description = json.optString("description");
			rating = json.optDouble("rating");

			JSONArray genresJson = json.optJSONArray("genres");
			genres = new ArrayList<>();
			if (genresJson != null) {
				for (int i = 0; i < genresJson.length(); i++) {
					genres.add(genresJson.getString(i));
				}
			}

			JSONObject actionButtonJson = json.optJSONObject("actionButton");
			if (actionButtonJson != null)
				actionButton = new ActionButton(actionButtonJson);
		}

		public JSONObject getJson() {
			return json;
		}

		@Override
		public String toString() {
			return json.toString();
		}

		/**
		 * Identity test that removeItem uses to find this item's entry in the response JSON.
		 */
		public abstract boolean matches(JSONObject object);
	}
}
