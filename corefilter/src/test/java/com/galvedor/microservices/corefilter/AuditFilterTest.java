/*
 * Runs the web audit filter in a real server on a random port and checks the WEB audit row stored
 * for each request. Rows are found by the auditMsgTxId header, which becomes the row's transId.
 * The nested controller provides JSON echo, form token, empty, multipart upload and failing
 * endpoints. Tests cover header redaction, masking in both bodies, NA for empty bodies, password
 * removal from token forms, URLs and multipart requests that are not audited, and the 500 answer
 * when an exception leaves the chain.
 */
package com.galvedor.microservices.corefilter;

import static org.assertj.core.api.Assertions.assertThat;

import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class AuditFilterTest {

    /**
     * This controller is registered only in this test context. /health shares the echo handler, so
     * an unaudited URL still answers 200 with a body.
     */
    @TestConfiguration
    @RestController
    static class EchoController {
        @PostMapping({"/echo", "/health"})
        String echo(@RequestBody String body) {
            // Appends a fixed value of the masked shape, so the test can see masking applied to
            // content the handler produced and not only to what the client sent.
            return "{\"got\":" + body + ",\"nric\":\"T7654321Z\"}";
        }

        /**
         * Binds the query and form parameters into one map and returns it, which shows the form
         * body was still readable after the filter.
         */
        @PostMapping("/app/service/oauth/token")
        Map<String, String> token(@RequestParam Map<String, String> params) {
            return params;
        }

        @GetMapping({"/empty", "/swagger-ui/index.html"})
        void empty() {
        }

        @PostMapping("/upload")
        String upload(@RequestParam("file") MultipartFile file) {
            return file.getOriginalFilename();
        }

        @GetMapping("/fail")
        void fail() {
            // The exception escapes the handler, so the filter's own handling has to produce the
            // 500 response.
            throw new IllegalStateException("boom");
        }
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private AuditMsgManager auditMsgManager;

    /**
     * Every request carries three secret-bearing headers (bearer authorization, cookie and
     * subscription key) so that redaction can be checked. A null type leaves Content-Type unset
     * for requests without a body.
     */
    private ResponseEntity<String> call(HttpMethod method, String url, Object body, MediaType type, String txId) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("auditMsgTxId", txId);
        headers.setBearerAuth("secret-token");
        headers.set(HttpHeaders.COOKIE, "session=secret");
        headers.set("Ocp-Apim-Subscription-Key", "secret-key");
        if (type != null) {
            headers.setContentType(type);
        }
        return rest.exchange(url, method, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Reads every audit row and keeps those whose transId equals the id sent in auditMsgTxId.
     */
    private List<AuditMsg> rows(String txId) {
        return auditMsgManager.retrieveAllAuditMsg().stream().filter(m -> txId.equals(m.getTransId())).toList();
    }

    @Test
    void requestAndResponseEndInOneWebRow() {
        String txId = UUID.randomUUID().toString();
        ResponseEntity<String> response = call(HttpMethod.POST, "/echo", "{\"id\":\"S1234567D\"}",
                MediaType.APPLICATION_JSON, txId);

        // The client receives the body unmasked, because masking applies only to the stored audit
        // copy.
        assertThat(response.getBody()).isEqualTo("{\"got\":{\"id\":\"S1234567D\"},\"nric\":\"T7654321Z\"}");
        List<AuditMsg> rows = rows(txId);
        // Request and response share a single row rather than getting one row each.
        assertThat(rows).hasSize(1);
        AuditMsg row = rows.get(0);
        assertThat(row.getRequestType()).isEqualTo("WEB");
        assertThat(row.getUrl()).isEqualTo("/echo");
        assertThat(row.getOperation()).isEqualTo("POST");
        // Header names are stored in lowercase with their values replaced by [REMOVED], and no
        // secret value appears anywhere in the stored headers.
        assertThat(row.getRequestHeaders()).contains("authorization=\"[REMOVED]\"", "cookie=\"[REMOVED]\"",
                "ocp-apim-subscription-key=\"[REMOVED]\"")
                .doesNotContain("secret");
        // Both stored bodies are masked, so S1234567D becomes Sxxxx567D and T7654321Z becomes
        // Txxxx321Z.
        assertThat(row.getRequestMsg()).isEqualTo("{\"id\":\"Sxxxx567D\"}");
        assertThat(row.getResponseMsg()).isEqualTo("{\"got\":{\"id\":\"Sxxxx567D\"},\"nric\":\"Txxxx321Z\"}");
    }

    @Test
    void emptyBodiesAreRecordedAsNa() {
        String txId = UUID.randomUUID().toString();
        // The request has no body and the handler returns void, so both bodies are empty.
        call(HttpMethod.GET, "/empty", null, null, txId);
        assertThat(rows(txId)).singleElement().satisfies(row -> {
            assertThat(row.getRequestMsg()).isEqualTo("NA");
            assertThat(row.getResponseMsg()).isEqualTo("NA");
        });
    }

    @Test
    void tokenEndpointGetsTheFormAndTheAuditDropsThePassword() {
        String txId = UUID.randomUUID().toString();
        ResponseEntity<String> response = call(HttpMethod.POST, "/app/service/oauth/token?scope=s",
                "user=a&password=x=y", MediaType.APPLICATION_FORM_URLENCODED, txId);
        // The password value x=y contains an equals sign and still reaches the handler whole,
        // alongside the scope query parameter. The filter's reading of the body therefore left the
        // form intact.
        assertThat(response.getBody()).isEqualTo("{\"scope\":\"s\",\"user\":\"a\",\"password\":\"x=y\"}");
        // The audited form keeps the other fields but replaces the whole password value, including
        // the part after its own equals sign, with [REMOVED].
        assertThat(rows(txId)).singleElement().extracting(AuditMsg::getRequestMsg)
                .isEqualTo("user=a&password=[REMOVED]");
    }

    @Test
    void excludedUrlsAndMultipartAreNotAudited() {
        String docs = UUID.randomUUID().toString();
        String health = UUID.randomUUID().toString();
        String upload = UUID.randomUUID().toString();
        // Excluded paths and multipart bodies still reach their handlers, yet no audit row is
        // written for their ids.
        call(HttpMethod.GET, "/swagger-ui/index.html", null, null, docs);
        assertThat(call(HttpMethod.POST, "/health", "1", MediaType.APPLICATION_JSON, health).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The anonymous subclass supplies a filename, so the part is sent as a file that the
        // MultipartFile parameter accepts.
        form.add("file", new ByteArrayResource("data".getBytes()) {
            @Override
            public String getFilename() {
                return "a.txt";
            }
        });
        assertThat(call(HttpMethod.POST, "/upload", form, MediaType.MULTIPART_FORM_DATA, upload).getBody())
                .isEqualTo("a.txt");

        assertThat(rows(docs)).isEmpty();
        assertThat(rows(health)).isEmpty();
        assertThat(rows(upload)).isEmpty();
    }

    @Test
    void exceptionEscapingTheChainGivesA500(CapturedOutput output) {
        ResponseEntity<String> response = call(HttpMethod.GET, "/fail", null, null, UUID.randomUUID().toString());
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        // The filter answers with its own JSON string body instead of the framework's error
        // response, and the original exception's trace appears in standard output.
        assertThat(response.getBody()).isEqualTo("\"ServletException / IOException encountered\"");
        assertThat(output).contains("java.lang.IllegalStateException: boom");
    }
}
