package com.galvedor.microservices.restclient.model;

import java.io.Serializable;

/**
 * Base of the APIM response models.
 */
public class ApiBaseResponse implements Serializable {
}
