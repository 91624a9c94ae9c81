/*
 * Starts the Spring Boot application, whose component scan from this package picks up the mail
 * service in its subpackages.
 */
package com.galvedor.microservices.mailservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SMTPClientApplication {

	public static void main(String[] args) throws Exception {
		SpringApplication.run(SMTPClientApplication.class, args);
	}

}
