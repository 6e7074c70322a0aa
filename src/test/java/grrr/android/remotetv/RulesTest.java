/*
 * Checks under Robolectric the rules the app's jobs rest on. These are how cancel replies become a
 * success flag and a message, which quality number a width picks, date-to-tick conversion, how
 * stored preferences are read and judged by the service, and how credentials and recording
 * requests are encoded for the server. Each test builds its objects directly and asserts on their
 * results.
 */
package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import grrr.android.remotetv.bitrate.BitrateMapper;
import grrr.android.remotetv.errors.ErrorMessage;
import grrr.android.remotetv.http.serialization.RecordingRequestSerializer;
import grrr.android.remotetv.model.RecordingRequest;
import grrr.android.remotetv.model.RecordingRequestType;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: server replies, quality for a width, times, settings and the
 * request the service sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void cancelRepliesMapToResults()
	{
		// Each row holds the reply, the expected success as "true" or "false", and the expected
		// toString. An empty reply succeeds like "OK", an unknown reply fails with an empty
		// message, and the messages need not match the reply's wording or case.
		String[][] cases = { { "OK", "true", "OK" }, { "", "true", "OK" }, { "An Error happened", "false", "An error occurred" },
				{ "TV is not configured", "false", "Tv is not configured" },
				{ "Invalid Request ID", "false", "The recording identifier was not found" },
				{ "This series or keyword recording no longer exists", "false", "Series or Keyword does not exist" },
				{ "FAILED", "false", "The cancellation failed" }, { "Something else", "false", "" } };
		for (String[] c : cases)
		{
			// The reply is passed as the assertion message so a failing row names itself.
			RecordingResponse response = new RecordingResponse(c[0]);
			assertEquals(c[0], Boolean.parseBoolean(c[1]), response.success);
			assertEquals(c[0], c[2], response.toString());
		}
	}

	@Test
	public void qualityFollowsTheNearestWidth()
	{
		BitrateMapper mapper = new BitrateMapper();
		// Each pair is a width and its expected quality. 216 still gives 1 while 230 gives 3, so
		// no case here yields 2, and every width from 900 up, 2000 included, gives 6.
		int[][] cases = { { 100, 1 }, { 200, 1 }, { 216, 1 }, { 230, 3 }, { 240, 3 }, { 320, 3 }, { 614, 5 }, { 400, 4 }, { 700, 5 }, { 900, 6 }, { 1024, 6 }, { 2000, 6 } };
		for (int[] c : cases)
		{
			assertEquals("width " + c[0], c[1], mapper.bitrateForWidth(c[0]));
		}
	}

	@Test
	public void ticksAreDotNetTicks()
	{
		TickConverter converter = new TickConverter();
		// 621355968000000000 is the well-known count of 100 ns .NET ticks from year 1 to the Unix
		// epoch, so Date(0) must map to exactly that.
		assertEquals(621355968000000000L, converter.toTicks(new Date(0)));
		Date now = new Date();
		// One millisecond is 10,000 ticks, so the round trip holds only if neither direction drops
		// the milliseconds of the current time.
		assertEquals(now, converter.fromTicks(converter.toTicks(now)));
	}

	@Test
	public void settingsAreNormalisedAndCheckedByTheService()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The URL is stored with surrounding spaces and no trailing slash, and the padding as
		// minutes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Url1", " http://tv.local:8080 ")
				.putString("PreRecordingPadding", "2").commit();
		PreferenceSettings settings = new PreferenceSettings(context);
		// The settings trim the URL and add the missing slash.
		assertEquals("http://tv.local:8080/", settings.getServerUrl());
		// Two stored minutes are read as 120 seconds.
		assertEquals(120, settings.getPreRecordingPadding());
		RemotePotatoService service = new RemotePotatoServiceFactory().createService(context);
		assertTrue(service.isServerValid());
		// No username or password is stored, so the service reports no credentials.
		assertFalse(service.hasCredentials());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Url1", "ftp://tv.local/").commit();
		// The same service object now rejects the URL, which holds only if it reads the preference
		// anew rather than keeping the value it had when created.
		assertFalse(service.isServerValid());
		for (ErrorMessage message : ErrorMessage.values())
		{
			// Every error message must have non-empty localized text.
			assertFalse(message.localize(context).isEmpty());
		}
	}

	@Test
	public void credentialsAndRequestsAreEncodedForTheServer() throws Exception
	{
		// Standard Base64 of "user?>" ends in '+'. The expected '-' shows the URL-safe alphabet,
		// the one the test server decodes with.
		assertEquals("dXNlcj8-", new Base64Encoder().encode("user?>"));
		RecordingRequest request = new RecordingRequest();
		request.TVProgrammeID = 1234;
		request.RequestType = RecordingRequestType.Series;
		request.Title = "not sent";
		String xml = new RecordingRequestSerializer().serialize(request);
		assertTrue(xml, xml.startsWith("<RecordingRequest>"));
		assertTrue(xml, xml.contains("<TVProgrammeID>1234</TVProgrammeID>"));
		assertTrue(xml, xml.contains("<RequestType>Series</RequestType>"));
		// The request never sets a subtype, yet ThisChannelThisTime is expected in the XML.
		assertTrue(xml, xml.contains("<SeriesRequestSubType>ThisChannelThisTime</SeriesRequestSubType>"));
		// The title is set but must not be serialized.
		assertFalse(xml, xml.contains("not sent"));

		// The creation time is on the 24-hour clock: a request made at 15 o'clock reads 15.
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// This picks a whole-hour offset that makes the local hour 15 now. At 09 UTC it is (15 - 9
		// + 24) % 24 = 6, so GMT+6. At 20 UTC it is 19, giving 15 on the next day.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (15 - utcHour + 24) % 24));
		try
		{
			// Characters 11 to 12 of the date are the hour. A 12-hour clock would give 03 and
			// fail, and >= 15 allows for the hour turning between the two clock reads.
			assertTrue(Integer.parseInt(new RecordingRequest().RequestCreationDate.substring(11, 13)) >= 15);
		}
		finally
		{
			// The JVM-wide default zone is restored even on failure so later tests see the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}
}
