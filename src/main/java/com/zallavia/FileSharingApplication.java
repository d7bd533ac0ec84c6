package com.zallavia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.servlet.view.xml.MappingJackson2XmlView;

/**
 * Starts the file sharing service and defines the two views that its controllers name.
 */
@SpringBootApplication
public class FileSharingApplication implements WebMvcConfigurer {

	public static void main(String[] args) {
		SpringApplication.run(FileSharingApplication.class, args);
	}

	@Bean
	public View jsonview() {
		return new MappingJackson2JsonView();
	}

	@Bean
	public View xmlview() {
		return new MappingJackson2XmlView();
	}

	/**
	 * A response body stays JSON for a client that sends no Accept header.
	 */
	@Override
	public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
		configurer.defaultContentType(MediaType.APPLICATION_JSON);
	}
}
