package com.galvedor.microservices.mailservice.domain;

import java.util.ArrayList;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A mail to send: content is the FreeMarker template text and templateName the name it is parsed
 * under; the template sees this object as "mail".
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Mail {
    /**
     * Lombok generates the accessors that templates read, e.g. ${mail.subject}.
     */
    String from;
    ArrayList<String> to;
    String subject;
    ArrayList<String> cc;
    String status;
    String content;
    String templateName;
    Date emailSentDT;
}
