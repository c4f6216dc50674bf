/*
 * Parses an ad response whose items sit under the "ads" key: the base class reads the shared
 * fields and items, then this class adds skip, auto-close and more-ads settings and an optional
 * featured ad. Nested Ad reads one ad's fields from its JSON, and DisplayOptions holds the button
 * label settings. setFeaturedItem and Ad.setVastResponses write back into the held JSON, so
 * toString reflects those changes.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends BaseResponse {

	private String moreAdsUrl;
	private int secondsToSkip;

	private int autoCloseDuration;
	private boolean autoCloseVisible;

	/**
	 * parse runs only after super because it reads the json field that the super constructor sets;
	 * both constructors depend on this order.
	 */
	public AdResponse(String response) {
		super(response, "ads");
		parse(json);
	}

	public AdResponse(JSONObject response) {
		super(response, "ads");
		parse(json);
	}

	/**
	 * Valid only when the response holds exactly one item and that item is an Ad; otherwise it
	 * throws.
	 */
	public Ad getAd() {
		if (items == null || items.size() > 1 || items.isEmpty())
			throw new IllegalStateException(
					"Response contains wrong number of items");
		if (!(items.get(0) instanceof Ad))
			throw new IllegalStateException("Item isn't an ad");

		return (Ad) items.get(0);
	}

	public int getSecondsToSkip() {
		return secondsToSkip;
	}

	public int getAutoCloseDuration() {
		return autoCloseDuration;
	}

	public boolean isAutoCloseVisible() {
		return autoCloseVisible;
	}

	@Override
	public String getMoreUrl() {
		return moreAdsUrl;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);

		// Unlike the other keys, a missing moreAdsUrl gives null rather than an empty string.
		moreAdsUrl = json.optString("moreAdsUrl", null);
		secondsToSkip = json.optInt("secondsToSkip", 0);

		autoCloseDuration = json.optInt("autoCloseDuration", 0);
		autoCloseVisible = json.optBoolean("autoCloseVisible", false);

		// The featured ad goes through parseItem, so its own "type" decides whether it becomes an
		// Ad or a Recommendation.
		JSONObject featuredAd = json.optJSONObject("featuredAd");
		if (featuredAd != null) {
			super.parseFeaturedItem(featuredAd);
		}
	}

	/**
	 * Stores the ad's JSON under "featuredAd" before setting the field, keeping the response JSON
	 * and featuredItem in step; a JSON error is rethrown unchecked via SneakyThrows.
	 */
	@SneakyThrows
	public void setFeaturedItem(Ad item) {
		json.put("featuredAd", item.getJson());
		super.setFeaturedItem(item);
	}

	/**
	 * One ad item; its fields are filled once in the constructor from its JSON, with missing
	 * strings read as empty.
	 */
	public static class Ad extends ResponseItem {

		private String accountId;
		private String adId;
		private String bundleId;
		private String campaignId;
		private String backgroundUrl;
		private String iconUrl;
		private String price;
		private String clickUrl;
		private String pollingUrl;
		private String currencyAmount;
		private String currencyType;
		private String markupUrl;

		private int reviews;
		private String clickFallback;

		private List<String> screenshots;
		private List<String> vastResponses;
		private DisplayOptions displayOptions;

		public String getAccountId() {
			return accountId;
		}

		public String getCampaignId() {
			return campaignId;
		}

		public String getBundleId() {
			return bundleId;
		}

		public String getBackgroundUrl() {
			return backgroundUrl;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getPrice() {
			return price;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public String getPollingUrl() {
			return pollingUrl;
		}

		public String getCurrencyAmount() {
			return currencyAmount;
		}

		public String getCurrencyType() {
			return currencyType;
		}

		public String getMarkupUrl() {
			return markupUrl;
		}

		public String getClickFallback() {
			return clickFallback;
		}

		public int getReviews() {
			return reviews;
		}

		public List<String> getScreenshots() {
			return screenshots;
		}

		public List<String> getVastResponses() {
			return vastResponses;
		}

		/**
		 * How the action button is labelled; null when the ad gives no "displayOptions".
		 */
		public DisplayOptions getDisplayOptions() {
			return displayOptions;
		}

		/**
		 * Replaces the list and mirrors it into the JSON under "vast_responses", the same key
		 * parse reads back.
		 */
		public void setVastResponses(List<String> vastResponses) {
			this.vastResponses = vastResponses;
			saveVastResponses();
		}

		public Ad(JSONObject json) {
			super(json);
			parse();
		}

		private void saveVastResponses() {
			try {
				JSONArray vastResponsesJson = new JSONArray();
				for (String vast : vastResponses) {
					vastResponsesJson.put(vast);
				}
				json.put("vast_responses", vastResponsesJson);
			} catch (JSONException ex) {
			}
		}

		@Override
		@SneakyThrows
		protected void parse() {
			super.parse();

			adId = json.optString("id");
			accountId = json.optString("aid");
			campaignId = json.optString("cid");

			bundleId = json.optString("bundle");
			iconUrl = json.optString("iconUrl");
			backgroundUrl = json.optString("backgroundUrl");

			price = json.optString("price");
			// A missing review count reads as -1, which keeps it distinct from an explicit 0.
			reviews = json.optInt("reviews", -1);
			clickUrl = json.optString("clickUrl");

			pollingUrl = json.optString("pollingUrl");
			currencyAmount = json.optString("currencyAmount");
			currencyType = json.optString("currencyType");

			markupUrl = json.optString("markupUrl");
			clickFallback = json.optString("clickFallback");

			JSONObject displayOptionsJson = json.optJSONObject("displayOptions");
			displayOptions = displayOptionsJson == null ? null : new DisplayOptions(displayOptionsJson);

			// Both lists start empty rather than null when their arrays are absent; an element
			// that cannot be read as a string throws unchecked.
			JSONArray screenshotsJson = json.optJSONArray("screenshots");
			screenshots = new ArrayList<String>();
			if (screenshotsJson != null) {
				for (int i = 0; i < screenshotsJson.length(); i++) {
					screenshots.add(screenshotsJson.getString(i));
				}
			}

			JSONArray vastJson = json.optJSONArray("vast_responses");
			vastResponses = new ArrayList<String>();
			if (vastJson != null) {
				for (int i = 0; i < vastJson.length(); i++) {
					vastResponses.add(vastJson.getString(i));
				}
			}
		}

		/**
		 * Matches on the "id" key; getString throws unchecked when the other object has no id.
		 */
		@Override
		@SneakyThrows
		public boolean matches(JSONObject jObj) {
			return adId.equals(jObj.getString("id"));
		}
	}


	/**
	 * Built only from a "displayOptions" object; absent keys give false and an empty label.
	 */
	public static class DisplayOptions {
		private final boolean rewardShown;
		private final String buttonText;

		DisplayOptions(JSONObject json) {
			rewardShown = json.optBoolean("rewardShown");
			buttonText = json.optString("buttonText");
		}

		public boolean isRewardShown() {
			return rewardShown;
		}

		public String getButtonText() {
			return buttonText;
		}
	}
}
