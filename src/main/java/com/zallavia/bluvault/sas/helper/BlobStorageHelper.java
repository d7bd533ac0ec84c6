package com.zallavia.bluvault.sas.helper;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.sas.BlobSasPermission;
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues;
import com.zallavia.pcbd.domain.Cloud;
import java.io.File;
import java.time.OffsetDateTime;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** Local report folders and their upload to Blob Storage (blob.* settings). */
@Component
public class BlobStorageHelper {

	private static Logger logger = LogManager.getLogger(BlobStorageHelper.class);

	@Value("${blob.connection-string}")
	private String connectionString;

	@Value("${blob.sas-expiry-hours}")
	private long sasExpiryHours;

	/** Makes the folder and its parents; a failure is logged and shows when the file is opened. */
	public void createDirs(String path) {
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			logger.error("could not create " + path);
		}
	}

	/**
	 * Uploads the file to the container (created when missing) as <cloud name>/<local file name>,
	 * and returns a read-only SAS URL that downloads it as fileName. overwrite replaces an existing
	 * blob; expiryHours > 0 overrides blob.sas-expiry-hours.
	 */
	public String uploadreportsToBlob(Cloud cloud, String filePath, String containerName, String fileName,
			boolean overwrite, long expiryHours) {
		BlobContainerClient container = new BlobServiceClientBuilder().connectionString(connectionString)
				.buildClient().getBlobContainerClient(containerName);
		container.createIfNotExists();
		String localName = new File(filePath).getName();
		BlobClient blob = container.getBlobClient(cloud.getCloudName() + "/" + localName);
		blob.uploadFromFile(filePath, overwrite);
		String extension = localName.contains(".") ? localName.substring(localName.lastIndexOf('.')) : "";
		BlobServiceSasSignatureValues values = new BlobServiceSasSignatureValues(
				OffsetDateTime.now().plusHours(expiryHours > 0 ? expiryHours : sasExpiryHours),
				new BlobSasPermission().setReadPermission(true))
				.setContentDisposition("attachment; filename=\"" + fileName + extension + "\"");
		logger.debug("uploaded report " + blob.getBlobName() + " to " + containerName);
		return blob.getBlobUrl() + "?" + blob.generateSas(values);
	}
}
