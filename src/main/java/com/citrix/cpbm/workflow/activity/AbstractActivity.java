package com.citrix.cpbm.workflow.activity;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.vmops.service.DateTimeService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the activities: starting one stamps the record's start time, and "now" always comes
 * from the {@link DateTimeService}.
 */
public abstract class AbstractActivity implements Activity {

	/**
	 * Long, so hours * HOUR_IN_MILLIS is worked out in long and cannot overflow int; 48 hours is
	 * 172,800,000 ms.
	 */
	private static final long HOUR_IN_MILLIS = 60L * 60L * 1000L;

	@Autowired
	protected DateTimeService dateTimeService;

	@Override
	public void start(BusinessTransaction businessTransaction, Record record) throws Exception {
		record.setStartedAt(dateTimeService.getCurrentDate());
	}

	/**
	 * @return whether at least that many whole hours have passed since the date
	 */
	protected boolean hoursPassedSince(Date since, int hours) {
		// since must not be null. It is compared against the same clock that start stamps with.
		return dateTimeService.getCurrentDate().getTime() - since.getTime() >= hours * HOUR_IN_MILLIS;
	}
}
