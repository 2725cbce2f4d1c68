/*
 * Static wrappers for the attachment API: each method fills a request object from its arguments
 * and passes it to Api.request with the endpoint path and the response class to read. Every method
 * except createAttachment identifies the attachment by its key, and setPartUploaded also names a
 * part by partId.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.attachment.AttachmentAddPartRequest;
import com.zenmevia.api.domain.attachment.AttachmentAddPartResponse;
import com.zenmevia.api.domain.attachment.AttachmentCreateRequest;
import com.zenmevia.api.domain.attachment.AttachmentCreateResponse;
import com.zenmevia.api.domain.attachment.AttachmentGetPartsRequest;
import com.zenmevia.api.domain.attachment.AttachmentGetPartsResponse;
import com.zenmevia.api.domain.attachment.AttachmentUploadedPartRequest;
import com.zenmevia.api.domain.attachment.AttachmentUploadedPartResponse;

public class AttachmentEndpoint {
	
	/**
	 * fileSize is an int, so a size above 2,147,483,647 bytes cannot be passed.
	 */
	public static AttachmentAddPartResponse addAttachmentPart(String attachmentKey, int typeId, String fileName, int fileSize, boolean preview) {
		AttachmentAddPartRequest request = new AttachmentAddPartRequest();
		request.setAttachmentKey(attachmentKey);
		request.setTypeId(typeId);
		request.setFileName(fileName);
		request.setFileSize(fileSize);
		request.setPreview(preview);
		
		return Api.request("/attachment/part/add", request, AttachmentAddPartResponse.class);
	}

	/**
	 * Sends an empty request; creating an attachment needs no arguments.
	 */
	public static AttachmentCreateResponse createAttachment() {
		AttachmentCreateRequest request = new AttachmentCreateRequest();

		return Api.request("/attachment/create", request, AttachmentCreateResponse.class);
	}
	
	/**
	 * Lists the parts registered under the given key.
	 */
	public static AttachmentGetPartsResponse getAttachmentParts(String attachmentKey) {
		AttachmentGetPartsRequest request = new AttachmentGetPartsRequest();
		request.setAttachmentKey(attachmentKey);
		
		return Api.request("/attachment/parts/get", request, AttachmentGetPartsResponse.class);
	}
	
	/**
	 * Reports one part, by partId, as uploaded for the given attachment key.
	 */
	public static AttachmentUploadedPartResponse setPartUploaded(String attachmentKey, int partId) {
		AttachmentUploadedPartRequest request = new AttachmentUploadedPartRequest();
		request.setAttachmentKey(attachmentKey);
		request.setPartId(partId);
		
		return Api.request("/attachment/part/uploaded", request, AttachmentUploadedPartResponse.class);
	}

}
