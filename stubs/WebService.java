/*
 * Stand-in for the company's web service (the server side of log in, notifications, location,
 * new claims, the claims download and file uploads), for runs and tests on this machine only.
 * Run: java stubs/WebService.java [port] [folder]   (port 8089, folder target/webservice by default)
 * Users come from stubs/users.tsv, notifications from stubs/notifications.tsv; uploaded files are
 * kept under <folder>/<fpath>/<fname> and reported locations in <folder>/locations.tsv.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {
	static final Path STUBS = Paths.get("stubs");
	static Path folder;
	static final List<Map<String, String>> claims = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		folder = Paths.get(args.length > 1 ? args[1] : "target/webservice");
		Files.createDirectories(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/jsondata.asmx/master_data", ex -> handle(ex, WebService::masterData));
		server.createContext("/jsondata.asmx/new_data", ex -> handle(ex, WebService::newData));
		server.createContext("/report_data.aspx", ex -> handle(ex, WebService::reportData));
		server.createContext("/image_data.aspx", ex -> handle(ex, WebService::imageData));
		server.start();
		System.out.println("web service stand-in on http://localhost:" + port + ", files in " + folder);
	}

	interface Handler {
		String answer(HttpExchange ex, byte[] body) throws Exception;
	}

	static void handle(HttpExchange ex, Handler handler) throws IOException {
		int status = 200;
		String answer;
		try {
			answer = handler.answer(ex, ex.getRequestBody().readAllBytes());
		} catch (IllegalArgumentException e) {
			status = 401;
			answer = e.getMessage();
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Decodes name=value&... pairs, from a form body or a query string. */
	static Map<String, String> fields(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** The rows of a tab-separated data file in stubs/, less its # comment lines. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(STUBS.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** {"data":[{name:value,...},...]} from the given names and each row's values. */
	static String data(List<String[]> rows, String... names) {
		StringBuilder sb = new StringBuilder("{\"data\":[");
		for (String[] row : rows) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{");
			for (int i = 0; i < names.length; i++) {
				sb.append(i == 0 ? "" : ",").append(json(names[i])).append(':').append(json(row[i]));
			}
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	static String masterData(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> form = fields(new String(body, StandardCharsets.UTF_8));
		String type = form.getOrDefault("type", ""), param1 = form.get("param1"), param2 = form.get("param2");
		List<String[]> found = new ArrayList<>();
		switch (type) {
		case "UD":
			for (String[] user : rows("users.tsv")) {
				if (user[0].equals(param1) && user[1].equals(param2)) {
					found.add(Arrays.copyOfRange(user, 2, 8));
				}
			}
			if (found.isEmpty()) {
				throw new IllegalArgumentException("Invalid user name or password");
			}
			return data(found, "UserLoginId", "co_name", "comp_id", "UserName", "Address", "Email_Id");
		case "NT":
			for (String[] note : rows("notifications.tsv")) {
				if (note[0].equals(param1)) {
					found.add(new String[] { note[1] });
				}
			}
			return data(found, "details");
		case "LO":
			Files.writeString(folder.resolve("locations.tsv"), param1 + "\t" + param2 + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return data(found);
		default:
			throw new IllegalStateException("unknown type " + type);
		}
	}

	static synchronized String newData(HttpExchange ex, byte[] body) {
		Map<String, String> claim = fields(new String(body, StandardCharsets.UTF_8));
		String spotId = String.valueOf(100001 + claims.size());
		claim.put("Spot_ID", spotId);
		claim.put("Survey_No", "SV/" + spotId);
		claims.add(claim);
		return data(List.<String[]>of(new String[] { spotId, claim.get("Survey_No") }), "Spot_ID", "Survey_No");
	}

	/** The user's claims, laid out as ClaimActivity.insert_data reads them. */
	static synchronized String reportData(HttpExchange ex, byte[] body) {
		String userId = fields(ex.getRequestURI().getRawQuery()).get("userid");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<report>\n");
		for (Map<String, String> claim : claims) {
			if (claim.get("userId").equals(userId)) {
				sb.append("\t<refno no=\"").append(xml(claim.get("Spot_ID"))).append("\">\n");
				String[][] tags = { { "bank_name", "Insurers" }, { "reg_no", "Veh_No" }, { "dsa", "Claim_No" },
						{ "cont_no", "contactNo" }, { "make", "Make_model" }, { "applicont", "Insured" },
						{ "rtype", "survey_type" } };
				for (String[] tag : tags) {
					sb.append("\t\t<").append(tag[0]).append('>').append(xml(claim.getOrDefault(tag[1], "")))
							.append("</").append(tag[0]).append(">\n");
				}
				sb.append("\t</refno>\n");
			}
		}
		return sb.append("</report>\n").toString();
	}

	/**
	 * Keeps the body less its closing boundary line as <folder>/<fpath>/<fname>; the header loses
	 * the trailing blank of a boundary such as " ", so blanks may stand before the closing "--".
	 */
	static String imageData(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
		String end = new String(body, Math.max(0, body.length - 200), Math.min(200, body.length), StandardCharsets.ISO_8859_1);
		Matcher closing = Pattern.compile("\r\n--" + Pattern.quote(boundary.trim()) + " *--\r\n\\z").matcher(end);
		int length = closing.find() ? body.length - end.length() + closing.start() : body.length;
		Path dir = folder.resolve(Paths.get(query.get("fpath")).getFileName());
		Files.createDirectories(dir);
		Files.write(dir.resolve(Paths.get(query.get("fname")).getFileName()), Arrays.copyOf(body, length));
		return "success";
	}
}
