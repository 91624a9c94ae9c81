/*
 * Mapped superclass that gives each entity extending it creation and modification time and user
 * columns, which Spring Data's AuditingEntityListener fills when the entity is saved.
 */
package com.galvedor.microservices.core.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import jakarta.persistence.Column;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Getter
@Setter
@MappedSuperclass
@ToString
@EntityListeners(AuditingEntityListener.class)
public abstract class Auditable<T> {
	/**
	 * updatable set to false keeps the creation time from being rewritten on later updates, and
	 * JSON output shows it in GMT+8 with no zone suffix.
	 */
	@CreatedDate
	@Column(name = "CRT_DT", updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "GMT+8")
	protected Date creationDate;

	@Column(name = "MOD_DT")
	@LastModifiedDate
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss", timezone = "GMT+8")
	protected Date lastModifiedDate;

	/**
	 * Filled from AuditorAwareImpl on insert and never updated afterwards.
	 */
	@CreatedBy
	@Column(name = "CRT_BY", updatable = false)
	protected T createdBy;

	/**
	 * Refreshed with the current auditor when the entity is updated.
	 */
	@LastModifiedBy
	@Column(name = "MOD_BY")
	protected T modifiedBy;
}
