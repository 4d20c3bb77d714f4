/*
 * Stand-in for the dispatch server (client.aspx) that the app calls under its fixed names, and for
 * the map maker's directions service (/maps/api/directions/json). The real ones cannot be had and
 * command taxis, so this small server answers the protocol that the client code reads, computed
 * from the requests that it has seen: users, calls and appointments live in memory, the taxis come
 * from fleet.txt beside this file. Activation codes are printed to standard output, its stand-in
 * for the e-mail and the SMS. /driver/cancel?callid=N plays a driver who cancels a call.
 *
 * Alone: java stubs/server/dispatch/DispatchServer.java [port]   (default 80)
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchServer {
	static final double TOWN_SPEED = 30 / 3.6; // metres per second
	static final double STEP = 300; // metres a taxi drives between two position polls
	static final double RANGE = 5000; // metres around a pick-up that taxis are sent from
	static final String DATE = "yyyy/MM/dd HH:mm:ss";

	static class User {
		String email, passMd5, fname, sname, add, city, cnty, mobile, code, token;
		boolean activated;
		Date registered = new Date();
	}

	static class Taxi {
		String plate;
		double lat, lng;
		int orientation;
		Call call;
	}

	/** Calls and appointments belong to the user behind the token they came with, not to the token. */
	static class Call {
		int id, wanted, polls;
		User owner;
		String phone;
		double lat, lng;
		boolean cancelledByDriver, closed;
		List<Taxi> taxis = new ArrayList<Taxi>();
	}

	static class Appointment {
		int aid;
		User owner;
		String dt, gx, gy, dn, cm, rnm, tn;
	}

	private static HttpServer server;
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final List<Taxi> fleet = new ArrayList<Taxi>();
	static final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	static final Map<Integer, Appointment> appointments = new LinkedHashMap<Integer, Appointment>();
	static final Map<String, String> lastMessages = new HashMap<String, String>();
	static int nextId = 1000;
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	/** Starts the server once per JVM; when the port is taken, the running one is kept. */
	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		resetFleet();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (BindException e) {
			System.out.println("dispatch stand-in: port " + port + " is taken, keeping the running server");
			return;
		}
		server.createContext("/", DispatchServer::handle);
		server.start();
		System.out.println("dispatch stand-in listening on 127.0.0.1:" + port);
	}

	/** Takes the server down (the network fails) until the next start. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Ends every call (and its messages) and puts the taxis of fleet.txt back where they start, free. */
	public static synchronized void resetFleet() throws IOException {
		calls.clear();
		lastMessages.clear();
		fleet.clear();
		for (String line : Files.readAllLines(Paths.get("stubs/server/dispatch/fleet.txt"))) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split(";");
			Taxi t = new Taxi();
			t.plate = f[0];
			t.lat = Double.parseDouble(f[1]);
			t.lng = Double.parseDouble(f[2]);
			t.orientation = Integer.parseInt(f[3]);
			fleet.add(t);
		}
	}

	/** The phone number that a call was made with (what its drivers call). */
	public static synchronized String callPhone(String callid) {
		Call c = calls.get(parseInt(callid));
		return c == null ? null : c.phone;
	}

	/** The last message that reached this taxi (what its driver reads). */
	public static synchronized String lastMessage(String plate) {
		return lastMessages.get(plate);
	}

	/** The activation code last sent to this e-mail (what the user reads in the e-mail or SMS). */
	public static synchronized String activationCode(String email) {
		User u = users.get(email);
		return u == null ? null : u.code;
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		String path = ex.getRequestURI().getPath();
		String[] reply;
		if ("cr".equals(q.get("tp")) && !assigned(q)) {
			// a call waits a moment on the server before it answers that no taxi is assigned yet
			sleep(300);
		}
		synchronized (DispatchServer.class) {
			if (path.endsWith("/maps/api/directions/json"))
				reply = directions(q);
			else if (path.equals("/driver/cancel"))
				reply = driverCancel(q);
			else if (path.endsWith("client.aspx"))
				reply = client(q);
			else
				reply = new String[] { "404", "not found" };
		}
		byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String[] ok(String body) {
		return new String[] { "200", body };
	}

	static String[] client(Map<String, String> q) {
		String type = q.getOrDefault("calltype", "");
		switch (type) {
		case "login":
			return login(q);
		case "register":
		case "register2":
			return register(q);
		case "activate":
		case "activate2":
			return activate(q);
		case "forgot":
			return ok(users.containsKey(q.get("email")) ? "OK" : "ERROR");
		case "update":
			return update(q);
		case "call":
			break;
		default:
			return new String[] { "400", "unknown calltype" };
		}
		switch (q.getOrDefault("tp", "")) {
		case "near":
			return near(q);
		case "sc":
			return newCall(q);
		case "cr":
			return confirm(q);
		case "gp":
			return positions(q);
		case "cc":
			return cancel(q);
		case "msg":
			return message(q);
		case "sa":
			return saveAppointment(q);
		case "la":
			return listAppointments(q);
		case "ca":
			return ok(appointments.remove(parseInt(q.get("aid"))) != null ? "OK" : "ERROR");
		default:
			return new String[] { "400", "unknown tp" };
		}
	}

	// Accounts

	static String[] login(Map<String, String> q) {
		User u = users.get(q.get("email"));
		if (u == null)
			return ok("invalid login");
		if (q.get("pass") == null || !q.get("pass").equals(u.passMd5))
			return ok("wrong password");
		if (!u.activated)
			return ok("invalid login");
		u.token = Long.toHexString(random.nextLong());
		SimpleDateFormat df = new SimpleDateFormat(DATE);
		String[] f = { String.valueOf(u.email.hashCode() & 0xffff), u.email, u.fname, u.sname, u.add, u.city, u.cnty,
				u.mobile, u.passMd5, df.format(u.registered), "1", "0", "0", df.format(new Date()) };
		return ok("OK:" + u.token + "\r\n" + String.join("\t", f));
	}

	static String[] register(Map<String, String> q) {
		if (users.containsKey(q.get("email")))
			return ok("USER EXISTS");
		User u = new User();
		u.email = q.get("email");
		u.passMd5 = q.get("pass");
		u.fname = q.getOrDefault("fname", "");
		u.sname = q.getOrDefault("sname", "");
		u.add = q.getOrDefault("add", "");
		u.city = q.getOrDefault("city", "");
		u.cnty = q.getOrDefault("cnty", "");
		u.mobile = q.getOrDefault("mobile", "");
		u.code = String.valueOf(100000 + random.nextInt(900000));
		users.put(u.email, u);
		System.out.println("dispatch stand-in: activation code for " + u.email + " (" + u.mobile + "): " + u.code);
		return ok("OK");
	}

	static String[] activate(Map<String, String> q) {
		for (User u : users.values())
			if (u.code.equals(q.get("code")) && (q.get("mobile") == null || q.get("mobile").equals(u.mobile))) {
				u.activated = true;
				return ok("OK");
			}
		return ok("WRONG CODE");
	}

	static String[] update(Map<String, String> q) {
		User u = byToken(q.get("token"));
		if (u == null)
			return ok("INVALID TOKEN");
		if (q.containsKey("pass"))
			u.passMd5 = q.get("pass");
		u.fname = q.getOrDefault("fname", u.fname);
		u.sname = q.getOrDefault("sname", u.sname);
		u.add = q.getOrDefault("add", u.add);
		u.city = q.getOrDefault("city", u.city);
		u.cnty = q.getOrDefault("cnty", u.cnty);
		u.mobile = q.getOrDefault("mobile", u.mobile);
		return ok("OK");
	}

	static User byToken(String token) {
		for (User u : users.values())
			if (u.token != null && u.token.equals(token))
				return u;
		return null;
	}

	// Taxis and calls

	static String row(Taxi t) {
		return t.plate + ";" + (int) (t.lng * 1e6) + ";" + (int) (t.lat * 1e6) + ";" + t.orientation + ";"
				+ new SimpleDateFormat(DATE).format(new Date());
	}

	static String[] near(Map<String, String> q) {
		double lat = parseInt(q.get("posY")) / 1e6, lng = parseInt(q.get("posX")) / 1e6;
		StringBuilder b = new StringBuilder("OK");
		for (Taxi t : fleet)
			if (t.call == null && distance(lat, lng, t.lat, t.lng) < RANGE)
				b.append("\r\n").append(row(t));
		return ok(b.toString());
	}

	static String[] newCall(Map<String, String> q) {
		Call c = new Call();
		c.id = ++nextId;
		c.owner = byToken(q.get("token"));
		c.phone = q.get("cp");
		c.lat = parseInt(q.get("gy")) / 1e6;
		c.lng = parseInt(q.get("gx")) / 1e6;
		c.wanted = Math.max(1, parseInt(q.get("tn")));
		calls.put(c.id, c);
		return ok(String.valueOf(c.id));
	}

	static synchronized boolean assigned(Map<String, String> q) {
		Call c = calls.get(parseInt(q.get("cids")));
		return c != null && (!c.taxis.isEmpty() || c.polls > 0 && !free(c).isEmpty());
	}

	static List<Taxi> free(final Call c) {
		List<Taxi> free = new ArrayList<Taxi>();
		for (Taxi t : fleet)
			if (t.call == null && distance(c.lat, c.lng, t.lat, t.lng) < RANGE)
				free.add(t);
		free.sort(Comparator.comparingDouble(t -> distance(c.lat, c.lng, t.lat, t.lng)));
		return free;
	}

	/** The first poll only answers that the call waits; a later one assigns the nearest free taxis. */
	static String[] confirm(Map<String, String> q) {
		Call c = calls.get(parseInt(q.get("cids")));
		if (c == null || c.closed)
			return ok("NO CALL");
		if (c.taxis.isEmpty() && c.polls++ > 0)
			for (Taxi t : free(c))
				if (c.taxis.size() < c.wanted) {
					t.call = c;
					c.taxis.add(t);
				}
		if (c.taxis.isEmpty())
			return ok("WAIT");
		StringBuilder b = new StringBuilder(c.id + "|ASSIGNED");
		int n = 1;
		for (Taxi t : c.taxis)
			b.append("~").append(n++).append("|Driver ").append(t.plate).append("|").append(t.plate);
		return ok(b.toString());
	}

	/** Each poll drives the asked taxis of the call STEP metres toward the pick-up. */
	static String[] positions(Map<String, String> q) {
		Call c = calls.get(parseInt(q.get("callid")));
		if (c == null)
			return ok("NO CALL");
		if (c.cancelledByDriver)
			return ok(c.id + "\r\nCANCELLED BY THE DRIVER");
		List<String> asked = List.of(q.getOrDefault("taxi", "").split(","));
		StringBuilder b = new StringBuilder(String.valueOf(c.id));
		for (Taxi t : c.taxis) {
			if (!asked.contains(t.plate))
				continue;
			double d = distance(t.lat, t.lng, c.lat, c.lng);
			double f = d <= STEP ? 1 : STEP / d;
			t.orientation = (int) Math.round(Math.toDegrees(Math.atan2(c.lng - t.lng, c.lat - t.lat)) + 360) % 360;
			t.lat += (c.lat - t.lat) * f;
			t.lng += (c.lng - t.lng) * f;
			b.append("\r\n").append(row(t));
		}
		return ok(b.toString());
	}

	static String[] cancel(Map<String, String> q) {
		Call c = calls.get(parseInt(q.get("callid")));
		if (c == null)
			return new String[] { "404", "NO CALL" };
		List<Taxi> release = new ArrayList<Taxi>();
		if (q.containsKey("taxi")) {
			List<String> plates = List.of(q.get("taxi").split(","));
			for (Taxi t : c.taxis)
				if (plates.contains(t.plate))
					release.add(t);
		} else {
			release.addAll(c.taxis);
			c.closed = true;
		}
		for (Taxi t : release)
			t.call = null;
		c.taxis.removeAll(release);
		return ok("OK");
	}

	static String[] message(Map<String, String> q) {
		for (String plate : q.getOrDefault("taxi", "").split(",")) {
			Taxi taxi = null;
			for (Taxi t : fleet)
				if (t.plate.equals(plate) && t.call != null && t.call.owner != null && t.call.owner == byToken(q.get("token")))
					taxi = t;
			if (taxi == null)
				return ok("NOT ASSIGNED: " + plate);
		}
		System.out.println("dispatch stand-in: message to " + q.get("taxi") + ": " + q.get("msg"));
		for (String plate : q.getOrDefault("taxi", "").split(","))
			lastMessages.put(plate, q.get("msg"));
		return ok("OK");
	}

	static String[] driverCancel(Map<String, String> q) {
		Call c = calls.get(parseInt(q.get("callid")));
		if (c == null)
			return new String[] { "404", "NO CALL" };
		c.cancelledByDriver = true;
		for (Taxi t : c.taxis)
			t.call = null;
		return ok("OK");
	}

	// Appointments

	static String[] saveAppointment(Map<String, String> q) {
		Date when = parseDate(q.get("dt"));
		if (when == null || when.before(new Date()) || byToken(q.get("token")) == null)
			return ok("ERROR");
		Appointment a = q.containsKey("aid") ? appointments.get(parseInt(q.get("aid"))) : new Appointment();
		if (a == null)
			return ok("ERROR");
		if (a.aid == 0)
			a.aid = ++nextId;
		a.owner = byToken(q.get("token"));
		a.dt = q.get("dt");
		a.gx = q.getOrDefault("gx", a.gx);
		a.gy = q.getOrDefault("gy", a.gy);
		a.dn = q.getOrDefault("dn", a.dn);
		a.cm = q.getOrDefault("cm", a.cm);
		a.rnm = q.getOrDefault("rnm", a.rnm);
		a.tn = q.getOrDefault("tn", a.tn);
		appointments.put(a.aid, a);
		return ok("OK\r\n" + a.aid);
	}

	static String[] listAppointments(Map<String, String> q) {
		User u = byToken(q.get("token"));
		if (u == null)
			return ok("INVALID TOKEN");
		Date from = parseDate(q.get("sd")), to = parseDate(q.get("ed"));
		int status = parseInt(q.getOrDefault("appstatus", "-1"));
		StringBuilder b = new StringBuilder("OK");
		for (Appointment a : appointments.values()) {
			Date when = parseDate(a.dt);
			if (a.owner != u || from != null && when.before(from) || to != null && when.after(to))
				continue;
			int s = when.before(new Date()) ? 2 : 0;
			if (status != -1 && status != s)
				continue;
			b.append("\r\n").append(String.join("|", String.valueOf(a.aid), a.dt, a.gx, a.gy, a.dn, a.cm, "-", "-",
					a.rnm, a.tn, "", String.valueOf(s)));
		}
		return ok(b.toString());
	}

	// The directions service: driving time from the straight-line distance at a town speed.

	static String[] directions(Map<String, String> q) {
		// Origin and destination must each be latitude,longitude numbers; the Directions API also
		// takes addresses and place IDs, but here a name such as "Athens", a single number or a
		// missing parameter throws and gets the INVALID_REQUEST reply below.
		String[] o = q.getOrDefault("origin", "").split(","), d = q.getOrDefault("destination", "").split(",");
		try {
			double m = distance(Double.parseDouble(o[0]), Double.parseDouble(o[1]), Double.parseDouble(d[0]),
					Double.parseDouble(d[1]));
			long s = Math.round(m / TOWN_SPEED);
			// Each leg has only the distance value and the duration value and text, with no
			// distance text, steps or addresses as the Directions API gives. The text is whole
			// minutes rounded down and always plural, so 59 seconds reads "0 mins" and 3700
			// seconds "61 mins", where the API writes "1 min" and counts hours.
			return ok("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":" + Math.round(m)
					+ "},\"duration\":{\"value\":" + s + ",\"text\":\"" + (s / 60) + " mins\"}}]}]}");
		} catch (RuntimeException e) {
			return ok("{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static Date parseDate(String s) {
		try {
			return s == null ? null : new SimpleDateFormat(DATE).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
