// Stand-in for com.google.firebase.FirebaseOptions. Firebase needs Google Play services on a
// device; these stand-ins let the code run without them.
package com.google.firebase;

public final class FirebaseOptions {

    private final String applicationId;
    private final String projectId;

    private FirebaseOptions(String applicationId, String projectId) {
        this.applicationId = applicationId;
        this.projectId = projectId;
    }

    public static final class Builder {

        private String applicationId;
        private String projectId;

        public Builder() {
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, projectId);
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }
    }
}
