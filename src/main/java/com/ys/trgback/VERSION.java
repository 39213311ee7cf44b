/*
 * Holds the release version as three integer parts.
 */
package com.ys.trgback;

public class VERSION
{
    public static final int MajorVersion = 1;
    public static final int MinorVersion = 0;
    public static final int RevisionVersion = 1;

    public static String getVersionNumber()
    {
        // Joins the parts with dots; with these values the result is "1.0.1".
        return MajorVersion + "." + MinorVersion + "." + RevisionVersion;
    }
}
