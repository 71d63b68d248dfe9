/*
 * Declares an empty interface with no methods.
 */
package com.drarerel.alerter.service;

public interface DrareRelService
{}
