package com.pelrotia.app.francais4e.util.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;

/**
 * Lazily builds one SNS client per holder from the key pair in SecretKeys and reuses it
 * afterwards. When AppSettings names another server, the client is pointed at that endpoint
 * instead of the default.
 */
public class AwsClientHolder {
    private AmazonS3Client s3Client = null;
    private AmazonSNSClient snsClient = null;

    public AmazonSNSClient getSnsClient() {
        if (this.snsClient == null) {
            BasicAWSCredentials credentials = new BasicAWSCredentials(SecretKeys.SNS_PUB.text, SecretKeys.SNS_PRIVATE.text);
            this.snsClient = new AmazonSNSClient(credentials);
            if (AppSettings.otherServer() != null) {
                this.snsClient.setEndpoint(AppSettings.otherServer());
            }
        }
        return this.snsClient;
    }
}
