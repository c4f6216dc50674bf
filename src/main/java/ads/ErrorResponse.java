/*
 * Error form of a response, adding errorCode (0 when missing) and errorMessage (empty when
 * missing) to the base fields, with an empty items key and an empty more-url.
 */
package ads;

import org.json.JSONObject;

public class ErrorResponse extends BaseResponse {

	protected String errorMessage;
	private int errorCode;

	public ErrorResponse(JSONObject json) {
		super(json, "");
		parse(json);
	}

	@Override
	public String getMoreUrl() {
		return "";
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	protected void parse(JSONObject json) {
		super.parse(json);
		errorCode = json.optInt("errorCode");
		errorMessage = json.optString("errorMessage");
	}
}
