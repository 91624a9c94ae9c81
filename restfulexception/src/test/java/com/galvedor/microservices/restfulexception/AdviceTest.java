/*
 * Boots the full context with MockMvc and a nested controller that throws a chosen exception for
 * each error code, so each mapping in the exception advice is checked over HTTP. Every failure
 * must come back as an envelope with result E, an empty payload, the expected code and
 * description, and a ref number. A separate POST with an invalid body checks how bean-validation
 * failures are reported.
 */
package com.galvedor.microservices.restfulexception;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.galvedor.microservices.restfulexception.exception.BatchException;
import com.galvedor.microservices.restfulexception.exception.CpgException;
import com.galvedor.microservices.restfulexception.exception.FileUploadException;
import com.galvedor.microservices.restfulexception.exception.InterfaceConfigurationException;
import com.galvedor.microservices.restfulexception.exception.InterfaceException;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;
import com.galvedor.microservices.restfulexception.exception.NoRecordFoundException;
import com.galvedor.microservices.restfulexception.exception.ResourceAlreadyExistsException;
import com.galvedor.microservices.restfulexception.exception.ResourceNotFoundException;
import com.galvedor.microservices.restfulexception.exception.TransformationException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import jakarta.persistence.EntityNotFoundException;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Positive;

import java.security.SignatureException;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.http.MediaType;
import org.springframework.orm.jpa.JpaObjectRetrievalFailureException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest
@AutoConfigureMockMvc
class AdviceTest {

	/**
	 * Two constraints, so a bad body produces two field errors.
	 */
	record Item(@NotBlank String name, @Positive int age) {
	}

	/**
	 * A nested TestConfiguration is picked up by SpringBootTest, so this controller is registered
	 * only in this test's context.
	 */
	@TestConfiguration
	@RestController
	static class ThrowingController {
		/**
		 * Each key is the error code the advice should return for its exception; Map.ofEntries is
		 * used because Map.of takes at most ten pairs and there are sixteen.
		 */
		private static final Map<String, Exception> ERRORS = Map.ofEntries(
				Map.entry("VE", new ValidationException("bad input")),
				Map.entry("NRFE", new NoRecordFoundException("no record")),
				Map.entry("ENAE", new NestedApiException("nested")),
				Map.entry("EBPE", new BatchException("batch")),
				Map.entry("INTE", new InterfaceException("interface")),
				Map.entry("INTCE", new InterfaceConfigurationException(new Exception("config"))),
				Map.entry("ECPG", new CpgException("cpg")),
				Map.entry("ESIG", new SignatureException("sig")),
				Map.entry("EGEN", new TransformationException("transform")),
				Map.entry("ERNF", new ResourceNotFoundException("not found")),
				Map.entry("ERAE", new ResourceAlreadyExistsException("exists")),
				Map.entry("JPE", new JsonMappingException(null, "json")),
				Map.entry("ENF", new EntityNotFoundException("entity")),
				Map.entry("JORFE", new JpaObjectRetrievalFailureException(new EntityNotFoundException("parent"))),
				Map.entry("FUE", new FileUploadException("upload")),
				Map.entry("EUNK", new IllegalStateException("internal detail")));

		@GetMapping("/throw/{code}")
		void fail(@PathVariable String code) throws Exception {
			// Declares Exception because the map holds checked exceptions such as
			// ValidationException and SignatureException.
			throw ERRORS.get(code);
		}

		/**
		 * Empty body, since only the validation failure is exercised.
		 */
		@PostMapping("/items")
		void create(@Valid @RequestBody Item item) {
		}
	}

	@Autowired
	private MockMvc mockMvc;

	private void expectError(ResultActions result, String code, String description) throws Exception {
		// The payload must be null or empty; the ref number is "svc" followed by 12 digits and a
		// 3-digit counter.
		result.andExpect(jsonPath("$.result").value("E"))
				.andExpect(jsonPath("$.payload").isEmpty())
				.andExpect(jsonPath("$.error.code").value(code))
				.andExpect(jsonPath("$.error.description").value(description))
				.andExpect(jsonPath("$.baseHeaders.refNo").value(org.hamcrest.Matchers.matchesPattern("svc\\d{12}\\d{3}")));
	}

	/**
	 * Most codes pass the exception message through. ESIG, JPE, ENF, JORFE and EUNK instead give
	 * fixed text, so EUNK does not expose "internal detail". INTCE shows its cause in the form
	 * "java.lang.Exception: config".
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"VE|bad input", "NRFE|no record", "ENAE|nested", "EBPE|batch", "INTE|interface",
			"INTCE|java.lang.Exception: config", "ECPG|cpg", "ESIG|Signature is missing in header or invalid.",
			"EGEN|transform", "ERNF|not found", "ERAE|exists", "JPE|Error - unable to convert data to JSON format",
			"ENF|Error - missing or not found data", "JORFE|Error in retrieving data - unable to retrieve parent data",
			"FUE|upload", "EUNK|Unknown error." })
	void eachExceptionGetsItsEnvelope(String code, String description) throws Exception {
		// The path segment selects the exception and is also the code expected back.
		expectError(mockMvc.perform(get("/throw/" + code)), code, description);
	}

	@Test
	void beanValidationFailuresListEachField() throws Exception {
		// A blank name and a negative age each break one constraint.
		ResultActions result = mockMvc.perform(post("/items").contentType(MediaType.APPLICATION_JSON)
				.content("{\"name\":\"\",\"age\":-1}"));
		// The description lists each failed field as field=message separated by newlines; the
		// order of the two fields is not asserted.
		result.andExpect(jsonPath("$.error.code").value("FIVF")).andExpect(jsonPath("$.error.description")
				.value(org.hamcrest.Matchers.allOf(org.hamcrest.Matchers.containsString("name=must not be blank"),
						org.hamcrest.Matchers.containsString("\n"),
						org.hamcrest.Matchers.containsString("age=must be greater than 0"))));
	}
}
