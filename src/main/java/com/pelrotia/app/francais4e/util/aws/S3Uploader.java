package com.pelrotia.app.francais4e.util.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;

import java.io.File;

/**
 * Uploads a local file to an S3 bucket under a given key, with a new client per call. When
 * AppSettings names another server, it switches to that endpoint with path-style access. It
 * returns the put result, or null when the file is missing or the upload throws.
 */
public class S3Uploader {

    private static final String TAG = S3Uploader.class.getName();

    private static ObjectListing listing = null;
    private static AmazonS3Client s3Client = null;

    public static PutObjectResult upload(AWSCredentials credentials, String bucketName, String key, String file) {
        AmazonS3Client client = new AmazonS3Client(credentials);
        if (AppSettings.otherServer() != null) {
            client.setEndpoint(AppSettings.otherServer());
            // Path-style access puts the bucket name in the request path instead of the host name.
            client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
        return uploadFile(client, bucketName, key, file);
    }

    private static PutObjectResult uploadFile(AmazonS3Client s3Client, String bucketName, String key, String file) {
        PutObjectResult result = null;
        try {
            File dataFile = new File(file);
            // For a missing file no request is made and null is returned without logging.
            if (dataFile.exists()) {
                result = s3Client.putObject(bucketName, key, dataFile);
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "Error while uploading to bucket", ex);
        }
        return result;
    }

}
