/*
 * Builds MIME messages through the injected JavaMailSender and renders their HTML bodies with
 * FreeMarker from template source held in a string rather than looked up by name. Each send method
 * creates a message and wraps it in a MimeMessageHelper. It then copies recipients and subject,
 * renders the body with one of the two rendering helpers, and sends. The Mail-based methods expose
 * the Mail to the template under the key "mail", while the generic methods hand their model to the
 * template as its root. A rendering failure raises IllegalArgumentException before send is
 * reached.
 */
package com.galvedor.microservices.mailservice.service;

import com.galvedor.microservices.mailservice.domain.Mail;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailServiceImpl implements EmailService{
    private static final Logger logger = LogManager.getLogger(EmailServiceImpl.class);
    @Autowired
    private final Configuration configuration;
    @Autowired
    private final JavaMailSender javaMailSender;

    public EmailServiceImpl(Configuration configuration, JavaMailSender javaMailSender) {
        this.configuration = configuration;
        this.javaMailSender = javaMailSender;
    }

    /**
     * Unlike the Mail-based variant, this one never sets a From address.
     */
    @Override
    public <T> void sendEmailWithTemplate(T customModel, ArrayList<String> to, ArrayList<String> cc, String subject, String templateContent, String templateName) throws MessagingException {
        MimeMessage mimeMessage = javaMailSender.createMimeMessage();
        // Without the multipart flag this helper cannot take attachments, which is why the
        // attachment variants pass true.
        MimeMessageHelper helper = new MimeMessageHelper(mimeMessage);

        helper.setSubject(subject);
        // The array is sized to the list so toArray fills it in place; for example, two addresses
        // give a length-2 array. A null list throws NullPointerException here.
        String[] toArray = new String[to.size()];
        toArray = to.toArray(toArray);
        helper.setTo(toArray);
        // Cc is optional, so a null or empty list skips setCc.
        if (cc != null && cc.size()>0){
            String[] ccArray = new String[cc.size()];
            ccArray = cc.toArray(ccArray);
            helper.setCc(ccArray);
        }

        String emailContent = getEmailContentWithCustomModel(customModel, templateContent, templateName);
        // The true flag sends the rendered body as HTML rather than plain text.
        helper.setText(emailContent, true);
        javaMailSender.send(mimeMessage);
    }

    /**
     * Sender, recipients, subject and template all come from the Mail, and From is set only when
     * the Mail has one.
     */
    @Override
    public void sendEmailWithTemplate(Mail model) throws MessagingException {
        MimeMessage mimeMessage = javaMailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(mimeMessage);

        helper.setSubject(model.getSubject());
        if (model.getFrom() != null ){
            helper.setFrom(model.getFrom());
        }

        String[] toArray = new String[model.getTo().size()];
        toArray = model.getTo().toArray(toArray);
        helper.setTo(toArray);
        if (model.getCc() != null && model.getCc().size()>0){
            String[] ccArray = new String[model.getCc().size()];
            ccArray = model.getCc().toArray(ccArray);
            helper.setCc(ccArray);
        }

        // Rendering runs after the headers are set, so a template error abandons the built message
        // without sending it.
        String emailContent = getEmailContentByModel(model);
        helper.setText(emailContent, true);
        javaMailSender.send(mimeMessage);
    }

    @Override
    public void sendEmailWithTemplateAndAttachment(Mail model, File attachment) throws MessagingException {
        MimeMessage msg = javaMailSender.createMimeMessage();
        // The true flag makes the message multipart, so the HTML body and the attachment become
        // separate parts.
        MimeMessageHelper helper = new MimeMessageHelper(msg, true);

        // Set To
        String[] toArray = new String[model.getTo().size()];
        toArray = model.getTo().toArray(toArray);
        helper.setTo(toArray);
        // Set Cc
        if (model.getCc() != null && model.getCc().size()>0) {
            String[] ccArray = new String[model.getCc().size()];
            ccArray = model.getCc().toArray(ccArray);
            helper.setCc(ccArray);
        }
        if (model.getFrom() != null ){
            helper.setFrom(model.getFrom());
        }
        helper.setSubject(model.getSubject());

        String emailContent = getEmailContentByModel(model);
        helper.setText(emailContent, true);

        // Add Attachment
        FileSystemResource file = new FileSystemResource(attachment);
        // The attachment's part takes the file's own name; for example, /tmp/report.pdf is
        // attached as report.pdf. requireNonNull rejects a resource whose getFilename returns
        // null.
        helper.addAttachment(Objects.requireNonNull(file.getFilename()), file);

        javaMailSender.send(msg);
    }

    /**
     * Same steps as the Mail attachment variant, except that recipients, subject and template come
     * from the arguments and no From is set.
     */
    @Override
    public <T> void sendEmailWithTemplateAndAttachment(T customModel, ArrayList<String> to, ArrayList<String > cc, String subject, String templateContent, String templateName, File attachment) throws MessagingException {
        MimeMessage msg = javaMailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(msg, true);

        // Set To
        String[] toArray = new String[to.size()];
        toArray = to.toArray(toArray);
        helper.setTo(toArray);
        // Set Cc
        if (cc != null && cc.size()>0) {
            String[] ccArray = new String[cc.size()];
            ccArray = cc.toArray(ccArray);
            helper.setCc(ccArray);
        }
        helper.setSubject(subject);

        String emailContent = getEmailContentWithCustomModel(customModel, templateContent, templateName);
        helper.setText(emailContent, true);

        // Add Attachment
        FileSystemResource file = new FileSystemResource(attachment);
        helper.addAttachment(Objects.requireNonNull(file.getFilename()), file);

        javaMailSender.send(msg);
    }



    /**
     * Parses the template text afresh on every call, under templateName. The model object itself
     * becomes the root of the data model after the configuration's object wrapper processes it.
     * With a Map, its keys are read as top-level variables; with a bean, its properties are.
     */
    public <T> String getEmailContentWithCustomModel(T customModel, String templateContent, String templateName) {
        String htmlContent = null;
        try {
            Template template = new Template(templateName, new StringReader(templateContent), configuration);

            StringWriter out = new StringWriter();
            template.process(customModel, out);
            htmlContent = out.toString();
        } catch (IOException | TemplateException e) {
            logger.debug("Exception: in Method - [getEmailContentWithCustomModel]: "+e.getMessage());
            throw new IllegalArgumentException("Unable to render template " + templateName, e);
        }

        return htmlContent;
    }

    /**
     * The template text comes from the Mail's content and its name from getTemplateName. The whole
     * Mail is put under "mail", so a template reads its fields as, for example, ${mail.subject}.
     */
    public String getEmailContentByModel(Mail model){
        String htmlContent = null;
        try {
            Template template = new Template(model.getTemplateName(), new StringReader(model.getContent()), configuration);

            // A fresh map on each call, holding only the one "mail" entry as the template's root.
            Map<String, Object> templateModel = new HashMap<>();
            templateModel.put("mail", model);

            StringWriter out = new StringWriter();
            template.process(templateModel, out);
            htmlContent = out.toString();
        } catch (IOException | TemplateException e) {
            logger.debug("Exception: in Method - [getEmailContentByModel]: "+e.getMessage());
            throw new IllegalArgumentException("Unable to render template " + model.getTemplateName(), e);
        }

        return htmlContent;
    }
}
