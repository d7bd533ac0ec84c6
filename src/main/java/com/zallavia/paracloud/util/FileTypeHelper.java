/*
 * Classifies a file extension as image or video by lowercasing it and checking it against fixed
 * sets. The extension is expected without a leading dot, so ".jpg" matches neither set, and null
 * gives false.
 */
package com.zallavia.paracloud.util;

import java.util.Set;

/**
 * Tells image and video files apart by their extension, in any case.
 */
public class FileTypeHelper {

	private static final Set<String> IMAGE_EXTENSIONS = Set.of("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff",
			"webp", "heic", "svg");

	private static final Set<String> VIDEO_EXTENSIONS = Set.of("mp4", "mov", "avi", "mkv", "wmv", "flv", "webm",
			"m4v", "3gp", "mpg", "mpeg");

	public static boolean isImageFile(String extension) {
		return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase());
	}

	public static boolean isVideoFile(String extension) {
		return extension != null && VIDEO_EXTENSIONS.contains(extension.toLowerCase());
	}
}
