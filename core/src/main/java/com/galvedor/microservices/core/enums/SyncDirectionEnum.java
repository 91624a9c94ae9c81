package com.galvedor.microservices.core.enums;

/**
 * Single-letter constants; see the inline notes for their meaning.
 */
public enum SyncDirectionEnum {
	/* Inbound */
	I,
	/* Outbound */
	O
}
