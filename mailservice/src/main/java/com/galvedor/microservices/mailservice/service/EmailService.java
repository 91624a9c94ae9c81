/*
 * Contract for sending HTML mail rendered from template source, in two forms. One form takes a
 * Mail that carries its own recipients, subject and template. The other takes any model object
 * plus explicit recipients, subject and template text. Each form has a variant that adds one file
 * attachment.
 */
package com.galvedor.microservices.mailservice.service;

import com.galvedor.microservices.mailservice.domain.Mail;

import java.io.File;
import java.util.ArrayList;

import jakarta.mail.MessagingException;

public interface EmailService {
    public <T> void sendEmailWithTemplate(T model, ArrayList<String> to, ArrayList<String> cc, String subject, String templateContent, String templateName) throws MessagingException;

    public void sendEmailWithTemplate(Mail model) throws MessagingException;

    public void sendEmailWithTemplateAndAttachment(Mail model, File attachment) throws MessagingException;

    public <T> void sendEmailWithTemplateAndAttachment(T model, ArrayList<String> to, ArrayList<String> cc, String subject, String templateContent, String templateName, File attachment) throws MessagingException;
}
