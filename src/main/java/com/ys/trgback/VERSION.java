package com.ys.trgback;

public class VERSION
{
    public static final int MajorVersion = 1;
    public static final int MinorVersion = 0;
    public static final int RevisionVersion = 1;

    /**
     * Must stay in step with the three version constants above.
     */
    public static String getVersionNumber()
    {
        return "1.0.1";
    }
}
