// Stand-in: a small CRM server for running the app here, in place of the real server that can't
// be had. It answers each request packet with a reply of the same command id, as the tables in
// stubs/server/commands-*.json say, from data kept in memory and seeded from stubs/server/seed.json.
package com.quadalix.stub;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Listens on 127.0.0.1, a thread per connection. Kinds of command entries: echo (the default for
 * unlisted ids), create, update, delete, info, list, seed, login_addr, login, switch, trial; an entry's
 * "reply" object is merged into every reply of its id. A create starts from the entry's "defaults"
 * (a value "$name" there is the name's value of the account signed in on that connection); a
 * create or update sets the names of "now" to the time and copies values by "alias"; a list keeps
 * the records that match the request on the names of "filter" and hold the values of "where"
 * (a value "$name" as in "defaults"), echoes the request's fields, puts their number under "count", takes the names of "first" from
 * the first of them and copies values of the reply by "alias"; an info, and each whole record of
 * a list, adds by "join" the records of another store that share its key; an echo with "known"
 * fails unless the store holds the record the request names; a create with "unique" fails with its result when a record
 * already holds the request's values of its names; a create with "code" sets that name to a new
 * four-digit code, prints the record on standard output (as an SMS would bring it) and leaves the
 * code out of the reply. Any entry with "check" ({"store", "names", "result"}) fails with its
 * result unless a record of that store holds the request's values of its names. A trial adds to
 * seed.json "accounts" one built from the request and the seed's object named by "template"
 * ("trial" by default), with the name "next" set to the next number over the accounts and the
 * names of "user" copied into its user, and answers with it and its own address as login_addr
 * does. A switch signs in as login does with the request's team_id and account and the password
 * that the store's link to that account (related_team_id, related_login_name) keeps.
 * Any entry with "account" ({name: request name}) fails (20023) unless the request's values of
 * the names mapped from team_id, account and password are a seeded account's, as a sign-in checks,
 * and puts that account's sign-in values of the other names into the request. An echo with a
 * "store" changes the record that holds the request's value of its "id": the names of "set" get
 * the request's values of the names they map to; each array of "add" ({array: key}) gets the
 * request's items whose key it lacks; each array of "remove" loses the item whose key is the
 * request's value of it (the signed-in account's when the request has none). A list with
 * "member" ({array: key}) keeps the records whose array holds the signed-in account's key.
 * A list with "cases" ({name: {value: {"where", "member"}}}) also keeps only the records that
 * hold what is given under the request's value of name, and with "among" ({name: array}) only
 * those whose value of name is that of an item of the request's array.
 * A create with "reuse" (names) answers the record already holding the request's values of them
 * instead, and with "fields" stores only those of the request; an update with "only" sets just
 * the names its request's kind of change names (see update). A list keeps by "range" the records
 * whose field lies between two of the request's values, and by "group" and "sum" gives per value
 * of a field the totals of its records (see group); "lookup" may name the other store's field and key,
 * and in a list gives each item it answers.
 * An entry with "then" (names or ids of table entries) runs each after it, while it succeeds,
 * with its request overlaid by the reply so far, and merges their replies into its own.
 * An entry with "silent": true does its work but sends no reply. An entry with "today"
 * ({name: format}) first gives the request, where it lacks name, today's date in that format.
 * push sends a packet to the connections on which an account is signed in.
 * Stores are the arrays of seed.json "stores".
 */
public class CrmServer {

	/** The folder of the data files, relative to the working directory (the project root). */
	private static final File DATA_DIR = new File("stubs/server");
	private static final int RESULT_OK = 1;
	private static final int RESULT_NONE = 20001;
	private static final int RESULT_LOGIN_FAILED = 20023;

	private final int mPort;
	private final JSONObject mCommands = new JSONObject();
	private final JSONObject mSeed;
	private final ClientAPI mApi = new ClientAPI();
	private final Random mRandom = new Random();
	/** Each open connection with the "user" object of the account signed in on it (or null). */
	private final Map<Socket, JSONObject[]> mClients = new HashMap<Socket, JSONObject[]>();
	private ServerSocket mServerSocket;
	private FileServer mFileServer;
	private Thread mAccept;

	/** Loads the data files; port 0 takes a free port (see getPort after start). */
	public CrmServer(int port) {
		this.mPort = port;
		try {
			File[] files = DATA_DIR.listFiles();
			if (files == null) {
				throw new IOException("no folder " + DATA_DIR.getAbsolutePath());
			}
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				if (name.startsWith("commands-") && name.endsWith(".json")) {
					merge(mCommands, readJson(file));
				}
			}
			mSeed = readJson(new File(DATA_DIR, "seed.json"));
			if (!mSeed.has("stores")) {
				mSeed.put("stores", new JSONObject());
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load the stand-in data: " + e.getMessage(), e);
		}
	}

	public void start() throws IOException {
		mServerSocket = new ServerSocket();
		mServerSocket.setReuseAddress(true);
		mServerSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort), 50);
		mFileServer = FileServer.start(FileServer.PORT);
		mAccept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final Socket socket;
					try {
						socket = mServerSocket.accept();
					} catch (IOException e) {
						return;
					}
					synchronized (mClients) {
						mClients.put(socket, new JSONObject[1]);
					}
					Thread client = new Thread(new Runnable() {
						@Override
						public void run() {
							serve(socket);
						}
					}, "CrmServer-client");
					client.setDaemon(true);
					client.start();
				}
			}
		}, "CrmServer-accept");
		mAccept.setDaemon(true);
		mAccept.start();
	}

	public void stop() {
		if (mFileServer != null) {
			mFileServer.stop();
		}
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
				// the port is free only once the accept thread has left accept()
				mAccept.join();
			}
		} catch (IOException | InterruptedException e) {
		}
		synchronized (mClients) {
			for (Socket socket : mClients.keySet()) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			mClients.clear();
		}
	}

	/** The port listened on (the bound one once started). */
	public int getPort() {
		return mServerSocket != null ? mServerSocket.getLocalPort() : mPort;
	}

	/** The file store started beside it. */
	public FileServer getFileServer() {
		return mFileServer;
	}

	/** The loaded seed data, live: changes take effect on the next request. */
	public JSONObject getSeed() {
		return mSeed;
	}

	/** The merged command table, live: changes take effect on the next request. */
	public JSONObject getCommands() {
		return mCommands;
	}

	/** Sends a push packet to every connection on which an account is signed in. */
	public synchronized void push(int cmd, JSONObject json) {
		synchronized (mClients) {
			for (Map.Entry<Socket, JSONObject[]> client : mClients.entrySet()) {
				if (client.getValue()[0] != null) {
					try {
						send(client.getKey(), cmd, json.toString());
					} catch (IOException e) {
						// the connection is closing; its thread cleans up
					}
				}
			}
		}
	}

	private void send(Socket socket, int cmd, String json) throws IOException {
		OUT_REQUEST_DATA packet = new OUT_REQUEST_DATA();
		mApi.onCreatePacket(packet, cmd, json);
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(packet.GetByteBufferBytes());
			out.flush();
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			String[] json = new String[1];
			JSONObject[] user;
			synchronized (mClients) {
				user = mClients.get(socket);
			}
			while (true) {
				int cmd = mApi.onReadPacket(in, json);
				String reply = answer(cmd, json[0], user);
				if (reply != null) {
					send(socket, cmd, reply);
				}
			}
		} catch (IOException | JSONException e) {
			// the client went away, or the link was closed by stop()
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (mClients) {
				mClients.remove(socket);
			}
		}
	}

	/**
	 * The JSON text of the reply to one request, or null when its entry is "silent"; cmd is the
	 * command id, or the name of a table entry that a "then" runs.
	 */
	private synchronized String answer(Object cmd, String json, JSONObject[] user) throws JSONException {
		JSONObject request = parse(json);
		JSONObject entry = mCommands.optJSONObject(String.valueOf(cmd));
		today(entry, request);
		String kind = entry == null ? "echo" : entry.optString("kind", "echo");
		JSONObject reply;
		JSONObject check = entry == null ? null : entry.optJSONObject("check");
		if (check != null && !taken(store(check.getString("store")), request, check)) {
			reply = copy(request).put("result", check.getInt("result"));
		} else if ("login_addr".equals(kind)) {
			reply = new JSONObject().put("client_flag", 0);
			merge(reply, request);
			reply.put("result", RESULT_OK).put("logic_server_ip", "127.0.0.1").put("logic_server_port", getPort());
		} else if ("login".equals(kind)) {
			reply = login(request, user);
		} else if ("switch".equals(kind)) {
			reply = new JSONObject().put("result", RESULT_LOGIN_FAILED);
			JSONArray store = store(entry);
			for (int i = 0; i < store.length(); i++) {
				JSONObject link = store.getJSONObject(i);
				if (same(link.opt("related_team_id"), request.opt("team_id")) && same(link.opt("related_login_name"), request.opt("account"))) {
					reply = login(new JSONObject().put("team_id", request.opt("team_id")).put("account", request.opt("account"))
							.put("password", link.opt("related_password")), user);
				}
			}
		} else if ("trial".equals(kind)) {
			JSONObject account = copy(request);
			merge(account, copy(mSeed.optJSONObject(entry.optString("template", "trial"))));
			if (mSeed.optJSONArray("accounts") == null) {
				mSeed.put("accounts", new JSONArray());
			}
			if (entry.has("next")) {
				account.put(entry.getString("next"), nextId(mSeed.getJSONArray("accounts"), entry.getString("next")));
			}
			alias(entry, account);
			JSONArray own = entry.optJSONArray("user");
			for (int i = 0; own != null && i < own.length(); i++) {
				account.getJSONObject("user").put(own.getString(i), account.opt(own.getString(i)));
			}
			mSeed.getJSONArray("accounts").put(account);
			reply = copy(account);
			reply.remove("user");
			reply.put("result", RESULT_OK).put("logic_server_ip", "127.0.0.1").put("logic_server_port", getPort());
		} else if ("seed".equals(kind)) {
			reply = copy(mSeed.optJSONObject(entry.getString("name")));
			reply.put("result", RESULT_OK);
		} else if (!account(entry, request)) {
			reply = copy(request).put("result", RESULT_LOGIN_FAILED);
		} else if ("create".equals(kind) && taken(store(entry), request, entry.optJSONObject("unique"))) {
			reply = copy(request).put("result", entry.getJSONObject("unique").getInt("result"));
		} else if ("create".equals(kind) && held(store(entry), request, entry.optJSONArray("reuse")) != null) {
			reply = copy(held(store(entry), request, entry.optJSONArray("reuse"))).put("result", RESULT_OK);
		} else if ("create".equals(kind)) {
			JSONArray store = store(entry);
			String key = entry.getString("id");
			JSONObject record = signedIn(entry.optJSONObject("defaults"), user[0]);
			merge(record, take(request, entry.optJSONArray("fields")));
			record.put(key, nextId(store, key));
			if (entry.has("code")) {
				record.put(entry.getString("code"), String.valueOf(1000 + mRandom.nextInt(9000)));
				System.out.println("CrmServer " + cmd + ": " + record);
			}
			stamp(entry, record);
			store.put(record);
			reply = copy(record).put("result", RESULT_OK);
			reply.remove(entry.optString("code"));
		} else if ("update".equals(kind) || "info".equals(kind) || "delete".equals(kind)) {
			JSONArray store = store(entry);
			String key = entry.getString("id");
			int index = find(store, key, request.opt(key));
			if (index < 0) {
				reply = copy(request).put("result", RESULT_NONE);
			} else if ("delete".equals(kind)) {
				store.remove(index);
				reply = copy(request).put("result", RESULT_OK);
			} else {
				JSONObject record = store.getJSONObject(index);
				if ("update".equals(kind)) {
					update(entry, record, request);
					stamp(entry, record);
				}
				reply = copy(record).put("result", RESULT_OK);
				join(entry, reply);
			}
		} else if ("list".equals(kind)) {
			JSONArray store = store(entry);
			JSONArray fields = entry.optJSONArray("fields");
			JSONArray filter = entry.optJSONArray("filter");
			JSONArray list = new JSONArray();
			for (int i = 0; i < store.length(); i++) {
				JSONObject record = store.getJSONObject(i);
				if (!within(record, request, entry.optJSONObject("range"))) {
					continue;
				}
				if (!cases(entry, record, request, user[0]) || !among(record, request, entry.optJSONObject("among"))) {
					continue;
				}
				if (!matches(record, request, filter) || !holds(record, signedIn(entry.optJSONObject("where"), user[0])) || !member(record, entry.optJSONObject("member"), user[0])) {
					continue;
				}
				if (fields == null) {
					list.put(copy(record));
					join(entry, list.getJSONObject(list.length() - 1));
				} else {
					JSONObject item = new JSONObject();
					for (int f = 0; f < fields.length(); f++) {
						String field = fields.getString(f);
						if (record.has(field)) {
							item.put(field, record.get(field));
						}
					}
					list.put(item);
				}
			}
			list = group(entry, list, request, user);
			for (int i = 0; i < list.length(); i++) {
				lookup(entry, list.getJSONObject(i));
			}
			reply = copy(request).put("result", RESULT_OK);
			if (entry.has("list")) {
				reply.put(entry.getString("list"), list);
			}
			if (entry.has("count")) {
				reply.put(entry.getString("count"), list.length());
			}
			JSONArray first = entry.optJSONArray("first");
			for (int f = 0; first != null && f < first.length(); f++) {
				String name = first.getString(f);
				reply.put(name, list.length() > 0 ? list.getJSONObject(0).opt(name) : Integer.valueOf(0));
			}
			alias(entry, reply);
		} else {
			reply = copy(request).put("result", known(entry, request) ? RESULT_OK : RESULT_NONE);
			change(entry, request, user[0]);
		}
		JSONArray then = entry == null ? null : entry.optJSONArray("then");
		for (int i = 0; then != null && i < then.length() && reply.optInt("result") < 20000; i++) {
			JSONObject step = copy(request);
			merge(step, reply);
			merge(reply, parse(answer(then.getString(i), step.toString(), user)));
		}
		if (entry != null && entry.optJSONObject("reply") != null) {
			merge(reply, entry.getJSONObject("reply"));
		}
		return entry != null && entry.optBoolean("silent") ? null : reply.toString();
	}

	/**
	 * After a create or update: each name of the entry's "now" gets the time in seconds, and each
	 * name of its "alias" object gets the value stored under the name it maps to.
	 */
	private void stamp(JSONObject entry, JSONObject record) throws JSONException {
		JSONArray now = entry.optJSONArray("now");
		for (int i = 0; now != null && i < now.length(); i++) {
			record.put(now.getString(i), System.currentTimeMillis() / 1000);
		}
		alias(entry, record);
		lookup(entry, record);
	}

	/**
	 * "lookup" {name: [store, key, field, other key]}: the name's value from the field (the name
	 * itself when none) of the record of that store that holds this record's key under the other
	 * key (the key itself when none).
	 */
	private void lookup(JSONObject entry, JSONObject record) throws JSONException {
		JSONObject lookup = entry.optJSONObject("lookup");
		Iterator<String> names = lookup == null ? null : lookup.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray ref = lookup.getJSONArray(name);
			JSONArray store = store(ref.getString(0));
			int index = find(store, ref.optString(3, ref.getString(1)), record.opt(ref.getString(1)));
			if (index >= 0) {
				record.put(name, store.getJSONObject(index).opt(ref.optString(2, name)));
			}
		}
	}

	/** An entry's "today" ({name: format}): each name the request lacks gets today's date in that format. */
	private static void today(JSONObject entry, JSONObject request) throws JSONException {
		JSONObject today = entry == null ? null : entry.optJSONObject("today");
		Iterator<String> names = today == null ? null : today.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			if (!request.has(name)) {
				request.put(name, new SimpleDateFormat(today.getString(name), Locale.US).format(new Date()));
			}
		}
	}

	/** Each name of the entry's "alias" object gets the value held under the name it maps to. */
	private static void alias(JSONObject entry, JSONObject record) throws JSONException {
		JSONObject alias = entry.optJSONObject("alias");
		if (alias != null) {
			Iterator<String> names = alias.keys();
			while (names.hasNext()) {
				String name = names.next();
				record.put(name, record.opt(alias.getString(name)));
			}
		}
	}

	/**
	 * The entry's "defaults" with each value "$name" replaced by the name's value of the signed-in
	 * user (left out when no one or no such value).
	 */
	private static JSONObject signedIn(JSONObject defaults, JSONObject user) throws JSONException {
		JSONObject record = copy(defaults);
		Iterator<String> names = copy(defaults).keys();
		while (names.hasNext()) {
			String name = names.next();
			Object value = record.get(name);
			if (value instanceof String && ((String) value).startsWith("$")) {
				Object own = user == null ? null : user.opt(((String) value).substring(1));
				if (own == null) {
					record.remove(name);
				} else {
					record.put(name, own);
				}
			}
		}
		return record;
	}

	/**
	 * Each name of the entry's "join" ({name: [store, key]}) gets the records of that store whose
	 * key equals the reply's.
	 */
	private void join(JSONObject entry, JSONObject reply) throws JSONException {
		JSONObject join = entry.optJSONObject("join");
		Iterator<String> names = join == null ? null : join.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray ref = join.getJSONArray(name);
			JSONArray store = store(ref.getString(0));
			JSONArray list = new JSONArray();
			for (int i = 0; i < store.length(); i++) {
				if (same(store.getJSONObject(i).opt(ref.getString(1)), reply.opt(ref.getString(1)))) {
					list.put(copy(store.getJSONObject(i)));
				}
			}
			reply.put(name, list);
		}
	}

	/** A record holds the values of "where" when it has each of them. */
	private static boolean holds(JSONObject record, JSONObject where) throws JSONException {
		Iterator<String> names = where == null ? null : where.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			if (!same(record.opt(name), where.get(name))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A list's "cases" ({name: {value: {"where", "member"}}}): a record is kept only when it also
	 * holds the "where" and "member" given under the request's value of name.
	 */
	private static boolean cases(JSONObject entry, JSONObject record, JSONObject request, JSONObject user) throws JSONException {
		JSONObject cases = entry.optJSONObject("cases");
		Iterator<String> names = cases == null ? null : cases.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONObject chosen = cases.getJSONObject(name).optJSONObject(request.optString(name));
			if (chosen != null && (!holds(record, signedIn(chosen.optJSONObject("where"), user))
					|| !member(record, chosen.optJSONObject("member"), user))) {
				return false;
			}
		}
		return true;
	}

	/** A list's "among" ({name: array}): the record's value of name is that of an item of the request's array. */
	private static boolean among(JSONObject record, JSONObject request, JSONObject among) throws JSONException {
		Iterator<String> names = among == null ? null : among.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray items = request.optJSONArray(among.getString(name));
			if (items == null || find(items, name, record.opt(name)) < 0) {
				return false;
			}
		}
		return true;
	}

	/** A list's "member" ({array: key}): the record's array holds an item with the signed-in account's key. */
	private static boolean member(JSONObject record, JSONObject member, JSONObject user) throws JSONException {
		Iterator<String> names = member == null ? null : member.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray items = record.optJSONArray(name);
			if (items == null || find(items, member.getString(name), user == null ? null : user.opt(member.getString(name))) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An entry's "account": false when no seeded account has the request's team_id, account and
	 * password (under the names they map to); else that account's sign-in values of the other
	 * names go into the request.
	 */
	private boolean account(JSONObject entry, JSONObject request) throws JSONException {
		JSONObject names = entry == null ? null : entry.optJSONObject("account");
		JSONArray accounts = mSeed.optJSONArray("accounts");
		for (int i = 0; names != null && accounts != null && i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (same(account.opt("team_id"), request.opt(names.optString("team_id")))
					&& same(account.opt("account"), request.opt(names.optString("account")))
					&& same(account.opt("password"), request.opt(names.optString("password")))) {
				JSONObject signIn = copy(mSeed.optJSONObject("login"));
				merge(signIn, account.optJSONObject("user"));
				Iterator<String> keys = names.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					if (signIn.has(name)) {
						request.put(names.getString(name), signIn.get(name));
					}
				}
				return true;
			}
		}
		return names == null;
	}

	/** An echo's "set", "add" and "remove" on the record of its "store" that the request names. */
	private void change(JSONObject entry, JSONObject request, JSONObject user) throws JSONException {
		if (entry == null || !entry.has("store")) {
			return;
		}
		JSONArray store = store(entry);
		int index = find(store, entry.getString("id"), request.opt(entry.getString("id")));
		for (String change : new String[] { "set", "add", "remove" }) {
			JSONObject names = index < 0 ? null : entry.optJSONObject(change);
			Iterator<String> arrays = names == null ? null : names.keys();
			while (arrays != null && arrays.hasNext()) {
				JSONObject record = store.getJSONObject(index);
				String name = arrays.next();
				String key = names.getString(name);
				if ("set".equals(change)) {
					record.put(name, request.opt(key));
					continue;
				}
				if (record.optJSONArray(name) == null) {
					record.put(name, new JSONArray());
				}
				JSONArray items = record.getJSONArray(name);
				Object own = request.has(key) ? request.get(key) : user == null ? null : user.opt(key);
				JSONArray asked = "add".equals(change) ? request.optJSONArray(name) : new JSONArray().put(new JSONObject().putOpt(key, own));
				for (int i = 0; asked != null && i < asked.length(); i++) {
					int at = find(items, key, asked.getJSONObject(i).opt(key));
					if ("add".equals(change) && at < 0) {
						items.put(asked.getJSONObject(i));
					} else if ("remove".equals(change) && at >= 0) {
						items.remove(at);
					}
				}
			}
		}
	}

	/**
	 * An echo whose entry has "known" ({name: [store, key]}) fails (20001) when no record of that
	 * store holds the request's value of name under key.
	 */
	private boolean known(JSONObject entry, JSONObject request) throws JSONException {
		JSONObject known = entry == null ? null : entry.optJSONObject("known");
		Iterator<String> names = known == null ? null : known.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray ref = known.getJSONArray(name);
			if (find(store(ref.getString(0)), ref.getString(1), request.opt(name)) < 0) {
				return false;
			}
		}
		return true;
	}

	/** A create with "unique" ({"names": [..], "result": N}) fails with N when a record matches on names. */
	private static boolean taken(JSONArray store, JSONObject request, JSONObject unique) throws JSONException {
		for (int i = 0; unique != null && i < store.length(); i++) {
			if (matches(store.getJSONObject(i), request, unique.getJSONArray("names"))) {
				return true;
			}
		}
		return false;
	}

	/** The record of the store holding the request's values of all the names ("reuse"), or null. */
	private static JSONObject held(JSONArray store, JSONObject request, JSONArray names) throws JSONException {
		for (int i = 0; names != null && i < store.length(); i++) {
			boolean all = true;
			for (int n = 0; n < names.length(); n++) {
				all &= same(store.getJSONObject(i).opt(names.getString(n)), request.opt(names.getString(n)));
			}
			if (all) {
				return store.getJSONObject(i);
			}
		}
		return null;
	}

	/** The request's values of the names of a create's "fields" (the whole request when none). */
	private static JSONObject take(JSONObject request, JSONArray fields) throws JSONException {
		JSONObject part = fields == null ? copy(request) : new JSONObject();
		for (int i = 0; fields != null && i < fields.length(); i++) {
			part.putOpt(fields.getString(i), request.opt(fields.getString(i)));
		}
		return part;
	}

	/**
	 * An update with "only" ({name: {value: [names]}}) sets just the names listed under the
	 * request's value of name, dropping those the request lacks; other values set the whole request.
	 */
	private static void update(JSONObject entry, JSONObject record, JSONObject request) throws JSONException {
		JSONObject only = entry.optJSONObject("only");
		String by = only == null ? null : only.keys().next();
		JSONArray names = by == null ? null : only.getJSONObject(by).optJSONArray(String.valueOf(request.opt(by)));
		if (names == null) {
			merge(record, request);
		}
		for (int i = 0; names != null && i < names.length(); i++) {
			record.put(names.getString(i), request.opt(names.getString(i)));
		}
	}

	/** A record lies within "range" ({field: [from, to]}) when its field is from the request's from to its to. */
	private static boolean within(JSONObject record, JSONObject request, JSONObject range) throws JSONException {
		Iterator<String> names = range == null ? null : range.keys();
		while (names != null && names.hasNext()) {
			String name = names.next();
			JSONArray ends = range.getJSONArray(name);
			long value = record.optLong(name, -1);
			if (value < request.optLong(ends.getString(0)) || value > request.optLong(ends.getString(1), Long.MAX_VALUE)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A list with "group" ({name: field}) gives one item per value of the field among its records,
	 * holding it under name; "sum" ({name: [field, where]}) adds up per item that field of its
	 * records that hold the values of where ("" counts them); "with" (names of grouped list entries)
	 * adds the totals of their items, answered to the same request, to the items of the same name.
	 */
	private JSONArray group(JSONObject entry, JSONArray list, JSONObject request, JSONObject[] user) throws JSONException {
		JSONObject group = entry.optJSONObject("group");
		if (group == null) {
			return list;
		}
		String name = group.keys().next();
		JSONObject sum = entry.optJSONObject("sum");
		Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject record = list.getJSONObject(i);
			String value = String.valueOf(record.opt(group.getString(name)));
			if (!items.containsKey(value)) {
				items.put(value, new JSONObject().put(name, record.opt(group.getString(name))));
			}
			Iterator<String> totals = sum == null ? null : sum.keys();
			while (totals != null && totals.hasNext()) {
				String total = totals.next();
				String field = sum.getJSONArray(total).getString(0);
				boolean counted = holds(record, sum.getJSONArray(total).optJSONObject(1));
				double add = !counted ? 0 : field.isEmpty() ? 1 : record.optDouble(field, 0);
				items.get(value).put(total, items.get(value).optDouble(total, 0) + add);
			}
		}
		JSONArray with = entry.optJSONArray("with");
		for (int w = 0; with != null && w < with.length(); w++) {
			JSONObject other = mCommands.getJSONObject(with.getString(w));
			JSONArray theirs = parse(answer(with.getString(w), request.toString(), user)).getJSONArray(other.getString("list"));
			for (int i = 0; i < theirs.length(); i++) {
				String value = String.valueOf(theirs.getJSONObject(i).opt(name));
				if (!items.containsKey(value)) {
					items.put(value, new JSONObject());
				}
				merge(items.get(value), theirs.getJSONObject(i));
			}
		}
		return new JSONArray(items.values());
	}

	/**
	 * A record is listed when it holds the request's value of each name of the entry's "filter"
	 * that the request names.
	 */
	private static boolean matches(JSONObject record, JSONObject request, JSONArray filter) throws JSONException {
		for (int i = 0; filter != null && i < filter.length(); i++) {
			if (request.has(filter.getString(i)) && !same(record.opt(filter.getString(i)), request.opt(filter.getString(i)))) {
				return false;
			}
		}
		return true;
	}

	private JSONObject login(JSONObject request, JSONObject[] user) throws JSONException {
		JSONArray accounts = mSeed.optJSONArray("accounts");
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (same(account.opt("team_id"), request.opt("team_id"))
					&& same(account.opt("account"), request.opt("account"))
					&& same(account.opt("password"), request.opt("password"))) {
				JSONObject reply = copy(mSeed.optJSONObject("login"));
				merge(reply, account.optJSONObject("user"));
				user[0] = account.optJSONObject("user");
				return reply.put("result", RESULT_OK);
			}
		}
		return new JSONObject().put("result", RESULT_LOGIN_FAILED);
	}

	private JSONArray store(JSONObject entry) throws JSONException {
		return store(entry.getString("store"));
	}

	/** The store of that name, made empty when the seed has none. */
	private JSONArray store(String name) throws JSONException {
		JSONObject stores = mSeed.getJSONObject("stores");
		if (stores.optJSONArray(name) == null) {
			stores.put(name, new JSONArray());
		}
		return stores.getJSONArray(name);
	}

	private static int find(JSONArray store, String key, Object value) throws JSONException {
		for (int i = 0; i < store.length(); i++) {
			if (same(store.getJSONObject(i).opt(key), value)) {
				return i;
			}
		}
		return -1;
	}

	private static long nextId(JSONArray store, String key) throws JSONException {
		long max = 0;
		for (int i = 0; i < store.length(); i++) {
			max = Math.max(max, store.getJSONObject(i).optLong(key, 0));
		}
		return max + 1;
	}

	/** Equal as text, so 5 and "5" match; null matches nothing. */
	private static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	private static JSONObject parse(String json) {
		try {
			return json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return object == null ? new JSONObject() : new JSONObject(object.toString());
	}

	private static void merge(JSONObject target, JSONObject source) throws JSONException {
		if (source == null) {
			return;
		}
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			target.put(key, source.get(key));
		}
	}

	private static JSONObject readJson(File file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts the stand-in on the app's login port 49850 and waits. */
	public static void main(String[] args) throws Exception {
		CrmServer server = new CrmServer(49850);
		server.start();
		System.out.println("CRM server stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

}
