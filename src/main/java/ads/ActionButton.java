/*
 * Wraps one action-button JSON object and reads its action type, colors, label and position from
 * it on each call rather than caching them; the position setters write into the same object, so
 * later reads see the new values.
 */
package ads;

import android.graphics.Color;

import com.valvozo.android.ColorTvSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionButton {

	private JSONObject json;

	public ActionButton(JSONObject json) {
		this.json = json;
	}

	public ActionButton() {
		this.json = new JSONObject();
	}

	/**
	 * Yields false when "actionType" is missing, since getString throws and the empty catch keeps
	 * the default; the other isClickTo checks work the same way with their own type names.
	 */
	public boolean isClickToEmail() {
		boolean res = false;
		try {
			res = json.getString("actionType").equals("CLICK_TO_EMAIL");
		} catch (JSONException e) {
		}
		return res;
	}
	
	public boolean isClickToSms() {
		boolean res = false;
		try {
			res = json.getString("actionType").equals("CLICK_TO_SMS");
		} catch (JSONException e) {
		}
		return res;
	}
	
	public boolean isClickToCall() {
		boolean res = false;
		try {
			res = json.getString("actionType").equals("CLICK_TO_CALL");
		} catch (JSONException e) {
		}
		return res;
	}
	
	public boolean isClickToAppStore() {
		boolean res = false;
		try {
			res = json.getString("actionType").equals("CLICK_TO_APPSTORE");
		} catch (JSONException e) {
		}
		return res;
	}
	
	/**
	 * Needs all three background channels; if any is missing, the fixed fallback color is returned
	 * instead, e.g. JSON with only backgroundRed gives the fallback.
	 */
	public int getBackgroundColor() {
		int color;
		try {
			color = Color.rgb(json.getInt("backgroundRed"),
					json.getInt("backgroundGreen"),
					json.getInt("backgroundBlue"));
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode())
				e.printStackTrace();
			color = Color.parseColor("#40ad39");
		}
		return color;
	}
	
	/**
	 * Same rule with the three text channels and its own fixed fallback.
	 */
	public int getTextColor() {
		int color;
		try {
			color = Color.rgb(json.getInt("textRed"),
					json.getInt("textGreen"),
					json.getInt("textBlue"));
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode())
				e.printStackTrace();
			color = Color.parseColor("#FFFFFF");
		}
		return color;
	}
	
	public String getText() {
		return json.optString("text", "");
	}
	
	/**
	 * Positions are stored raw and passed through SdkUtils.scaleForScreen on each read, so a
	 * missing key scales 0.
	 */
	public int getXPosition() {
		return SdkUtils.scaleForScreen(json.optInt("xPosition", 0));
	}

	public int getYPosition() {
		return SdkUtils.scaleForScreen(json.optInt("yPosition", 0));
	}
	
	/**
	 * Stores the value unscaled; getXPosition scales it again when read.
	 */
	public void setXPosition(int xPosition) {
		try {
			json.put("xPosition", xPosition);
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode())
				e.printStackTrace();
		}
	}
	
	public void setYPosition(int yPosition) {
		try {
			json.put("yPosition", yPosition);
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode())
				e.printStackTrace();
		}
	}

}
