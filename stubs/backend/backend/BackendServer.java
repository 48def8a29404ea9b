/*
 * Stand-in for the insurer's backend: serves the app's .ashx endpoints (under both api/ and
 * hase/) and version.json on 127.0.0.1, from the data file stubs/backend/data.json (members,
 * accounts, member details, doctors). It also stands in for Google's Places nearby search
 * (PLACE_SEARCH), whose places are the clinics of the doctors. Accounts, auth keys, favourites
 * and sent emails live in memory while the server runs. Login's pwd comes AES-256 encrypted
 * (CBC, zero IV, Base64) with the key that the app shares with the server (loginKey).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unchecked")
public class BackendServer {

	/** The data file, relative to the project root (the working directory of tests and the start). */
	public static final String DATA_FILE = "stubs/backend/data.json";
	/** Path of the Places nearby search, relative to root(). */
	public static final String PLACE_SEARCH = "maps/api/place/nearbysearch/json";
	private static final Pattern ENDPOINT = Pattern.compile("/(api|hase)/(\\w+)\\.ashx");
	private static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
	private static final String NOT_AVAILABLE = "Not Available";

	private final HttpServer mServer;
	private final Map<String, Object> mData;
	private final List<Map<String, Object>> mMembers;
	private final List<Map<String, Object>> mProviders;
	private final Map<String, String> mAuthKeys = new HashMap<String, String>();
	private final Map<String, Set<String>> mFavourites = new HashMap<String, Set<String>>();
	private final List<Map<String, String>> mSentEmails = new ArrayList<Map<String, String>>();
	private String mAppVersion;
	private LocalDateTime mNow;

	private BackendServer(int port) throws IOException {
		mData = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		mMembers = (List<Map<String, Object>>) mData.get("members");
		mProviders = (List<Map<String, Object>>) mData.get("providers");
		mAppVersion = (String) ((Map<String, Object>) mData.get("version")).get("aOS");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the server on the port (0 = a free one), reading the data file. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
	}

	/** "http://127.0.0.1:PORT/" */
	public String root() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	// ---- test hooks

	/** The Android version that version.json announces (the data file's by default). */
	public synchronized void setAppVersion(String aOS) {
		mAppVersion = aOS;
	}

	/** Fixes Hong Kong's clock for GetServerTime; null goes back to the real clock. */
	public synchronized void setNow(LocalDateTime hongKongTime) {
		mNow = hongKongTime;
	}

	/** Makes the member's current auth key stale, so its next request gets "007". */
	public synchronized void expireAuthKey(String memberNo) {
		mAuthKeys.remove(memberNo);
	}

	/** Issues a new auth key for the member, as Login does. */
	public synchronized String newAuthKey(String memberNo) {
		String key = UUID.randomUUID().toString();
		mAuthKeys.put(memberNo, key);
		return key;
	}

	/** The PhysiciansIds the member keeps as favourites, in the order added. */
	public synchronized List<String> getFavourites(String memberNo) {
		return new ArrayList<String>(mFavourites.getOrDefault(memberNo, new LinkedHashSet<String>()));
	}

	/** The form fields of each SendEmail request received, in order. */
	public synchronized List<Map<String, String>> getSentEmails() {
		return new ArrayList<Map<String, String>>(mSentEmails);
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object reply = null;
		try {
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Matcher m = ENDPOINT.matcher(path);
			synchronized (this) {
				if (path.equals("/version.json")) {
					Map<String, Object> v = new LinkedHashMap<String, Object>((Map<String, Object>) mData.get("version"));
					v.put("aOS", mAppVersion);
					reply = v;
				} else if (path.equals("/" + PLACE_SEARCH)) {
					reply = places(p);
				} else if (m.matches()) {
					Map<String, Object> r = endpoint(m.group(2), p);
					// the app saves each reply's provider list before it reads the result: failures carry an empty one
					if (r != null && Arrays.asList("FindProvider", "NearDoctor", "GetFavDoctors").contains(m.group(2)))
						r.putIfAbsent("Providers", new ArrayList<Object>());
					reply = r;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "{}");
			return;
		}
		if (reply == null)
			send(ex, 404, "{}");
		else
			send(ex, 200, Json.write(reply));
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> p = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty())
			return p;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	// ---- endpoints

	/** Answers one endpoint, or null for an unknown name. */
	private Map<String, Object> endpoint(String name, Map<String, String> p) {
		String lang = "tc".equals(p.get("lang")) ? "tc" : "en";
		Map<String, Object> member = member(p.get("memNo"));
		switch (name) {
		case "CheckMemberType": {
			Map<String, Object> m = account(p.get("login"));
			if (m == null)
				m = member(p.get("login"));
			if (m == null)
				return result(1, "999", "unknownMember", lang);
			Map<String, Object> r = ok(lang);
			r.put("MemberType", m.get("MemberType"));
			return r;
		}
		case "Login": {
			Map<String, Object> m = account(p.get("login"));
			if (m == null || !m.get("password").equals(decrypt(p.get("pwd"))))
				return result(0, "004", "wrongPassword", lang);
			return loggedIn(m, lang);
		}
		case "MemberRegistered":
			if (member == null)
				return result(0, "001", "unknownMember", lang);
			if (member.containsKey("login"))
				return result(0, "010", "registered", lang);
			return ok(lang);
		case "FirstTimeReg": {
			String dob = member == null ? null : (String) member.get("DobInStr");
			if (dob == null || !(dob.substring(6) + dob.substring(3, 5) + dob.substring(0, 2)).equals(p.get("dob")))
				return result(0, "001", "wrongDob", lang);
			if (member.containsKey("login"))
				return result(0, "010", "registered", lang);
			String login = p.get("login");
			if (login == null || login.isEmpty() || account(login) != null || member(login) != null)
				return result(0, "001", "loginTaken", lang);
			String pwd = p.get("pwd");
			if (pwd == null || pwd.isEmpty() || !pwd.equals(p.get("confirmPwd")))
				return result(0, "001", "pwdMismatch", lang);
			member.put("login", login);
			member.put("password", pwd);
			member.put("RegisteredEmail", p.get("email"));
			return loggedIn(member, lang);
		}
		case "ForgetPwd": {
			Map<String, Object> m = account(p.get("login"));
			if (m == null)
				return result(0, "001", member(p.get("login")) == null ? "unknownMember" : "notRegistered", lang);
			Map<String, Object> r = ok(lang);
			r.put("RegisteredEmail", m.get("RegisteredEmail"));
			return r;
		}
		case "GetServerTime": {
			LocalDateTime now = mNow != null ? mNow : LocalDateTime.now(HONG_KONG);
			Map<String, Object> r = ok(lang);
			r.put("ServerTime", now.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
			r.put("DayOfWeek", now.getDayOfWeek().name().substring(0, 3));
			return r;
		}
		default:
			break;
		}
		if (!Arrays.asList("GetMemberDetail", "FindProvider", "NearDoctor", "GetFavDoctors", "AddFavDoctor",
				"RemoveFavDoctor", "SendEmail", "GetECardInfo").contains(name))
			return null;
		// everything below needs the member's current auth key
		if (member == null || p.get("authKey") == null || !p.get("authKey").equals(mAuthKeys.get(p.get("memNo"))))
			return result(0, "007", "sessionExpired", lang);
		Map<String, Object> r = ok(lang);
		switch (name) {
		case "GetMemberDetail": {
			Map<String, Object> q = memberOrDependent(member, p.get("qMemNo"));
			if (q == null)
				return result(0, "001", "badRequest", lang);
			Map<String, Object> detail = new LinkedHashMap<String, Object>();
			detail.put("MemberType", q.get("MemberType"));
			detail.putAll(detail(q));
			r.put("MemberDetail", detail);
			return r;
		}
		case "FindProvider": {
			Map<String, Object> q = memberOrDependent(member, p.get("dMemNo"));
			if (q == null)
				return result(0, "001", "badRequest", lang);
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : network(q))
				if (matches(d, p))
					found.add(d);
			String sort = p.getOrDefault("sortBy", "");
			found.sort(sort.equals("name") ? by("Name") : sort.equals("specialty") ? by("DisplaySpecialties", "Name")
					: by("Area", "District", "Name"));
			int size = Math.max(1, intParam(p.get("pageSize"), 20));
			int page = Math.max(1, intParam(p.get("pageNo"), 1));
			int from = Math.min(found.size(), (page - 1) * size);
			r.put("Providers", new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size))));
			r.put("TotalRecord", found.size());
			Map<String, Object> pagination = new LinkedHashMap<String, Object>();
			pagination.put("PageSize", size);
			pagination.put("TotalPageNo", (found.size() + size - 1) / size);
			pagination.put("CurPageNo", page);
			r.put("Pagination", pagination);
			return r;
		}
		case "NearDoctor": {
			double lat = Double.parseDouble(p.get("xCoord")), lon = Double.parseDouble(p.get("yCoord"));
			double radius = ((Number) mData.get("nearbyRadius")).doubleValue();
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : network(member)) {
				long metres = Math.round(distance(lat, lon, Double.parseDouble((String) d.get("xCoord")),
						Double.parseDouble((String) d.get("yCoord"))));
				if (metres <= radius) {
					Map<String, Object> n = new LinkedHashMap<String, Object>(d);
					n.put("Distance", metres);
					near.add(n);
				}
			}
			String sort = p.getOrDefault("sortBy", "");
			near.sort(sort.equals("specialtyAndDistance") ? by("DisplaySpecialties", "Distance")
					: sort.equals("districtAndDistance") ? by("District", "Distance") : by("Distance"));
			r.put("Providers", near);
			r.put("TotalRecord", near.size());
			return r;
		}
		case "GetFavDoctors":
		case "AddFavDoctor":
		case "RemoveFavDoctor": {
			Set<String> favourites = mFavourites.computeIfAbsent((String) member.get("MemberNo"), k -> new LinkedHashSet<String>());
			if (!name.equals("GetFavDoctors")) {
				if (provider(p.get("pid")) == null)
					return result(0, "001", "noDoctor", lang);
				if (name.equals("AddFavDoctor"))
					favourites.add(p.get("pid"));
				else
					favourites.remove(p.get("pid"));
				return r;
			}
			List<Object> list = new ArrayList<Object>();
			for (String pid : favourites)
				list.add(provider(pid));
			r.put("Providers", list);
			return r;
		}
		case "SendEmail":
			mSentEmails.add(new LinkedHashMap<String, String>(p));
			return r;
		case "GetECardInfo": {
			Map<String, Object> card = new LinkedHashMap<String, Object>();
			String no = (String) member.get("MemberNo");
			card.put("MemberNo", no);
			card.put("ShortMemberNo", no.substring(8));
			for (String k : new String[] { "ContractNo", "Name", "CardType" })
				card.put(k, member.get(k));
			card.put("ResolutionType", p.getOrDefault("resolutionType", ""));
			card.putAll((Map<String, Object>) member.get("ecard"));
			r.put("MemberECardDetail", card);
			return r;
		}
		default:
			return null;
		}
	}

	/**
	 * Places nearby search: the clinics within radius metres of location ("lat,lng") whose name or
	 * address holds the keyword, ignoring case; no key is REQUEST_DENIED.
	 */
	private Map<String, Object> places(Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("html_attributions", new ArrayList<Object>());
		// Any non-empty key is accepted here. The Places API instead checks the key and answers
		// REQUEST_DENIED for an invalid one, with an error_message that this denial never carries.
		if (p.getOrDefault("key", "").isEmpty()) {
			r.put("status", "REQUEST_DENIED");
			return r;
		}
		String[] at = p.get("location").split(",");
		double fromLat = Double.parseDouble(at[0]), fromLng = Double.parseDouble(at[1]);
		double radius = Double.parseDouble(p.get("radius"));
		String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
		Map<String, Map<String, Object>> clinics = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> d : mProviders) {
			List<String> lines = new ArrayList<String>();
			for (String line : (List<String>) d.get("Address"))
				if (!line.isEmpty())
					lines.add(line);
			lines.add((String) d.get("District"));
			String name = (String) d.get("LocationName"), address = String.join(", ", lines), clinic = name + "\n" + address;
			double lat = Double.parseDouble((String) d.get("xCoord")), lng = Double.parseDouble((String) d.get("yCoord"));
			// Every match within the radius is returned in one reply. The Places API instead
			// returns at most 20 per page with a next_page_token, and matches the keyword against
			// more than a place's name and address.
			if (clinics.containsKey(clinic) || !clinic.toLowerCase(Locale.ROOT).contains(keyword)
					|| distance(fromLat, fromLng, lat, lng) > radius)
				continue;
			Map<String, Object> location = new LinkedHashMap<String, Object>();
			location.put("lat", lat);
			location.put("lng", lng);
			Map<String, Object> place = new LinkedHashMap<String, Object>();
			place.put("name", name);
			place.put("formatted_address", address);
			place.put("geometry", Collections.singletonMap("location", location));
			place.put("id", "clinic-" + d.get("PhysiciansId"));
			place.put("reference", "clinic-" + d.get("PhysiciansId"));
			place.put("types", Arrays.asList("doctor", "health", "establishment"));
			clinics.put(clinic, place);
		}
		r.put("results", new ArrayList<Object>(clinics.values()));
		r.put("status", clinics.isEmpty() ? "ZERO_RESULTS" : "OK");
		return r;
	}

	/** The text of an encrypted login password, or null when it does not decrypt with loginKey. */
	private String decrypt(String base64) {
		if (base64 == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((String) mData.get("loginKey")).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/** QueryResult {Status, ErrorCode, ErrorMsg} with the message of that key in the language. */
	private Map<String, Object> result(int status, String code, String message, String lang) {
		List<Object> texts = (List<Object>) ((Map<String, Object>) mData.get("messages")).get(message);
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("Status", status);
		q.put("ErrorCode", code);
		q.put("ErrorMsg", texts.get(lang.equals("tc") ? 1 : 0));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("QueryResult", q);
		return r;
	}

	private Map<String, Object> ok(String lang) {
		return result(1, "000", "success", lang);
	}

	/** AuthKey (new) and Member with its DependentList, the reply of Login and FirstTimeReg. */
	private Map<String, Object> loggedIn(Map<String, Object> m, String lang) {
		Map<String, Object> r = ok(lang);
		r.put("AuthKey", newAuthKey((String) m.get("MemberNo")));
		Map<String, Object> json = memberJson(m);
		List<Object> dependents = new ArrayList<Object>();
		for (Object no : (List<Object>) m.getOrDefault("dependents", Collections.emptyList()))
			dependents.add(memberJson(member((String) no)));
		json.put("DependentList", dependents);
		r.put("Member", json);
		return r;
	}

	/** The member's @Key fields: data keys that start with a lower-case letter are the stand-in's own. */
	private static Map<String, Object> memberJson(Map<String, Object> m) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : m.entrySet())
			if (Character.isUpperCase(e.getKey().charAt(0)))
				json.put(e.getKey(), e.getValue());
		json.put("DependentList", new ArrayList<Object>());
		return json;
	}

	private Map<String, Object> member(String memberNo) {
		for (Map<String, Object> m : mMembers)
			if (m.get("MemberNo").equals(memberNo))
				return m;
		return null;
	}

	/** The registered member whose username or member number this is, else null. */
	private Map<String, Object> account(String login) {
		for (Map<String, Object> m : mMembers)
			if (m.containsKey("login") && (m.get("login").equals(login) || m.get("MemberNo").equals(login)))
				return m;
		return null;
	}

	/** The member itself when memberNo is empty or its own, one of its dependents, else null. */
	private Map<String, Object> memberOrDependent(Map<String, Object> member, String memberNo) {
		if (memberNo == null || memberNo.isEmpty() || memberNo.equals(member.get("MemberNo")))
			return member;
		return ((List<Object>) member.getOrDefault("dependents", Collections.emptyList())).contains(memberNo)
				? member(memberNo) : null;
	}

	private Map<String, Object> detail(Map<String, Object> member) {
		return (Map<String, Object>) ((Map<String, Object>) mData.get("details")).get(member.get("detail"));
	}

	private Map<String, Object> provider(String pid) {
		for (Map<String, Object> d : mProviders)
			if (d.get("PhysiciansId").equals(pid))
				return d;
		return null;
	}

	/** The doctors of the services in the member's detail; none for card type P. */
	private List<Map<String, Object>> network(Map<String, Object> member) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if ("P".equals(member.get("CardType")))
			return list;
		Set<Object> services = new LinkedHashSet<Object>();
		for (Map<String, Object> s : (List<Map<String, Object>>) detail(member).get("ServiceTyeList"))
			services.add(s.get("ServiceType"));
		for (Map<String, Object> d : mProviders)
			if (services.contains(d.get("ServiceType")))
				list.add(d);
		return list;
	}

	/** The FindProvider criteria; an empty criterion matches all. */
	private static boolean matches(Map<String, Object> d, Map<String, String> p) {
		String text = p.getOrDefault("freetext", "").trim().toLowerCase(Locale.ROOT);
		if (!text.isEmpty()) {
			String all = String.join(" ", (String) d.get("Name"), (String) d.get("LocationName"),
					String.join(" ", (List<String>) d.get("Address")), (String) d.get("District"),
					(String) d.get("Area"), (String) d.get("ServiceType"), (String) d.get("DisplaySpecialties"),
					(String) d.get("Phone")).toLowerCase(Locale.ROOT);
			if (!all.contains(text))
				return false;
		}
		String districts = p.getOrDefault("district", "");
		String specialty = p.getOrDefault("specialty", "");
		return is(p.get("serviceType"), d.get("ServiceType"))
				&& (specialty.equals(NOT_AVAILABLE) || is(specialty, d.get("Specialties")))
				&& is(p.get("area"), d.get("Area"))
				&& (districts.isEmpty() || Arrays.asList(districts.split(";")).contains(d.get("District")))
				&& (!"Y".equals(p.get("isNightShift")) || "Y".equals(d.get("isNightShift")));
	}

	private static boolean is(String wanted, Object value) {
		return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase((String) value);
	}

	private static Comparator<Map<String, Object>> by(String... keys) {
		return (a, b) -> {
			for (String k : keys) {
				int c = a.get(k) instanceof Number ? Long.compare(((Number) a.get(k)).longValue(), ((Number) b.get(k)).longValue())
						: ((String) a.get(k)).compareToIgnoreCase((String) b.get(k));
				if (c != 0)
					return c;
			}
			return 0;
		};
	}

	private static int intParam(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Runs the stand-in from the project root: java backend.BackendServer [port, default 8089]. */
	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(server.root());
	}
}
