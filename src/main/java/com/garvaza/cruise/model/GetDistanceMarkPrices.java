/*
 * Holds a route quote result: a success flag with error text, and the total distance, duration,
 * toll and price, each kept as text with no units or parsing applied.
 */
package com.garvaza.cruise.model;

public class GetDistanceMarkPrices {
/**
 * The totals are Strings, so callers that need arithmetic must parse them, and a missing value
 * reads null rather than 0.
 */
private String error;
private String total_distance;
private boolean success;
private String total_duration;
private String total_tollover;
private String total_prices;

public String getError() {
	return error;
}
public void setError(String error) {
	this.error = error;
}
public String getTotal_distance() {
	return total_distance;
}
public void setTotal_distance(String total_distance) {
	this.total_distance = total_distance;
}
public boolean isSuccess() {
	return success;
}
public void setSuccess(boolean success) {
	this.success = success;
}
public String getTotal_duration() {
	return total_duration;
}
public void setTotal_duration(String total_duration) {
	this.total_duration = total_duration;
}
public String getTotal_tollover() {
	return total_tollover;
}
public void setTotal_tollover(String total_tollover) {
	this.total_tollover = total_tollover;
}
public String getTotal_prices() {
	return total_prices;
}
public void setTotal_prices(String total_prices) {
	this.total_prices = total_prices;
}
/**
 * Prints all six fields. Totals that were never set show as null.
 */
@Override
public String toString() {
	return "GetDistanceMarkPrices [error=" + error + ", total_distance=" + total_distance + ", success=" + success
			+ ", total_duration=" + total_duration + ", total_tollover=" + total_tollover + ", total_prices="
			+ total_prices + "]";
}

}
