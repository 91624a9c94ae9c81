/*
 * Carries a vehicle type with its maximum and average speed, both measured in speedUnit.
 */
package com.galvedor.microservices.restclient.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class Vehicle {
    private String vehicleType;
    private int maxSpeed;
    private int avgSpeed;
    private String speedUnit;
}
