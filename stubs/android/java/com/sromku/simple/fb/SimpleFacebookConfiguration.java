/* Stand-in for the Simple Facebook library's configuration: app id, namespace and the permissions asked at login. */
package com.sromku.simple.fb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {

    /**
     * In this stub the app id and namespace are only stored, while the library passes the app id
     * on to the Facebook SDK for sign-in.
     */
    final String appId;
    final String namespace;
    final List<Permission> permissions;
    final boolean askForAllPermissionsAtOnce;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
        askForAllPermissionsAtOnce = builder.askForAllPermissionsAtOnce;
    }

    public static class Builder {

        private String appId;
        private String namespace;
        private List<Permission> permissions = new ArrayList<Permission>();
        private boolean askForAllPermissionsAtOnce = true;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = new ArrayList<Permission>(Arrays.asList(permissions));
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            this.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
