/*
 * Mail record that adds a transaction reference, a transaction serial number and a user id to the
 * inherited fields. Because callSuper is false, equality and hashing compare only these three
 * added fields and ignore everything inherited.
 */
package com.galvedor.microservices.mailservice.domain;

import java.util.ArrayList;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper=false)
public class EACRSMailModel extends Mail{
    String tranRefNo;
    Long tranSLNo;
    String userId;
    /**
     * The generated builder goes through this constructor, so building sets the inherited fields
     * via the superclass constructor as well as the three added ones.
     */
    @Builder
    public EACRSMailModel(String from, ArrayList<String> to, String subject, ArrayList<String> cc, String status, String content, String contentName, Date emailSentDT, String tranRefNo, Long tranSLNo, String userId) {
        super(from, to, subject, cc, status, content, contentName, emailSentDT);
        this.tranRefNo = tranRefNo;
        this.tranSLNo = tranSLNo;
        this.userId = userId;
    }
}
