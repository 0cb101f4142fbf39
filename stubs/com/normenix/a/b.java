/*
 * Stand-in for com.normenix.a.b, the obfuscated licence library that cannot be had.
 * It holds no licence and always refuses: it reports an expired DEMO licence
 * (user type "DEMO", every other field empty, not valid, no days left).
 */
package com.normenix.a;

public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    /** The licence instance. */
    public static b a() {
        return INSTANCE;
    }

    /** The licence field of the given key: "DEMO" for the user type, "" for everything else. */
    public String a(String key) {
        return "UserType".equals(key) ? "DEMO" : "";
    }

    /** Whether the licence is valid: never. */
    public boolean b() {
        return false;
    }

    /** The days left: none. */
    public int c() {
        return 0;
    }
}
