/*
 * Stand-in for the home TV-recording server that the app talks to, which cannot be had here.
 * It is written from the app's own calls (the service class in the app's top package): the same
 * paths, request bodies and element names. It keeps a schedule, recording requests, recordings and
 * streamers in memory and computes every answer from them; it records and transcodes nothing.
 *
 * Run from the project root:  java stubs/TvServer.java PORT USER PASSWORD
 * Tests start it in process: new TvServer(0, user, password).start().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TvServer {

	static final Path DIR = Paths.get("stubs");
	static final int DAYS = 4;
	static final long TICKS_AT_EPOCH = 621355968000000000L;

	static class Channel {
		String callsign;
		long id;
		int number;
		List<String[]> templates = new ArrayList<String[]>();
	}

	static class Programme {
		long id, channelId, seriesId, start, stop;
		String title, episode, type, description, actors, filename;
		boolean hd;
		int rating;
	}

	static class Request {
		long id, serviceId, seriesId, priority;
		String type, title;
	}

	static class Recording {
		long id, programmeId, requestId;
		String type;
	}

	private final String user;
	private final String password;
	private final HttpServer http;
	private final List<Channel> channels = new ArrayList<Channel>();
	private final Map<Long, Programme> programmes = new LinkedHashMap<Long, Programme>();
	private final List<Programme> recorded = new ArrayList<Programme>();
	private final Map<Long, Request> requests = new LinkedHashMap<Long, Request>();
	private final Map<Long, Recording> recordings = new LinkedHashMap<Long, Recording>();
	private final Map<Long, Integer> streamers = new HashMap<Long, Integer>();
	private String token = "";
	private long nextId = 1;

	public TvServer(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		loadData();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		TvServer server = new TvServer(Integer.parseInt(args[0]), args[1], args[2]).start();
		System.out.println("TV server listening on http://127.0.0.1:" + server.port() + "/");
	}

	public TvServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/**
	 * Lays out each channel's templates, in turn, from the start of yesterday for DAYS days. The
	 * first two programmes of each channel are recordings already made.
	 */
	private void loadData() throws IOException {
		Channel channel = null;
		for (String line : Files.readAllLines(DIR.resolve("tvdata.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("C")) {
				channel = new Channel();
				channel.callsign = f[1];
				channel.id = Long.parseLong(f[2]);
				channel.number = Integer.parseInt(f[3]);
				channels.add(channel);
			} else if (f[0].equals("P")) {
				channel.templates.add(f);
			}
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, -1);
		long begin = day.getTimeInMillis();
		long end = begin + DAYS * 24 * 3600000L;
		for (Channel c : channels) {
			long time = begin;
			for (int n = 0; time < end; n++) {
				String[] t = c.templates.get(n % c.templates.size());
				Programme p = new Programme();
				p.id = 1000 + programmes.size();
				p.channelId = c.id;
				p.title = t[1];
				p.episode = t[2].isEmpty() ? "" : t[2] + " " + (n / c.templates.size() + 1);
				p.type = t[3];
				p.start = time;
				p.stop = time + Long.parseLong(t[4]) * 60000;
				p.seriesId = Long.parseLong(t[5]);
				p.hd = Boolean.parseBoolean(t[6]);
				p.description = t[7];
				p.actors = t[8];
				p.rating = (int) (p.id % 11);
				programmes.put(p.id, p);
				if (n < 2) {
					p.filename = "/srv/recordedtv/" + c.callsign.replace(' ', '_') + "_" + p.id + ".wtv";
					recorded.add(p);
				}
				time = p.stop;
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				route(exchange, path, query, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange exchange, String path, Map<String, String> query, String body) throws Exception {
		if (path.equals("/ping")) {
			sendXml(exchange, "<pingresponse result=\"NEED_PASSWORD\"/>", false);
			return;
		}
		if (path.equals("/images/thumbnail.png")) {
			send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("thumbnail.png")));
			return;
		}
		if (path.startsWith("/httplivestream/")) {
			Integer quality = streamers.get(Long.parseLong(path.split("/")[2]));
			if (quality == null || !token.equals(query.get("token"))) {
				send(exchange, 404, "text/plain", "No such stream".getBytes(StandardCharsets.UTF_8));
			} else {
				// A placeholder playlist: no transcoder stands behind it.
				String playlist = "#EXTM3U\n# quality " + quality + "\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";
				send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		if (!path.startsWith("/xml/")) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String call = path.substring(5);
		if (call.equals("login64")) {
			boolean ok = user.equals(decode(query.get("un"))) && password.equals(decode(query.get("pw")));
			token = ok ? UUID.randomUUID().toString() : "";
			sendXml(exchange, "<loginresponse result=\"" + (ok ? "OK" : "FAILED") + "\" token=\"" + token + "\"/>", false);
			return;
		}
		if (token.isEmpty() || !token.equals(query.get("token"))) {
			send(exchange, 403, "text/plain", "Invalid token".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Every list call also answers under its path plus "/zip", deflated and Base64-encoded.
		boolean zip = call.endsWith("/zip");
		if (zip) {
			call = call.substring(0, call.length() - 4);
		}
		while (call.endsWith("/")) {
			call = call.substring(0, call.length() - 1);
		}
		String[] parts = call.split("/");
		if (call.equals("channels/all")) {
			StringBuilder xml = new StringBuilder("<ArrayOfTVService>");
			for (Channel c : channels) {
				xml.append("<TVService>").append(el("Callsign", c.callsign)).append(el("UniqueId", c.id))
						.append(el("LogoUri", "")).append(el("MCChannelNumber", c.number)).append("</TVService>");
			}
			sendXml(exchange, xml.append("</ArrayOfTVService>").toString(), zip);
		} else if (call.equals("programmes/nodescription/byepgrequest")) {
			Document request = parse(body);
			long channelId = Long.parseLong(text(request, "TVServiceID"));
			long from = fromTicks(Long.parseLong(text(request, "StartTime")));
			long to = fromTicks(Long.parseLong(text(request, "StopTime")));
			List<Programme> found = new ArrayList<Programme>();
			for (Programme p : programmes.values()) {
				if (p.channelId == channelId && p.start >= from && p.start < to) {
					found.add(p);
				}
			}
			sendXml(exchange, programmeList("ArrayOfTVProgramme", found), zip);
		} else if (call.equals("programmes/search")) {
			String[] words = text(parse(body), "TextToSearch").toLowerCase(Locale.ROOT).trim().split("\\s+");
			List<Programme> found = new ArrayList<Programme>();
			for (Programme p : programmes.values()) {
				String all = (p.title + " " + p.episode + " " + p.description + " " + p.actors).toLowerCase(Locale.ROOT);
				boolean match = true;
				for (String word : words) {
					match &= all.contains(word);
				}
				if (match) {
					found.add(p);
				}
			}
			sendXml(exchange, programmeList("ArrayOfTVProgramme", found), zip);
		} else if (parts.length == 3 && call.startsWith("programme/getinfo/")) {
			Programme p = programmes.get(Long.parseLong(parts[2]));
			String host = exchange.getRequestHeaders().getFirst("Host");
			List<Programme> others = new ArrayList<Programme>();
			for (Programme other : programmes.values()) {
				if (p.seriesId != 0 && other.seriesId == p.seriesId && other.id != p.id) {
					others.add(other);
				}
			}
			sendXml(exchange, "<ProgrammeInfoResponse><TVProgrammeInfoBlob>" + el("Description", p.description)
					+ el("GuideImageUri", "http://" + host + "/images/thumbnail.png") + el("Actors", p.actors)
					+ "</TVProgrammeInfoBlob>" + programmeList("OtherShowingsInSeries", others) + "</ProgrammeInfoResponse>", zip);
		} else if (call.equals("recordings")) {
			StringBuilder xml = new StringBuilder("<RecordingsResponse><RPRequests>");
			for (Request r : requests.values()) {
				xml.append("<RPRequest>").append(el("ID", r.id)).append(el("RequestType", r.type)).append(el("Title", r.title))
						.append(el("ServiceID", r.serviceId)).append(el("Priority", r.priority)).append(el("SeriesID", r.seriesId))
						.append("</RPRequest>");
			}
			xml.append("</RPRequests>");
			sendXml(exchange, xml.append(recordingList(recordings.values())).append("</RecordingsResponse>").toString(), zip);
		} else if (call.equals("recordedtv")) {
			sendXml(exchange, programmeList("ArrayOfTVProgramme", recorded), zip);
		} else if (call.equals("record/byrecordingrequest")) {
			sendXml(exchange, record(parse(body)), zip);
		} else if (parts.length == 2 && parts[0].equals("cancelrecording")) {
			Recording recording = recordings.remove(Long.parseLong(parts[1]));
			if (recording != null && recording.type.equals("OneTime")) {
				requests.remove(recording.requestId);
			}
			sendText(exchange, recording != null ? "OK" : "FAILED");
		} else if (parts.length == 2 && parts[0].equals("cancelrequest")) {
			long requestId = Long.parseLong(parts[1]);
			if (requests.remove(requestId) == null) {
				sendText(exchange, "Invalid Request ID");
			} else {
				recordings.values().removeIf(r -> r.requestId == requestId);
				sendText(exchange, "OK");
			}
		} else if (call.equals("mediastream/start/bymediastreamingrequest")) {
			Document request = parse(body);
			String file = text(request, "InputFile");
			boolean held = false;
			for (Programme p : recorded) {
				held |= p.filename.equals(file);
			}
			String xml;
			if (held) {
				long id = nextId++;
				streamers.put(id, Integer.parseInt(text(request, "Quality")));
				xml = el("Success", true) + el("Completed", true) + el("StreamerID", id)
						+ el("LiveStreamingIndexPath", "/httplivestream/" + id + "/index.m3u8") + el("ErrorText", "");
			} else {
				xml = el("Success", false) + el("Completed", false) + el("StreamerID", 0)
						+ el("ErrorText", "The file " + file + " is not a recording on this server");
			}
			sendXml(exchange, "<MediaStreamingResult>" + xml + "</MediaStreamingResult>", false);
		} else if (parts.length == 3 && call.startsWith("mediastream/stop/")) {
			sendText(exchange, streamers.remove(Long.parseLong(parts[2])) != null ? "OK" : "FAILED");
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * OneTime schedules the programme; Series schedules the series' programmes not yet over, as the
	 * subtype says. One tuner: a programme that overlaps a recording on another channel is left out
	 * and reported as a conflict.
	 */
	private String record(Document request) {
		Programme chosen = programmes.get(Long.parseLong(text(request, "TVProgrammeID")));
		String type = text(request, "RequestType");
		String subType = text(request, "SeriesRequestSubType");
		if (chosen == null || (type.equals("Series") && chosen.seriesId == 0)) {
			return recordingResult(false, false, chosen == null ? "No such programme" : "The programme is not part of a series", new ArrayList<Recording>());
		}
		List<Programme> wanted = new ArrayList<Programme>();
		if (type.equals("Series")) {
			Calendar chosenTime = Calendar.getInstance();
			chosenTime.setTimeInMillis(chosen.start);
			long now = System.currentTimeMillis();
			for (Programme p : programmes.values()) {
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(p.start);
				boolean sameChannel = p.channelId == chosen.channelId;
				boolean sameTime = time.get(Calendar.HOUR_OF_DAY) == chosenTime.get(Calendar.HOUR_OF_DAY)
						&& time.get(Calendar.MINUTE) == chosenTime.get(Calendar.MINUTE);
				boolean fits = subType.equals("AnyChannelAnyTime") || (sameChannel && (subType.equals("ThisChannelAnyTime") || sameTime));
				if (p.seriesId == chosen.seriesId && fits && (p.stop > now || p == chosen)) {
					wanted.add(p);
				}
			}
		} else {
			wanted.add(chosen);
		}
		Request r = new Request();
		r.id = nextId++;
		r.type = type;
		r.title = chosen.title;
		r.serviceId = chosen.channelId;
		r.seriesId = type.equals("Series") ? chosen.seriesId : 0;
		r.priority = requests.size() + 1;
		boolean conflicts = false;
		List<Recording> added = new ArrayList<Recording>();
		for (Programme p : wanted) {
			boolean scheduled = false;
			boolean clash = false;
			for (Recording existing : recordings.values()) {
				Programme q = programmes.get(existing.programmeId);
				scheduled |= q == p;
				clash |= q.channelId != p.channelId && q.start < p.stop && p.start < q.stop;
			}
			conflicts |= clash;
			if (!scheduled && !clash) {
				Recording recording = new Recording();
				recording.id = nextId++;
				recording.programmeId = p.id;
				recording.requestId = r.id;
				recording.type = type;
				recordings.put(recording.id, recording);
				added.add(recording);
			}
		}
		if (added.isEmpty()) {
			return recordingResult(false, conflicts, conflicts ? "Conflicts with existing recordings" : "Already scheduled", added);
		}
		requests.put(r.id, r);
		return recordingResult(true, conflicts, "", added);
	}

	private String recordingResult(boolean success, boolean conflicts, String error, List<Recording> added) {
		return "<RecordingResponse><RecordingResult>" + el("Success", success) + el("WereConflicts", conflicts)
				+ el("RequestResult", success ? "Succeeded" : "Failed") + el("ErrorMessage", error) + "</RecordingResult>"
				+ recordingList(added) + "</RecordingResponse>";
	}

	/**
	 * The recordings as RPRecording elements, then the programme of each as a TVProgramme.
	 */
	private String recordingList(Iterable<Recording> list) {
		StringBuilder xml = new StringBuilder("<RPRecordings>");
		List<Programme> recordedProgrammes = new ArrayList<Programme>();
		for (Recording r : list) {
			xml.append("<RPRecording>").append(el("Id", r.id)).append(el("TVProgrammeID", r.programmeId))
					.append(el("RPRequestID", r.requestId)).append(el("RequestType", r.type)).append("</RPRecording>");
			recordedProgrammes.add(programmes.get(r.programmeId));
		}
		return xml.append("</RPRecordings>").append(programmeList("TVProgrammes", recordedProgrammes)).toString();
	}

	private String programmeList(String tag, List<Programme> list) {
		StringBuilder xml = new StringBuilder("<" + tag + ">");
		for (Programme p : list) {
			xml.append("<TVProgramme>").append(el("Id", p.id)).append(el("Title", p.title));
			if (!p.episode.isEmpty()) {
				xml.append(el("EpisodeTitle", p.episode));
			}
			xml.append(el("ProgramType", p.type)).append(el("StarRating", p.rating)).append(el("StartTime", toTicks(p.start)))
					.append(el("StopTime", toTicks(p.stop))).append(el("ServiceID", p.channelId)).append(el("SeriesID", p.seriesId))
					.append(el("IsHD", p.hd));
			if (p.filename != null) {
				xml.append(el("Filename", p.filename));
			}
			xml.append("</TVProgramme>");
		}
		return xml.append("</" + tag + ">").toString();
	}

	static long toTicks(long millis) {
		return millis * 10000 + TICKS_AT_EPOCH;
	}

	static long fromTicks(long ticks) {
		return (ticks - TICKS_AT_EPOCH) / 10000;
	}

	static String el(String tag, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + text + "</" + tag + ">";
	}

	static String decode(String base64) {
		return base64 == null ? null : new String(Base64.getUrlDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
	}

	/**
	 * Parsed from text, since the app declares utf-16 in its prolog but sends UTF-8 bytes.
	 */
	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static String text(Document document, String tag) {
		Node node = document.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent();
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private void sendXml(HttpExchange exchange, String xml, boolean zip) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		if (zip) {
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
				out.write(bytes);
			}
			bytes = Base64.getEncoder().encode(deflated.toByteArray());
		}
		send(exchange, 200, zip ? "text/plain" : "text/xml; charset=utf-8", bytes);
	}

	private void sendText(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
