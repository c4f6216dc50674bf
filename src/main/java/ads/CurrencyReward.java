/*
 * Reads a currency reward's amount, type and placement from JSON once at construction; any missing
 * key throws JSONException unchecked through SneakyThrows.
 */
package ads;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class CurrencyReward {

	private int currencyAmount;
	private String currencyType;
	private String placement;

	@SneakyThrows
	public CurrencyReward(JSONObject json) {
		currencyAmount = json.getInt("currencyAmount");
		currencyType = json.getString("currencyType");
		placement = json.getString("placement");
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getPlacement() {
		return placement;
	}

}
