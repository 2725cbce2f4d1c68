// Stand-in for com.google.firebase.FirebaseOptions under the obfuscated name the callers use (c_2;
// c_2.a_2 = FirebaseOptions.Builder with a = build, b = setApplicationId, c = setProjectId).
// Firebase needs Google Play services on a device; these stand-ins let the code run without them.
package c.b.b;

public final class c_2 {

    private final String applicationId;
    private final String projectId;

    private c_2(String applicationId, String projectId) {
        this.applicationId = applicationId;
        this.projectId = projectId;
    }

    public static final class a_2 {

        private String applicationId;
        private String projectId;

        public a_2() {
        }

        public c_2 a() {
            return new c_2(applicationId, projectId);
        }

        public a_2 b(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public a_2 c(String projectId) {
            this.projectId = projectId;
            return this;
        }
    }
}
