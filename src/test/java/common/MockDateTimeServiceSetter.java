package common;

import com.vmops.service.DateTimeService;

import java.util.Date;

/**
 * The tests' clock: it tells the real time until a test sets it.
 */
public class MockDateTimeServiceSetter extends DateTimeService {

	/**
	 * Null until a test sets a date, so the clock reads the real time by default.
	 */
	private Date currentDate;

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	@Override
	public Date getCurrentDate() {
		// Setting null again brings back the real time.
		return currentDate == null ? new Date() : currentDate;
	}
}
