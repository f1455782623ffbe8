// Stand-in for the Google Sign-In SDK, for the example and tests; not the real SDK.
// Holds what the app asks the sign-in for; the stand-in's account carries exactly those fields.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** As in the real SDK, the default asks for the user id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    boolean id;
    boolean profile;
    boolean email;
    String serverClientId;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        /**
         * Private here, unlike the real SDK's public no-argument Builder, so apps can only start
         * from existing options such as DEFAULT_SIGN_IN.
         */
        private Builder() {
        }

        public Builder(GoogleSignInOptions from) {
            options.id = from.id;
            options.profile = from.profile;
            options.email = from.email;
            options.serverClientId = from.serverClientId;
        }

        public Builder requestId() {
            options.id = true;
            return this;
        }

        public Builder requestProfile() {
            options.profile = true;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            GoogleSignInOptions built = new GoogleSignInOptions();
            built.id = options.id;
            built.profile = options.profile;
            built.email = options.email;
            built.serverClientId = options.serverClientId;
            return built;
        }
    }
}
