/*
 * Client for a media server's XML-over-HTTP API. Each call builds a URL from the configured server
 * URL, an "xml/<path>" part and the token that login stores, then reads the returned DOM document
 * with the getText, getLong, getInt and getBoolean helpers. The token, the channel list and the
 * recordings list are static, so every instance shares them. getChannels and getRecordings fill
 * the two lists lazily; recording and cancelling calls update the recordings list, and reset
 * clears all three. Programme parsing looks up channels and recorded status in these lists, so
 * login, getChannels and getRecordings are expected to have run first.
 */
package grrr.android.remotetv;

import grrr.android.remotetv.http.WebClient;
import grrr.android.remotetv.http.serialization.RecordingRequestSerializer;
import grrr.android.remotetv.http.urlconnection.GzipWebClient;
import grrr.android.remotetv.http.urlconnection.HttpWebClient;
import grrr.android.remotetv.model.Channel;
import grrr.android.remotetv.model.KeepUntilType;
import grrr.android.remotetv.model.Programme;
import grrr.android.remotetv.model.RecordedProgramme;
import grrr.android.remotetv.model.RecordingRequest;
import grrr.android.remotetv.model.RecordingRequestType;
import grrr.android.remotetv.model.RemotePotatoStreamResult;
import grrr.android.remotetv.model.SeriesRequestType;
import grrr.android.remotetv.net.ClientFactory;
import grrr.android.remotetv.net.UrlValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RemotePotatoService {
	
	/**
	 * Updated only when a login reports OK; a failed login leaves the previous time in place.
	 */
	public static Date lastLoginTime;
	/**
	 * Appended as the token query parameter to every API URL except ping and login.
	 */
	private static String token = "";
	public static String pingPath = "ping";
	/**
	 * An empty list is treated as "not loaded", so getChannels refetches until it gets at least
	 * one channel.
	 */
	private static List channels = new ArrayList();
	/**
	 * Cache of scheduled recordings, also shared by all instances. As with channels, emptiness
	 * means "not loaded", and several cancel calls remove entries from it.
	 */
	private static List recordings = new ArrayList();
	private String channelsPath = "channels/all";
	private final String zipSuffix = "/zip";
	private ClientSettings settings;
	
	private ClientFactory clientFactory;
	
	public RemotePotatoService(ClientSettings settings, ClientFactory clientFactory) {
		this.settings = settings;
		this.clientFactory = clientFactory;
	}
	
	/**
	 * Reads the first RecordingResult element. Missing Success or WereConflicts children give
	 * false, and missing text fields give null.
	 */
	private RecordingResult parseRecordingResult(Document resultsDocument) {
		
		Element result = (Element) resultsDocument.getElementsByTagName("RecordingResult").item(0);
		RecordingResult recordingResult = new RecordingResult();
		recordingResult.success = getBoolean(result, "Success");
		recordingResult.hasConflicts = getBoolean(result, "WereConflicts");
		recordingResult.detail = getText(result, "RequestResult");
		recordingResult.message = getText(result, "ErrorMessage");
		
		return recordingResult;
	}

	/**
	 * Cancels the whole recording request behind the programme. On success, every cached recording
	 * with the same RecordingRequestId is dropped. For example, three cached episodes sharing
	 * request id 7 are all removed.
	 */
	private RecordingResponse cancelSeriesRecording(RecordedProgramme programme) throws IOException, ParserConfigurationException, SAXException {
		String url = String.format("%sxml/%s?token=%s",getSettings().getServerUrl(), "cancelrequest/" + programme.RecordingRequestId, token);
		String xml = getClient().fetch(url);
		RecordingResponse result = new RecordingResponse(xml);
		
		if (result == null || !result.success) {
			return result;
		}
		
		// Matches are collected first and removed afterwards, because removing from a list while
		// iterating it with an Iterator throws ConcurrentModificationException.
		List remove = new ArrayList();
		for (Iterator iterator = recordings.iterator(); iterator.hasNext();) {
			RecordedProgramme recorded = (RecordedProgramme)iterator.next();
			if (recorded.RecordingRequestId == programme.RecordingRequestId) {
				remove.add(recorded);
			}
		}
		for (Iterator iterator = remove.iterator(); iterator.hasNext();) {
			RecordedProgramme recorded = (RecordedProgramme)iterator.next();
			recordings.remove(recorded);
		}
		
		return result;
	}

	/**
	 * A missing UniqueId or MCChannelNumber gives -1.
	 */
	private Channel parseChannel(Element channelElement) {
		String name = getText(channelElement, "Callsign");
		long id = getLong(channelElement, "UniqueId");
		String icon = getText(channelElement, "LogoUri");				
		int channelNo = getInt(channelElement, "MCChannelNumber");
		return new Channel(name, id, icon, channelNo);
	}
	
	/**
	 * Each programme gets its recorded flags from the recordings cache, so that cache must be
	 * loaded before parsing for the flags to be correct.
	 */
	private List parseProgrammes(NodeList programmes) {
		List parsedProgrammes = new ArrayList();
		for (int i = 0; i < programmes.getLength(); i++) {				
			Programme parsedProgramme = new Programme();
			Element programme = (Element) programmes.item(i);
			fillProgramme(programme, parsedProgramme);
			updateRecordedStatus(parsedProgramme);
			parsedProgrammes.add(parsedProgramme);
		}	
		return parsedProgrammes;
	}

	/**
	 * Every TVProgramme in the document becomes a RecordedProgramme marked as recorded. Its
	 * recording ids come from the first RPRecording whose TVProgrammeID equals the programme's Id.
	 * With no match, those ids keep their defaults, but IsRecorded is still set.
	 */
	private void collectRecordings(List parsedProgrammes, Document programmeDocument) {
		NodeList programmes = programmeDocument.getElementsByTagName("TVProgramme");	
		NodeList recordedProgrammes = programmeDocument.getElementsByTagName("RPRecording");	
		for (int i = 0; i < programmes.getLength(); i++) {				
			RecordedProgramme parsedProgramme = new RecordedProgramme();
			Element programme = (Element) programmes.item(i);
			fillProgramme(programme, parsedProgramme);
			
			for (int j = 0; j < recordedProgrammes.getLength(); j++) {
				Element recordedProg = (Element) recordedProgrammes.item(j);
				String progIdInProg = getText(recordedProg, "TVProgrammeID");
				String progIdInProgramme = parsedProgramme.ProgrammeId; 
				if (progIdInProg.equals(progIdInProgramme)) {
					parsedProgramme.RecordingId = getLong(recordedProg, "Id"); 			
					parsedProgramme.RecordingRequestId = getLong(recordedProg, "RPRequestID");
					// toUpperCase makes the check ignore case, so "Series" and "SERIES" both mark
					// the recording as part of a series.
					parsedProgramme.IsRecordedAsSeries = getText(recordedProg, "RequestType").toUpperCase().equals("SERIES");
					break;
				}
			}		
			
			parsedProgramme.IsRecorded = true;
			
			parsedProgrammes.add(parsedProgramme);
		}	
	}

	/**
	 * Start and stop times arrive as ticks and are turned into dates by TickConverter. Missing
	 * numeric fields become -1, through getLong and getInt.
	 */
	private void fillProgramme(Element programme, Programme parsedProgramme) {
		long startDate = getLong(programme, "StartTime");
		long stopDate = getLong(programme, "StopTime");
		long channelId = getLong(programme, "ServiceID");
		
		parsedProgramme.Name = getText(programme, "Title");
		parsedProgramme.SubTitle = getText(programme, "EpisodeTitle");
		parsedProgramme.ProgrammeType = getText(programme, "ProgramType");
		parsedProgramme.Rating = getInt(programme, "StarRating");
		parsedProgramme.ProgrammeId = getText(programme, "Id");
		parsedProgramme.SeriesId = getLong(programme, "SeriesID");
		parsedProgramme.IsHd = getBoolean(programme, "IsHD");
		parsedProgramme.startTime = new TickConverter().fromTicks(startDate);
		parsedProgramme.endTime = new TickConverter().fromTicks(stopDate);
		parsedProgramme.Filename = getText(programme, "Filename");
		parsedProgramme.Description = getText(programme, "Description");
		
		// A missing ServiceID leaves Channel untouched. A ServiceID that matches no cached
		// channel, for example because channels are not loaded yet, sets Channel to null.
		if (channelId != -1) {
			// the last channel with a matching id wins
			Channel displayedChannel = null;
			for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
				Channel chan = (Channel)iterator.next();
				
				if (chan.ChannelId == channelId) {
					displayedChannel = chan;
				}
			}
	
			parsedProgramme.Channel = displayedChannel;		
		}
	}

	/**
	 * Copies keep-until, series subtype, padding and first-run settings from ClientSettings onto
	 * the request, overwriting any values the caller set, SeriesRequestSubType included.
	 */
	private RecordingResult sendRecordingRequest(RecordingRequest request) throws IOException, ParserConfigurationException, SAXException {
		
		request.KeepUntil = KeepUntilType.valueOf(getSettings().getKeepFor());
		request.SeriesRequestSubType = SeriesRequestType.valueOf(getSettings().getSeriesRequestType());
		request.Prepadding = getSettings().getPreRecordingPadding();
		request.Postpadding = getSettings().getPostRecordingPadding();
		request.FirstRunOnly = getSettings().isNewEpisodesOnly();
		
		
		String requestXml = new RecordingRequestSerializer().serialize(request);
		
		// The server URL must end with a slash, since the path is appended directly. With
		// compression on, the result is "<server>xml/record/byrecordingrequest/zip?token=<token>",
		// and the body is sent through the matching gzip client.
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "record/byrecordingrequest",token);
		Document resultsDocument = createClient().fetchXmlWithBody(url,requestXml);
		
		RecordingResult parseRecordingResult = parseRecordingResult(resultsDocument);
		// On success the recordings that come back are cached.
		if (parseRecordingResult.success) {
			// The returned recordings are appended to the cache, not swapped in.
			storeRecordings(resultsDocument);
		}
		
		return parseRecordingResult;
	}

	/**
	 * Cancels a single recording by its RecordingId. On success, the programme is removed from the
	 * cache by equals.
	 */
	private RecordingResponse cancelRecording(RecordedProgramme programme) throws IOException, ParserConfigurationException, SAXException {
		String url = String.format("%sxml/%s?token=%s",getSettings().getServerUrl(), "cancelrecording/" + programme.RecordingId, token);
		String xml = getClient().fetch(url);
		RecordingResponse result = new RecordingResponse(xml);
		
		if (result.success) {
			recordings.remove(programme);
		}
		
		return result;
	}

	/**
	 * The parameter shadows the static field, hence this.recordings for the cache.
	 */
	private void storeRecordings(Document recordings) {
		List temp = new ArrayList();
		collectRecordings(temp, recordings);
		this.recordings.addAll(temp);
	}

	/**
	 * Takes the first cached channel whose id equals ServiceId. If none matches, or channels are
	 * not loaded, Channel stays unset.
	 */
	private void assignChannel(RecordingRequest request) {
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			Channel channel = (Channel)iterator.next();
			if (channel.ChannelId == request.ServiceId) {
				request.Channel = channel;
				break;
			}
		}
	}

	/**
	 * Adds "/zip" to the path when compression is enabled. Callers pair it with createClient so
	 * the client matches the compressed response.
	 */
	private String withZipSuffix(String url) {
		return getSettings().isCompressionEnabled() ? url + zipSuffix : url;
	}

	private RecordingRequestType parseRecordingRequestType(String recording) {
		// valueOf needs the exact enum constant name and throws IllegalArgumentException for any
		// other text; only null maps to Unknown.
		return recording != null ? RecordingRequestType.valueOf(recording) : RecordingRequestType.Unknown;
	}
	
	/**
	 * Picks the client from the compression setting, which keeps it in step with withZipSuffix.
	 * getClient instead uses the injected factory and serves the calls without the suffix.
	 */
	private WebClient createClient() {
		return getSettings().isCompressionEnabled() ? new GzipWebClient() : new HttpWebClient();
	}

	private WebClient getClient() {
		return clientFactory.createClient();
	}

	/**
	 * & is replaced first so the entities added later are not escaped again. For example, "a<b"
	 * becomes "a&lt;b"; done last, it would become "a&amp;lt;b".
	 */
	private String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Absent field gives -1; text that is not a whole number throws NumberFormatException.
	 */
	public long getLong(Element programme, String field) {
		String longStr = getText(programme, field);
		return longStr != null ? Long.parseLong(longStr) : -1;
	}
	
	/**
	 * Cancels the request by ID. On success, the loop adds every cached recording to the removal
	 * list with no filter, so the whole cache is emptied and the next getRecordings refetches it.
	 * Any exception is printed and null is returned.
	 */
	public RecordingResponse cancelRequest(RecordingRequest request) {
		String url = String.format("%sxml/%s?token=%s",getSettings().getServerUrl(), "cancelrequest/" + request.ID, token);			
		try {
			String xml = getClient().fetch(url);
			RecordingResponse result = new RecordingResponse(xml);
			if (result.success) {
				List remove = new ArrayList();
				for (Iterator iterator = recordings.iterator(); iterator.hasNext();) {
					RecordedProgramme recorded = (RecordedProgramme)iterator.next();
						remove.add(recorded);
				}
				recordings.removeAll(remove);
			}
			return result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the first cached recording with this ProgrammeId and cancels its whole request.
	 * Returns null without a server call when none is cached.
	 */
	public RecordingResponse cancelSeriesByProgrammeId(String id) throws IOException, ParserConfigurationException, SAXException {
		RecordedProgramme programme = null;
		for (Iterator iterator = recordings.iterator(); iterator.hasNext();) {
			RecordedProgramme candidate = (RecordedProgramme)iterator.next();
			if (candidate.ProgrammeId.equals(id)) {
				programme = candidate;
				break;
			}
		}
		return programme != null ? cancelSeriesRecording(programme) : null;
	}

	public ClientSettings getSettings() {
		return settings;
	}

	/**
	 * The filename is XML-escaped into the request body, and streamType becomes the Quality value.
	 * The returned index path is made absolute against the server URL.
	 */
	public RemotePotatoStreamResult requestStream(Programme programme, Integer streamType) throws IOException, ParserConfigurationException, SAXException {
		String url = String.format("%sxml/%s?token=%s",getSettings().getServerUrl(), "mediastream/start/bymediastreamingrequest", token);
		String streamRequest = String.format("<?xml version=\"1.0\" encoding=\"utf-16\"?><MediaStreamingRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><StreamingType>HttpLiveStreaming</StreamingType><InputFile>%s</InputFile><Quality>%s</Quality><StartAt>0</StartAt><UseAudioStreamIndex>0</UseAudioStreamIndex><UseCustomParameters>false</UseCustomParameters><ClientID>android</ClientID><AspectRatio>16:9</AspectRatio><CustomParameters/><ClientDevice>browser</ClientDevice></MediaStreamingRequest>",escapeXml(programme.Filename),streamType);
		Document streamXml = getClient().fetchXmlWithBody(url,streamRequest);
		
		Element streamResult = (Element) streamXml.getElementsByTagName("MediaStreamingResult").item(0);
		RemotePotatoStreamResult result = new RemotePotatoStreamResult();
		result.StreamingUrlSection = getText(streamResult, "LiveStreamingIndexPath");
		result.Completed = getBoolean(streamResult, "Completed");
		result.Successful = getBoolean(streamResult, "Success");
		result.ErrorText = getText(streamResult, "ErrorText");
		result.StreamerId = getLong(streamResult, "StreamerID");
		
		// The leading slash is removed because the server URL already ends with one. For example,
		// "/s/index.m3u8" becomes "<server>s/index.m3u8?token=<token>".
		if (result.StreamingUrlSection != null && result.StreamingUrlSection.startsWith("/")) {
			result.StreamingUrlSection = result.StreamingUrlSection.substring(1);
		}
		
		result.StreamingUrlSection = String.format("%s%s?token=%s",getSettings().getServerUrl(), result.StreamingUrlSection, token) ;
		return result;
	}

	/**
	 * Loads the recordings cache first, so parsed programmes get correct recorded flags. The dates
	 * are sent as ticks, and a null document gives an empty list.
	 */
	public List getGuide(long serviceId,  Date from, Date to) throws IOException, ParserConfigurationException, SAXException {
		if (recordings.isEmpty()) {
			getRecordings();			
		}
		
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "programmes/nodescription/byepgrequest",token);
		long ticksFrom = new TickConverter().toTicks(from);
		long ticksTo = new TickConverter().toTicks(to);		
		String guideReq = String.format("<?xml version=\"1.0\" encoding=\"utf-16\"?><ArrayOfEPGRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><EPGRequest xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><TVServiceID>%s</TVServiceID><StartTime>%s</StartTime><StopTime>%s</StopTime></EPGRequest></ArrayOfEPGRequest>",serviceId,ticksFrom, ticksTo);
		Document myDocument = createClient().fetchXmlWithBody(url,guideReq);
		
		return myDocument != null ? parseProgrammes(myDocument.getElementsByTagName("TVProgramme")) : new ArrayList();
	}

	/**
	 * List.contains and indexOf use equals, so a plain Programme is found when it equals a cached
	 * RecordedProgramme, and it copies that entry's series flag.
	 */
	public void updateRecordedStatus(Programme thisProg) {
		if(recordings.contains(thisProg)) {
			thisProg.IsRecorded = true;
			thisProg.IsRecordedAsSeries = ((RecordedProgramme)recordings.get(recordings.indexOf(thisProg))).IsRecordedAsSeries;
		} else {
			thisProg.IsRecorded = false;
			thisProg.IsRecordedAsSeries = false;
		}
	}

	/**
	 * Stops the stream by StreamerId. Failures are printed and otherwise ignored, so the caller is
	 * not told whether the stop reached the server.
	 */
	public void stopStream(RemotePotatoStreamResult result) {
		String url = String.format("%sxml/%s?token=%s",getSettings().getServerUrl(), String.format("mediastream/stop/%s", result.StreamerId), token);
		try {
			getClient().fetch(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public void updateRecordedStatusAll(List programmes) {
		for (Iterator iterator = programmes.iterator(); iterator.hasNext();) {
			Programme programme = (Programme)iterator.next();
			updateRecordedStatus(programme);
		}
	}

	/**
	 * Finds the first cached recording with this ProgrammeId and cancels just that recording, or
	 * returns null if none is cached.
	 */
	public RecordingResponse cancelRecordingByProgrammeId(String id) throws IOException, ParserConfigurationException, SAXException {
		RecordedProgramme programme = null;
		for (Iterator iterator = recordings.iterator(); iterator.hasNext();) {
			RecordedProgramme candidate = (RecordedProgramme)iterator.next();
			if (candidate.ProgrammeId.equals(id)) {
				programme = candidate;
				break;
			}
		}
		return programme != null ? cancelRecording(programme) : null;
	}
	
	/**
	 * Fills the description, other showings and cast of the given programme in place. Other
	 * showings go through parseProgrammes, so they get recorded flags too. The thumbnail is set
	 * only when image loading is enabled.
	 */
	public void loadProgrammeInfo(Programme programme) throws IOException, ParserConfigurationException, SAXException {
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "programme/getinfo/" + programme.ProgrammeId,token);
		Document document = createClient().fetchXmlWithoutBody(url);
		
		Element xmlProgramme = (Element) document.getElementsByTagName("TVProgrammeInfoBlob").item(0);		
		
		Element earlierElement = (Element) document.getElementsByTagName("OtherShowingsInSeries").item(0);
		
		List otherShowings = earlierElement != null ? parseProgrammes(earlierElement.getElementsByTagName("TVProgramme")) : new ArrayList();
		
		if (getSettings().isLoadImages()) {
			programme.ThumbnailUrl = getText(xmlProgramme, "GuideImageUri");
		}
		
		programme.Description = getText(xmlProgramme, "Description");
		programme.OtherShowings = otherShowings;		
		// Actors come as one string split on "/", so "A/B" becomes ["A", "B"]; null when the
		// element is absent.
		programme.Cast = getStringArray(xmlProgramme, "Actors");
		
	}

	public boolean isConfigured() {
		return hasCredentials() && isServerValid();
	}

	public boolean getBoolean(Element programme, String field) {
		String txtVal = getText(programme, field);		
		// Boolean.parseBoolean is true only for "true" in any case; any other text or an absent
		// field gives false.
		return txtVal != null ? Boolean.parseBoolean(txtVal) : false;
	}

	public int getInt(Element programme, String field) {
		String txtVal = getText(programme, field);		
		return txtVal != null ? Integer.parseInt(txtVal) : -1;
	}

	public RecordingResult recordOneTime(String id) throws IOException, ParserConfigurationException, SAXException {
		RecordingRequest request = new RecordingRequest();
		// The id must be numeric, because Long.parseLong throws NumberFormatException otherwise.
		request.TVProgrammeID = Long.parseLong(id);
		request.RequestType = RecordingRequestType.OneTime;
		
		return sendRecordingRequest(request);
	}

	public boolean hasCredentials() {
		return getSettings().getUsername().length() > 0 && getSettings().getPassword().length() > 0;
	}

	public RecordingResult recordSeries(String id) throws IOException, ParserConfigurationException, SAXException {
		RecordingRequest request = new RecordingRequest();
		request.TVProgrammeID = Long.parseLong(id);
		request.RequestType = RecordingRequestType.Series;
		// This subtype is replaced in sendRecordingRequest by the one from ClientSettings.
		request.SeriesRequestSubType = SeriesRequestType.AnyChannelAnyTime;
		
		return sendRecordingRequest(request);
	}

	/**
	 * The length check runs first, so an empty URL never reaches UrlValidator.
	 */
	public boolean isServerValid() {
		return getSettings().getServerUrl().length() > 0 && new UrlValidator().isValidUrl(getSettings().getServerUrl());
	}

	public String[] getStringArray(Element programme, String field) {
		Element node = (Element) programme.getElementsByTagName(field).item(0);
		return node != null ? node.getTextContent().split("/") : null;
	}

	/**
	 * getElementsByTagName searches all descendants, so this returns the first element with that
	 * name anywhere below, in document order, not only a direct child.
	 */
	public String getText(Element programme, String field) {
		Element node = (Element) programme.getElementsByTagName(field).item(0);
		return node != null ? node.getTextContent() : null;
	}

	/**
	 * The search term is XML-escaped into the body. The server is asked for "Contains" matches
	 * across all text fields, with no date limit.
	 */
	public List searchProgrammes(String searchTerm) throws IOException, ParserConfigurationException, SAXException {
		if (recordings.isEmpty()) {
			getRecordings();			
		}
		
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "programmes/search/",token);
		String searchReq = String.format("<?xml version=\"1.0\" encoding=\"utf-16\"?><EPGSearch xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><MatchType>Contains</MatchType><TextType>AllTextFields</TextType><TextToSearch>%s</TextToSearch><LimitToDateRange>false</LimitToDateRange></EPGSearch>", escapeXml(searchTerm));		
		Document myDocument = createClient().fetchXmlWithBody(url,searchReq);
		
		return myDocument != null ? parseProgrammes(myDocument.getElementsByTagName("TVProgramme")) : new ArrayList();
	}

	/**
	 * Checks reachability without a token, on "<server>ping" with no "xml/" prefix. The timeout
	 * setting is in seconds, so 5 becomes 5000 ms. Both "OK" and "NEED_PASSWORD" count as
	 * reachable.
	 */
	public boolean ping() {
		String url = String.format("%s%s", getSettings().getServerUrl(), pingPath);
		WebClient client = getClient();
		client.setTimeout(getSettings().getServerCheckTimeout() * 1000);
		Document myDocument = client.fetchXml(url);
		
		if (myDocument != null) {
			Element pingElement = (Element) myDocument.getElementsByTagName("pingresponse").item(0);				
			String result = pingElement.getAttribute("result");
			
			if (result.equals("OK") || result.equals("NEED_PASSWORD")) {
				return true;
			}		
		}
		
		return false;
	}
	
	private Base64Encoder credentialEncoder = new Base64Encoder();
	
	/**
	 * Sends Base64-encoded credentials as query parameters. The returned token is stored even when
	 * result is not "OK", and only an "OK" result returns true and updates lastLoginTime.
	 */
	public boolean login() {
		boolean result = false;
		String url = String.format("%sxml/login64?un=%s&pw=%s", getSettings().getServerUrl(), credentialEncoder.encode(getSettings().getUsername()),credentialEncoder.encode(getSettings().getPassword()));
		Document myDocument = getClient().fetchXml(url);
		
		if(myDocument != null) {
			
			Element myLoginElement = (Element) myDocument.getElementsByTagName("loginresponse").item(0);				
			String token = myLoginElement.getAttribute("token");
			String success = myLoginElement.getAttribute("result");
			
			RemotePotatoService.token = token;
			result = success.equals("OK");		
			lastLoginTime = result ? Calendar.getInstance().getTime() : lastLoginTime;
		}
		
		return result;
	}
	
	/**
	 * Returns the cached list once it is filled. Otherwise it fetches TVService elements and
	 * appends each parsed channel to the shared list.
	 */
	public List getChannels() {
		if (!channels.isEmpty()) {
			return channels;
		}	
		
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), channelsPath,token);
		Document myDocument = createClient().fetchXml(url);
		
		NodeList myChannelNodes = myDocument.getElementsByTagName("TVService");

		for(int i = 0; i < myChannelNodes.getLength(); i++)
		{
			Element channelElement = (Element) myChannelNodes.item(i);
			Channel channel = parseChannel(channelElement);
			channels.add(channel);
		}
		
		return channels;
	}

	/**
	 * Builds a fresh list each call without caching. Each request is linked to a cached channel,
	 * so getChannels should have run first.
	 */
	public List getRecordingRequests() throws IOException, ParserConfigurationException, SAXException {

		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "recordings",token);
		Document myDocument = createClient().fetchXmlWithoutBody(url);

		NodeList myRecordingNodes = myDocument.getElementsByTagName("RPRequest");		
		List recordingRequests = new ArrayList();
		
		for(int i = 0; i < myRecordingNodes.getLength(); i++)
		{				
			RecordingRequest parsedRequest = new RecordingRequest();
			Element request = (Element) myRecordingNodes.item(i);
			
			parsedRequest.ID = getLong(request, "ID");		
			parsedRequest.RequestType = parseRecordingRequestType(getText(request, "RequestType"));
			parsedRequest.Title = getText(request, "Title");
			parsedRequest.ServiceId = getLong(request, "ServiceID"); 			
			parsedRequest.Priority = getLong(request, "Priority"); 			
			parsedRequest.SeriesId = getLong(request, "SeriesID"); 						
			
			assignChannel(parsedRequest);
			recordingRequests.add(parsedRequest);
		}
		
		return recordingRequests;
	}

	/**
	 * Not cached; every call fetches, and parsing marks each programme from the recordings cache.
	 */
	public List getRecordedProgrammes() throws IOException, ParserConfigurationException, SAXException {
		String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "recordedtv",token);
		Document myDocument = createClient().fetchXmlWithoutBody(url);		
		return parseProgrammes(myDocument.getElementsByTagName("TVProgramme"));
	}	

	/**
	 * Returns the shared list itself, not a copy, so a caller that sorts or changes it changes the
	 * cache. The new list replaces the field only when a document arrives; on any exception the
	 * error is printed and the current, possibly empty, list is returned.
	 */
	public List getRecordings() {
		if (!recordings.isEmpty()) {
			return recordings;
		}
		
		try {		
			List temp = new ArrayList();
			String url = String.format(withZipSuffix("%sxml/%s") + "?token=%s",getSettings().getServerUrl(), "recordings",token);
			Document recordings = createClient().fetchXmlWithoutBody(url);
			if (recordings != null) {
				collectRecordings(temp, recordings);
				this.recordings = temp;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return recordings;
	}

	/**
	 * Empties both caches and clears the token, so the next calls refetch data and a new login is
	 * needed before token-bearing requests work.
	 */
	public void reset() {
		if (channels != null) {
			channels.clear();
		}
		if (recordings != null) {
			recordings.clear();
		}
		token = "";
	}
}
