/*
 * Maps short lowercase extension strings to file types, with lookups by that string or by
 * declaration position.
 */
package com.zenmetec.comm.pps.comm;

public enum FileType {
    JPG("jpg"), BMP("bmp"), PNG("png"), LOG("log"), PDF("pdf"), GIF("gif"),
    TXT("txt"), URI("uri"), BYT("byt");

    private String name;

    FileType(final String n) { name = n; }

    public String getName() { return name; }

    /**
     * Matching is exact and case-sensitive, so "JPG", ".jpg" or a null name all return null.
     */
    public static FileType fromName(final String name) {
        for (FileType value : FileType.values()) {
            if (value.getName().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Out-of-range ordinals give null instead of throwing; e.g. 8 returns BYT, 9 returns null.
     */
    public static FileType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= FileType.values().length) {
            return null;
        }
        return FileType.values()[ordinal];
    }
}
