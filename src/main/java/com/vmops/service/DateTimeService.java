package com.vmops.service;

import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * Tells the time; everything that needs "now" asks this service, so that tests can set the clock.
 */
@Service
public class DateTimeService {

	public Date getCurrentDate() {
		// Each call returns a new Date, so callers may change it.
		return new Date();
	}
}
