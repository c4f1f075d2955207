// Stands in for the program's account server (geoapp2/authenticate/: login, create, forgotpassword,
// changepassword; client app.account.HttpAccountService) and its file sync server
// (geoapp/synchronize?op=...; client app.login.SyncTask): the accounts and each account's files are
// kept in the stand-in's data folder. JDK only.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The account and sync endpoints, on the files of the data folder:
 * <ul>
 * <li>{@code accounts.properties}: per account (the e-mail, lower case) {@code password.<account>} the
 * SHA-256 of {@code account:password} and {@code token.<account>} the token of its last login.</li>
 * <li>{@code mail/<account>.txt}: the mails the real server sends (new account, new password),
 * appended; the only place a created or reset password can be read.</li>
 * <li>{@code sync/<account>/<folder>/...}: the files the account's sync runs uploaded.</li>
 * </ul>
 * Account requests ({@code GET geoapp2/authenticate/<op>?params}, read by app.maps.JsonClient) answer
 * 200 with a JSON object, or an error status with {@code {"message": ...}}, the field
 * app.maps.DownloadException shows. Sync requests ({@code POST geoapp/synchronize?op=...} with the
 * request headers {@code user} and {@code password}, read by app.login.SyncTask/HttpClient) answer
 * text: {@code OK;...}, {@code ERROR;code;text}, a file list or a file's bytes.
 */
public class AccountSyncService {

	/** One lock for every account and sync file of every data folder. */
	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern EMAIL = Pattern.compile("[^/\\\\\\s@;=:]+@[^/\\\\\\s@;=:]+\\.[^/\\\\\\s@;=:]+");
	private static final String AUTHENTICATE = "geoapp2/authenticate/";
	private static final String SYNCHRONIZE = "geoapp/synchronize";

	/** An answer: status, content type and body. */
	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final File dataFolder;

	public AccountSyncService(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	/**
	 * @param path a request path, without query and leading slash
	 * @return whether it is an account or sync endpoint
	 */
	public static boolean serves(String path) {
		return path.startsWith(AUTHENTICATE) || path.equals(SYNCHRONIZE);
	}

	/**
	 * Answers one account or sync request.
	 *
	 * @param path the request path, without query and leading slash
	 * @param target the request target, whose query holds the parameters
	 * @param headers the request headers, names in lower case
	 * @param body the request body (a putfile's file)
	 */
	public Reply handle(String path, String target, Map<String, String> headers, byte[] body) throws IOException {
		Map<String, String> params = queryOf(target);
		synchronized (LOCK) {
			if (path.equals(SYNCHRONIZE)) {
				return synchronize(params, headers, body);
			}
			return authenticate(path.substring(AUTHENTICATE.length()), params);
		}
	}

	// ---------------------------------------------------------------- accounts

	private Reply authenticate(String op, Map<String, String> params) throws IOException {
		Properties accounts = loadAccounts();
		if (op.equals("create")) {
			String account = accountOf(params.get("email"));
			if (!EMAIL.matcher(account).matches()) {
				return failure(400, "Keine gültige E-Mail-Adresse: '" + account + "'");
			}
			if (accounts.containsKey("password." + account)) {
				return failure(409, "Das Konto " + account + " besteht schon.");
			}
			String password = newPassword();
			accounts.setProperty("password." + account, hash(account, password));
			saveAccounts(accounts);
			mail(account, "Ihr Konto " + account + " ist angelegt. Ihr Passwort: " + password);
			return json("{\"userId\":" + PoiTourService.quote(account) + ",\"message\":"
					+ PoiTourService.quote("Konto angelegt, das Passwort ist an " + account + " gesendet.") + "}");
		}
		if (op.equals("login")) {
			String account = accountOf(params.get("userName"));
			if (!checks(accounts, account, params.get("password"))) {
				return failure(401, "Anmeldung fehlgeschlagen: E-Mail oder Passwort falsch.");
			}
			String token = newToken();
			accounts.setProperty("token." + account, token);
			saveAccounts(accounts);
			return json("{\"userId\":" + PoiTourService.quote(account) + ",\"token\":" + PoiTourService.quote(token) + "}");
		}
		if (op.equals("forgotpassword")) {
			String account = accountOf(params.get("email"));
			if (!accounts.containsKey("password." + account)) {
				return failure(404, "Kein Konto für " + account + ".");
			}
			String password = newPassword();
			accounts.setProperty("password." + account, hash(account, password));
			accounts.remove("token." + account);
			saveAccounts(accounts);
			mail(account, "Ihr neues Passwort für " + account + ": " + password);
			return json("{\"userId\":" + PoiTourService.quote(account) + ",\"message\":"
					+ PoiTourService.quote("Ein neues Passwort ist an " + account + " gesendet.") + "}");
		}
		if (op.equals("changepassword")) {
			String account = accountOf(params.get("email"));
			if (!checks(accounts, account, params.get("password"))) {
				return failure(401, "Passwort nicht geändert: E-Mail oder Passwort falsch.");
			}
			String newPassword = params.get("newpassword");
			if (newPassword == null || newPassword.isEmpty()) {
				return failure(400, "Passwort nicht geändert: das neue Passwort ist leer.");
			}
			accounts.setProperty("password." + account, hash(account, newPassword));
			accounts.remove("token." + account);
			saveAccounts(accounts);
			return json("{\"userId\":" + PoiTourService.quote(account) + ",\"message\":" + PoiTourService.quote("Passwort geändert.") + "}");
		}
		return failure(404, "Unbekannte Anfrage: " + op);
	}

	private static String accountOf(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean checks(Properties accounts, String account, String password) {
		String stored = accounts.getProperty("password." + account);
		return stored != null && password != null && stored.equals(hash(account, password));
	}

	private Properties loadAccounts() throws IOException {
		Properties accounts = new Properties();
		File file = new File(dataFolder, "accounts.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				accounts.load(in);
			}
		}
		return accounts;
	}

	private void saveAccounts(Properties accounts) throws IOException {
		dataFolder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dataFolder, "accounts.properties"))) {
			accounts.store(out, "stand-in accounts: password.<account>=SHA-256 of account:password, token.<account>=last login");
		}
	}

	/** Appends a mail to the account's mailbox file. */
	private void mail(String account, String text) throws IOException {
		File folder = new File(dataFolder, "mail");
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, account + ".txt"), true)) {
			out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String hash(String account, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((account + ":" + password).getBytes(StandardCharsets.UTF_8));
			return hex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newPassword() {
		String letters = "abcdefghkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
		}
		return sb.toString();
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	private static Reply json(String text) {
		return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply failure(int status, String message) {
		return new Reply(status, "application/json; charset=UTF-8",
				("{\"message\":" + PoiTourService.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- sync

	private Reply synchronize(Map<String, String> params, Map<String, String> headers, byte[] body) throws IOException {
		String op = String.valueOf(params.get("op"));
		String account = accountOf(headers.get("user"));
		if (!checks(loadAccounts(), account, headers.get("password"))) {
			return op.equals("getfile") ? new Reply(401, "text/plain; charset=UTF-8", text("Anmeldung fehlgeschlagen"))
					: plain("ERROR;401;Anmeldung fehlgeschlagen für '" + account + "'");
		}
		File root = new File(new File(dataFolder, "sync"), account);
		switch (op) {
			case "getfilelist": {
				File folder = below(root, params.get("folder"));
				if (folder == null) {
					return plain("ERROR;400;Ungültiger Ordner '" + params.get("folder") + "'");
				}
				StringBuilder sb = new StringBuilder("filelist\n");
				list(folder, "", 0, parseInt(params.get("maxdepth"), -1), sb);
				return plain(sb.toString());
			}
			case "getmodifiedtoken": {
				StringBuilder sb = new StringBuilder();
				list(root, "", 0, -1, sb);
				return plain(hash(account, sb.toString()).substring(0, 16));
			}
			case "putfile": {
				File file = below(root, params.get("file"));
				if (file == null || file.equals(root)) {
					return plain("ERROR;400;Ungültige Datei '" + params.get("file") + "'");
				}
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), body);
				long modified = parseLong(params.get("lastmodified"), 0);
				if (modified > 0) {
					file.setLastModified(modified);
				}
				return plain("OK;" + body.length);
			}
			case "getfile": {
				File file = below(root, params.get("file"));
				if (file == null || !file.isFile()) {
					return new Reply(404, "text/plain; charset=UTF-8", text("Keine Datei '" + params.get("file") + "'"));
				}
				return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
			case "renamefile": {
				File file = below(root, params.get("file"));
				String newName = params.get("newfilename");
				if (file == null || !file.isFile()) {
					return plain("ERROR;404;Keine Datei '" + params.get("file") + "'");
				}
				if (newName == null || newName.isEmpty() || newName.contains("/") || newName.contains("\\")
						|| newName.equals(".") || newName.equals("..")) {
					return plain("ERROR;400;Ungültiger Name '" + newName + "'");
				}
				File renamed = new File(file.getParentFile(), newName);
				Files.move(file.toPath(), renamed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				return plain("OK;" + newName);
			}
			default:
				return plain("ERROR;400;Unbekannte Operation '" + op + "'");
		}
	}

	/**
	 * The file lines of a folder as FileList reads them: {@code /relative/path;size;modified;f}, the
	 * path below the listed folder; maxDepth as in FileList (-1 all, 0 only the folder's own files).
	 */
	private static void list(File folder, String prefix, int depth, int maxDepth, StringBuilder sb) {
		String[] names = folder.list();
		if (names == null) {
			return;
		}
		List<String> sorted = new ArrayList<>();
		Collections.addAll(sorted, names);
		Collections.sort(sorted);
		for (String name : sorted) {
			File f = new File(folder, name);
			if (f.isDirectory()) {
				if (maxDepth < 0 || depth < maxDepth) {
					list(f, prefix + "/" + name, depth + 1, maxDepth, sb);
				}
			} else {
				sb.append(prefix).append('/').append(name).append(';').append(f.length()).append(';')
						.append(f.lastModified()).append(";f\n");
			}
		}
	}

	/** The file at a relative path below root; null for a path that leaves it. */
	private static File below(File root, String relative) throws IOException {
		if (relative == null) {
			return null;
		}
		File file = new File(root, relative);
		String rootPath = root.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(rootPath) || filePath.startsWith(rootPath + File.separator) ? file : null;
	}

	private static Reply plain(String text) {
		return new Reply(200, "text/plain; charset=UTF-8", text(text));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The query parameters, form-decoded: UTF-8 (UrlEncoder and SyncTask), or ISO-8859-1 where the
	 * bytes are no UTF-8.
	 */
	static Map<String, String> queryOf(String target) {
		Map<String, String> params = new LinkedHashMap<>();
		int q = target.indexOf('?');
		if (q < 0) {
			return params;
		}
		for (String pair : target.substring(q + 1).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			params.put(formDecode(key), eq >= 0 ? formDecode(pair.substring(eq + 1)) : "");
		}
		return params;
	}

	private static String formDecode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				bytes.write(' ');
			} else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		byte[] raw = bytes.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
		} catch (CharacterCodingException e) {
			return new String(raw, StandardCharsets.ISO_8859_1);
		}
	}

	private static int parseInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static long parseLong(String s, long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
