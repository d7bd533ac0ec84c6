package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A share made for an external restore; kept apart from the ordinary shares.
 */
@Document
public class ExternalRestoreFileImage extends SharedFileImage {

}
