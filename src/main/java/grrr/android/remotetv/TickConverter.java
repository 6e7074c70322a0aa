/*
 * Converts Dates to 100-nanosecond ticks (milliseconds times 10000, plus a fixed offset);
 * fromTicks reverses both steps.
 */
package grrr.android.remotetv;

import java.util.Date;

public class TickConverter {

	public long toTicks(Date theDate) {
		return (theDate.getTime() * 10000) + 621355968000000000L;
	}

	public Date fromTicks(long ticks) {
		return new Date((ticks - 621355968000000000L) / 10000);
	}

}
