/*
 * Stand-in for AWSMobileClient (aws-android-sdk-mobile-client), whose sign-in service is not rebuilt here.
 * It keeps the calls the app makes: initialize(context).execute() reads the real AWSConfiguration from
 * res/raw/awsconfiguration.json, and getCredentialsProvider() hands out fixed local credentials, so that the
 * real TransferUtility and AmazonS3Client (aws-android-sdk-core/-s3) upload to the S3 of the backend replacement.
 */
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static AWSMobileClient instance;
    private volatile AWSConfiguration configuration;
    private volatile AWSCredentialsProvider credentialsProvider;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public InitializeBuilder initialize(Context context) {
        return new InitializeBuilder(context);
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public class InitializeBuilder {
        private final Context context;

        InitializeBuilder(Context context) {
            this.context = context;
        }

        public void execute() {
            synchronized (AWSMobileClient.this) {
                if (configuration == null) {
                    configuration = new AWSConfiguration(context.getApplicationContext());
                }
                if (credentialsProvider == null) {
                    credentialsProvider = new StaticCredentialsProvider(
                            new BasicAWSCredentials("LOCALACCESSKEY", "LOCALSECRETKEY"));
                }
            }
        }
    }
}
