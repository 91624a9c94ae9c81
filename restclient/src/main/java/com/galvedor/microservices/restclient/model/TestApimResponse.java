package com.galvedor.microservices.restclient.model;

import lombok.ToString;

/**
 * toString covers only these fields and leaves out ApiBaseResponse's fields, because callSuper is
 * not set.
 */
@ToString
public class TestApimResponse extends ApiBaseResponse {
	private String vehicleType;
	/**
	 * Primitive fields, so a missing JSON value becomes 0 instead of null.
	 */
	private int maxSpeed;
	private int avgSpeed;
	private String speedUnit;
	
	/**
	 * @return the vehicleType
	 */
	public String getVehicleType() {
		return vehicleType;
	}
	/**
	 * @return the maxSpeed
	 */
	public int getMaxSpeed() {
		return maxSpeed;
	}
	/**
	 * @return the avgSpeed
	 */
	public int getAvgSpeed() {
		return avgSpeed;
	}
	/**
	 * @return the speedUnit
	 */
	public String getSpeedUnit() {
		return speedUnit;
	}
	/**
	 * @param vehicleType the vehicleType to set
	 */
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	/**
	 * @param maxSpeed the maxSpeed to set
	 */
	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	/**
	 * @param avgSpeed the avgSpeed to set
	 */
	public void setAvgSpeed(int avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	/**
	 * @param speedUnit the speedUnit to set
	 */
	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}
}
