/*
 * Both public methods build an alternating name and value list and hand it to post, which
 * form-encodes it, sends it as a POST body and parses the reply. Any error, a non-200 status or a
 * reply that is not a JSON object gives null.
 */
package isc.app.autocareplus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts form fields to the web service and reads its JSON answer; null when the request or the
 * JSON fails.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url, String type, String param1, String param2) {
		// The form becomes type=...&param1=...&param2=....
		return post(url, "type", type, "param1", param1, "param2", param2);
	}

	public JSONObject getJSONFromUrl_new(String url, String Insurers, String Insured, String Veh_No,
			String Claim_No, String Make_model, String survey_type, String userId, String comp_id,
			String contactNo) {
		return post(url, "Insurers", Insurers, "Insured", Insured, "Veh_No", Veh_No, "Claim_No", Claim_No,
				"Make_model", Make_model, "survey_type", survey_type, "userId", userId, "comp_id", comp_id,
				"contactNo", contactNo);
	}

	/**
	 * The fields come as name, value, name, value ...
	 */
	private JSONObject post(String url, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// Names are written as given and values URL-encoded, so ("type", "a b", "param1", "x")
			// gives type=a+b&param1=x. An odd count or a null value throws inside the try and
			// gives null.
			for (int i = 0; i < fields.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, which sends the body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
			br.close();
			// A reply that does not parse as one JSON object throws and returns null below.
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
