/*
 * Collects permission names in a builder, then freezes a copy into the request info, whose array
 * form is what the request call takes.
 */
package kr.co.callalin.mdev.android.permission;

import java.util.ArrayList;
import java.util.List;

/** The runtime permissions that one request asks for. */
public class NXPRequestPermissionInfo {
    private final List<String> permissions;

    public NXPRequestPermissionInfo(Builder builder) {
        // A copy, so permissions added to the builder later don't change this info.
        permissions = new ArrayList<>(builder.permissions);
    }

    public String[] getPermissions() {
        return permissions.toArray(new String[0]);
    }

    public static class Builder {
        private final List<String> permissions = new ArrayList<>();

        public Builder addPermission(String permission) {
            permissions.add(permission);
            return this;
        }
    }
}
