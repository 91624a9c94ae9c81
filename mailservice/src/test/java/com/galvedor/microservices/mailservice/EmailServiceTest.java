/*
 * Sends mail through EmailService to an in-process SMTP server and inspects what arrives. The
 * mail() helper builds a message whose content is itself the template, rendered against the mail
 * object, while the Map overloads render values the caller supplies. Tests check the headers, the
 * HTML content type and how attachments are named. They also check that a template that fails to
 * parse or render raises IllegalArgumentException with the FreeMarker-side cause and sends
 * nothing.
 */
package com.galvedor.microservices.mailservice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galvedor.microservices.mailservice.domain.EACRSMailModel;
import com.galvedor.microservices.mailservice.domain.Mail;
import com.galvedor.microservices.mailservice.service.EmailService;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import freemarker.template.TemplateException;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Sends through SMTPClientApplication's context to GreenMail on the port its settings name. */
@SpringBootTest
class EmailServiceTest {

    /**
     * The test that expects no received messages relies on each test starting with an empty inbox
     * on this server.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private EmailService emailService;

    /**
     * Returns a mutable ArrayList because Mail's address fields are typed as ArrayList, which an
     * immutable List.of result would not satisfy.
     */
    private static ArrayList<String> list(String... addresses) {
        return new ArrayList<>(List.of(addresses));
    }

    /**
     * The content refers to mail.subject and mail.tranRefNo, so rendering must see the subclass's
     * own field. The expected body is therefore <p>Order TR-1: TR-1</p>.
     */
    private static Mail mail() {
        return EACRSMailModel.builder().from("noreply@galvedor.test").to(list("ann@galvedor.test"))
                .cc(list("bob@galvedor.test")).subject("Order TR-1")
                .content("<p>${mail.subject}: ${mail.tranRefNo}</p>").contentName("order").tranRefNo("TR-1").build();
    }

    /**
     * Fails the test if nothing arrived, and otherwise returns the first message even when several
     * were received.
     */
    private static MimeMessage only() {
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertThat(received).isNotEmpty();
        return received[0];
    }

    @Test
    void sendsMailRenderedWithItsOwnTemplate() throws Exception {
        emailService.sendEmailWithTemplate(mail());

        MimeMessage message = only();
        assertThat(message.getSubject()).isEqualTo("Order TR-1");
        assertThat(message.getFrom()[0].toString()).isEqualTo("noreply@galvedor.test");
        assertThat(message.getRecipients(RecipientType.TO)[0].toString()).isEqualTo("ann@galvedor.test");
        assertThat(message.getRecipients(RecipientType.CC)[0].toString()).isEqualTo("bob@galvedor.test");
        // A text/html content type shows the rendered template is sent as HTML.
        assertThat(message.getContentType()).startsWith("text/html");
        assertThat(GreenMailUtil.getBody(message)).isEqualTo("<p>Order TR-1: TR-1</p>");
    }

    @Test
    void sendsMailRenderedWithTheCallersModel() throws Exception {
        // A null cc gives the message no CC recipients, as the assertions below check.
        emailService.sendEmailWithTemplate(Map.of("name", "Ann"), list("ann@galvedor.test"), null, "Hello",
                "<b>Hi ${name}</b>", "hello");

        MimeMessage message = only();
        assertThat(message.getSubject()).isEqualTo("Hello");
        assertThat(message.getRecipients(RecipientType.CC)).isNull();
        assertThat(GreenMailUtil.getBody(message)).isEqualTo("<b>Hi Ann</b>");
    }

    @Test
    void attachmentsTravelUnderTheirNames(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("report.txt"), "report body").toFile();
        Mail noSender = mail();
        // Even with from cleared, the send still arrives, as the subject check at the end shows.
        noSender.setFrom(null);
        emailService.sendEmailWithTemplateAndAttachment(noSender, file);
        // An empty cc list is accepted just as a null one is.
        emailService.sendEmailWithTemplateAndAttachment(Map.of("name", "Ann"), list("ann@galvedor.test"), list(),
                "With file", "Hi ${name}", "hello", file);

        // Both messages go to the same recipient, so each is checked to be multipart and to carry
        // the attachment under its file name together with its text.
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (message.getRecipients(RecipientType.TO)[0].toString().startsWith("ann")) {
                assertThat(message.getContent()).isInstanceOf(MimeMultipart.class);
                assertThat(GreenMailUtil.getBody(message)).contains("filename=report.txt", "report body");
            }
        }
        assertThat(greenMail.getReceivedMessages()).extracting(MimeMessage::getSubject)
                .contains("Order TR-1", "With file");
    }

    @Test
    void templateThatCannotRenderFailsTheSend() {
        Mail broken = mail();
        broken.setContent("<p>${mail.nothing.here}</p>");
        // A missing variable fails at render time, and the service wraps the TemplateException in
        // IllegalArgumentException.
        assertThatThrownBy(() -> emailService.sendEmailWithTemplate(broken)).isInstanceOf(IllegalArgumentException.class)
                .hasCauseInstanceOf(TemplateException.class);
        // An unclosed expression fails at parse time. It surfaces as an IOException cause, with a
        // message that names the template name bad.
        assertThatThrownBy(() -> emailService.sendEmailWithTemplate(Map.of(), list("ann@galvedor.test"), null, "S",
                "<p>${unclosed</p>", "bad")).isInstanceOf(IllegalArgumentException.class).hasMessageContaining("bad")
                .hasCauseInstanceOf(IOException.class);
        // Neither failure reaches the SMTP server.
        assertThat(greenMail.getReceivedMessages()).isEmpty();
    }
}
