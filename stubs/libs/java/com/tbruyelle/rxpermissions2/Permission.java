package com.tbruyelle.rxpermissions2;

/** Stand-in for RxPermissions 0.9.x (not served here): the answer for one permission. */
public class Permission {

    public final String name;
    public final boolean granted;
    /** false when denied with "don't ask again" (or never asked). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * RxPermissions' Permission compares by value through equals and hashCode; this one keeps
     * Object's identity.
     */
    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
