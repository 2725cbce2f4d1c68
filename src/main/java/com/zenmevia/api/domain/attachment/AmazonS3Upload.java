/*
 * Holds the values of one upload form as nine plain strings, each with a getter and setter.
 * Nothing here builds, checks or sends them, and any field that is never set stays null.
 */
package com.zenmevia.api.domain.attachment;

/**
 * The form fields of an upload to a storage bucket.
 */
public class AmazonS3Upload {

    private String awsAccessKeyId;
    private String bucketName;
    /**
     * key is stored like the other fields: no format is enforced, and it is not tied to
     * bucketName.
     */
    private String key;
    /**
     * acl, contentType, contentDisposition and storageClass are free strings, and this class fixes
     * no allowed values for them.
     */
    private String acl;
    private String contentType;
    private String contentDisposition;
    private String storageClass;
    /**
     * policy and signature are kept exactly as set, and no method here derives or verifies one
     * from the other fields.
     */
    private String policy;
    private String signature;

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public void setAwsAccessKeyId(String awsAccessKeyId) {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getStorageClass() {
        return storageClass;
    }

    public void setStorageClass(String storageClass) {
        this.storageClass = storageClass;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
