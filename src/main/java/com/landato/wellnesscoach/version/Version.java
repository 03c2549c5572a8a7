package com.landato.wellnesscoach.version;

/**
 * An app version of the form major.minor.patch, as QueriesLibrary reads it from database file
 * names ("1.6" is 1.6.0). Parts that are missing or not numbers count as 0.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(String version) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        major = part(parts, 0);
        minor = part(parts, 1);
        patch = part(parts, 2);
    }

    private Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The next minor version: 1.0.3 gives 1.1.0.
     */
    public Version incrementMinor() {
        return new Version(major, minor + 1, 0);
    }

}
